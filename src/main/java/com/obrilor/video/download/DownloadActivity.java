/*
 * Download page showing a grid of download jobs with a storage bar, kept in step with the
 * DownloadManager. While the page is resumed it is a registered observer, so every list change or
 * progress tick reruns mUpdateListTask on the UI thread and rebinds the adapter from the provider.
 * setDownloadCount rebinds the list as well and refreshes the SD card size. The static
 * mSizeManager points at the size bar of the most recently created or resumed page, and a page
 * clears it on destroy only if it still owns it.
 */
package com.obrilor.video.download;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.LogUtil;

/**
 * 下载页：下载任务网格（DownloadJobAdapter）、SD卡容量栏（ContainSizeManager）、标题栏的编辑按钮；
 * 作为 DownloadObserver 在下载列表变化及下载进度更新（DownloadJob 每秒一次）时刷新
 */
public class DownloadActivity extends BaseActivity implements DownloadObserver {

	private static final String TAG = "DownloadActivity";

	/** 容量栏，下载页存在时由其创建；删除或下载完成时别处通过它刷新容量 */
	public static ContainSizeManager mSizeManager = null;

	/**
	 * The page's own size bar, kept so that onResume can restore the shared static field and
	 * onDestroy can tell whether it still owns it.
	 */
	private ContainSizeManager mOwnSizeManager;

	private GridView mDownloadGridView;

	private DownloadJobAdapter mDownloadJobAdapter;

	/** 标题栏的编辑（删除）按钮 */
	private Button mEditButton;

	/** 从下载管理取全部任务（已完成在前）重新绑定网格；onResume 经 setDownloadCount 首次绑定 */
	private Runnable mUpdateListTask = new Runnable() {
		@Override
		public void run() {
			// Replaces the adapter's whole list each time, so rows follow the provider's current
			// set, including removals.
			mDownloadJobAdapter.setList(FSApplication.getInstance().getDownloadManager().getProvider().getAllDownloads());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is set before the base class builds the title views below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 初始化本页flag
		changeButtonDownloadImage(R.drawable.main_button_bg_press, 0, -1);
		// 初始化本页title
		setToppartTitleText(getString(R.string.navi_text_download));
		hideToppartSearchFlexible();
		initEditButton();

		mDownloadGridView = (GridView) findViewById(R.id.gv_download);
		// A transparent selector hides the default highlight on focused or pressed grid cells.
		mDownloadGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mDownloadJobAdapter = new DownloadJobAdapter(this);
		mDownloadGridView.setAdapter(mDownloadJobAdapter);

		mOwnSizeManager = new ContainSizeManager(this);
		// Published right away so that code running before the first onResume can already reach
		// this page's size bar.
		mSizeManager = mOwnSizeManager;

		ActivityHolder.getInstance().addActivity(this);
	}

	@Override
	protected View setCenterView() {
		return mLayoutInflater.inflate(R.layout.main_download_activity, null);
	}

	@Override
	protected View getIndexView() {
		return null;
	}

	/**
	 * 标题栏换成编辑按钮：切换网格的删除状态
	 */
	private void initEditButton() {
		mEditButton = setDownloadTitleBar();
		mEditButton.setText(R.string.down_btn_edit);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the delete mode; notifyDataSetChanged redraws every cell in the
				// new mode, and the button label switches between edit and done.
				boolean deleteState = !mDownloadJobAdapter.isDeleteState();
				mDownloadJobAdapter.setDeleteState(deleteState);
				mDownloadJobAdapter.notifyDataSetChanged();
				mEditButton.setText(deleteState ? R.string.down_btn_ok : R.string.down_btn_edit);
			}
		});
	}

	/**
	 * 下载页自身列出全部任务，不显示下载按钮上的数目；同时刷新网格和容量栏
	 * （BaseActivity.onResume 及 DownloadJobAdapter 删除任务、文件删掉之后调用）
	 */
	@Override
	public void setDownloadCount() {
		hideDownloadCount();
		// Runs on the caller's thread rather than being posted, so it must be called on the UI
		// thread.
		mUpdateListTask.run();
		mOwnSizeManager.ansynHandlerSdcardSize();
	}

	@Override
	public void onDownloadChanged(DownloadManager mgr) {
		// runOnUiThread runs the task at once on the UI thread and posts it from any other thread,
		// so the adapter is only changed on the UI thread.
		runOnUiThread(mUpdateListTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Observing only between onResume and onPause means a hidden page gets no refresh calls.
		FSApplication.getInstance().getDownloadManager().registerDownloadObserver(this);
		// Takes the shared field back in case another instance of this page replaced it meanwhile.
		mSizeManager = mOwnSizeManager;
	}

	@Override
	protected void onPause() {
		FSApplication.getInstance().getDownloadManager().deregisterDownloadObserver(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy()");
		// The field is cleared only if it still holds this page's bar, so a newer page's bar is
		// not lost.
		if (mSizeManager == mOwnSizeManager) {
			mSizeManager = null;
		}
		super.onDestroy();
	}

	/**
	 * 下载页由其他页面打开而不关闭它们，返回键回到上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down finishes the page; auto-repeat events from holding the key go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
