/*
 * Runs a keyword search screen and lists the results page by page. On the first resume,
 * startSearchView encodes the search text and builds a page-1 URL. It starts a NetWorkTask that
 * carries mSearchList and mHasNum, and the reply comes back through bindData with
 * GET_SEARCH_CONTENT_DATA. bindSearchContentResult then refreshes the SearchAdapter, the
 * empty-state view and the result-count title. Scrolling to the last row while idle requests the
 * next page until pageNum matches the server's page count. Tapping a row fetches that item's media
 * record and opens the media dialog, and a play-list reply starts the player.
 */
package com.obrilor.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.SearchItem;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.widgets.BasicListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 功能说明搜索界面
 */
public class SearchActivity extends BaseActivity implements IBindData, AbsListView.OnScrollListener {

	private static final String TAG = "SearchActivity";

	private Media mMedia;

	private BasicListView mSearchListView;

	private SearchAdapter mSearchAdapter = null;

	/**
	 * The same list object is given to the adapter and to each NetWorkTask, so any new list also
	 * needs a new adapter.
	 */
	private ArrayList<IPageList> mSearchList;

	/**
	 * Page number kept as a string because it goes straight into the request URL; pageNum holds
	 * the same value as an int.
	 */
	private String page = "1";

	/**
	 * Rows asked for per request, sent as a string.
	 */
	private String pagesize = "16";

	/**
	 * Holds the total result count (getNum) for the title and the page count (getPagenum) that
	 * stops paging.
	 */
	private HasNum mHasNum;

	/**
	 * Appended only to the page-1 URL built in startSearchView.
	 */
	private String type = "all";

	private int pageNum = 1;

	/**
	 * One past the last visible row, updated by onScroll and compared with the adapter count to
	 * detect the end of the list.
	 */
	private int lastItem = 0;

	/**
	 * Empty-state view, shown whenever the result list is empty after a search reply.
	 */
	private LinearLayout mDataNull = null;

	@Override
	protected View setCenterView() {
		return mLayoutInflater.inflate(R.layout.main_search_activity, null);
	}

	@Override
	protected View getIndexView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideToppartSearchFlexible();
		intSearchView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search runs on the first resume, and later resumes skip it while isSearched stays
		// true.
		if (!isSearched) {
			startSearchView();
			isSearched = true;
		}
		mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
	}

	/**
	 * 初始化搜索结果列表
	 */
	private void intSearchView() {
		// Binds an adapter to an empty list at once, so the list view has an adapter before any
		// result arrives.
		pageNum = 1;
		page = "1";
		mDataNull = (LinearLayout) findViewById(R.id.data_is_null);
		mMedia = new Media();
		mHasNum = new HasNum();
		mSearchList = new ArrayList<IPageList>();
		mSearchListView = (BasicListView) findViewById(R.id.lv_search_view);
		mSearchListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSearchListView.setOnItemClickListener(itemListener);
		mSearchAdapter = new SearchAdapter(this, mSearchList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();
		mSearchListView.setOnScrollListener(this);
		mSearchListView.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
	}

	private void startSearchView() {
		// Each new search resets paging to page 1 and replaces the list and count holder, so the
		// adapter is rebuilt below because the old one still points at the old list.
		pageNum = 1;
		page = "1";
		mHasNum = new HasNum();
		mSearchList = new ArrayList<IPageList>();
		if (mDataNull != null) {
			mDataNull.setVisibility(View.GONE);
		}
		mSearchBox.setText(msearchText);
		// Screens exactly 800 pixels wide get the short title without the search text.
		if (Utils.getWidthPixels(this) == 800) {
			setToppartTitleText("共...个结果");
		} else {
			setToppartTitleText("搜索“" + msearchText + "”共...个结果");
		}
		String unicodeSearchText = encodeKey(msearchText);
		fxHandler.sendEmptyMessage(3);
		mSearchAdapter = new SearchAdapter(this, mSearchList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();

		// For page 1 this ends in "&page=1&pagesize=16&type=all" after the encoded keyword.
		String getSearchContentUrl = ConstantUtils.GET_SEARCH_CONTENT_URL + unicodeSearchText
				+ "&page=" + page + "&pagesize=" + pagesize + "&type=" + type;
		new NetWorkTask().execute(this, Utils.GET_SEARCH_CONTENT_DATA,
				getSearchContentUrl, mSearchList, mHasNum);
	}
	
	/**
	 * 编码搜索关键字到 utf-8
	 */
	private String encodeKey(String key) {
		// UTF-8 is a standard charset, so the catch is not expected to run, but if it did this
		// returns null.
		String unicodeSearchText = null;
		try {
			unicodeSearchText = URLEncoder.encode(msearchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return unicodeSearchText;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.pb_big).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// DEL removes one character from the search text, any other key closes the screen, and
		// false is returned in both cases.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			deleteLastSearchTextCharacter();
			break;
		default:
			finish();
		}
		return false;
	}

	/**
	 * 功能说明: 删除搜索文字的最后一个字符
	 */
	private void deleteLastSearchTextCharacter() {
		// Null or empty text is left alone; otherwise the last character is dropped and the cursor
		// moves to the end.
		if (!TextUtils.isEmpty(msearchText)) {
			final int index = msearchText.length() - 1;
			msearchText = msearchText.substring(0, index);
			mSearchBox.setText(msearchText);
			mSearchBox.setSelection(msearchText.length());
		}
	}

	// 搜索结果绑定
	private void bindSearchContentResult(boolean retval) {
		// On success with rows, the existing adapter is notified; on success with no rows, a fresh
		// empty list and adapter are bound.
		if (retval) {
			if (mSearchList != null && mSearchList.size() > 0) {
				if (mSearchAdapter == null) {
					mSearchAdapter = new SearchAdapter(this, mSearchList);
					mSearchListView.setAdapter(mSearchAdapter);
				} else {
					refreshTitleText();
				}
				mSearchAdapter.notifyDataSetChanged();
			} else {
				LogUtil.i(TAG, "mVideoItems == null 电影没有数据加载");
				mSearchList = new ArrayList<IPageList>();
				mSearchAdapter = new SearchAdapter(this, mSearchList);
				mSearchListView.setAdapter(mSearchAdapter);
				mSearchAdapter.setList(mSearchList);
				mSearchAdapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(0);
		} else {
			// A failed reply undoes the pageNum increment made before a next-page request, so the
			// next scroll asks for the same page again.
			if (pageNum > 1) {
				pageNum--;
			}
		}
		fxHandler.sendEmptyMessage(2);
		// Shows the empty-state view whether the reply failed or returned nothing, and hides it
		// when rows exist.
		if (mSearchList != null && mSearchList.size() > 0) {
			mDataNull.setVisibility(View.GONE);
		} else {
			mDataNull.setVisibility(View.VISIBLE);
		}
		refreshTitleText();
	}

	private void refreshTitleText() {
		// With no count from the server the title shows 0 results.
		if (mHasNum != null && mHasNum.getNum() != null) {
			if (Utils.getWidthPixels(this) == 800) {
				setToppartTitleText("共" + mHasNum.getNum() + "个结果");
			} else {
				setToppartTitleText("搜索“" + msearchText + "”共" + mHasNum.getNum() + "个结果");
			}
		} else {
			if (Utils.getWidthPixels(this) == 800) {
				setToppartTitleText("共0个结果");
			} else {
				setToppartTitleText("搜索“" + msearchText + "”共0个结果");
			}
		}
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are cast to SearchItem, and the item's mid completes the media URL; the reply
			// fills mMedia and arrives as GET_MEDIA_BY_SERVER.
			SearchItem mSearchItem = (SearchItem) parent.getAdapter().getItem(position);
			Utils.startWaitingDialog(mBaseActivity);
			String url = ConstantUtils.GET_MEDIA_DATA_URL + mSearchItem.getMid();
			new NetWorkTask().execute(SearchActivity.this,
					Utils.GET_MEDIA_BY_SERVER, fxHandler, mMedia, url);
		}
	};

	@Override
	public void bindData(int what, Object obj) {
		// Replies that arrive while the activity is finishing are dropped, so no dialog or view is
		// touched after close.
		if (!isFinishing()) {
			super.bindData(what, obj);
			switch (what) {
			case Utils.GET_MEDIA_BY_SERVER:
				boolean retval = (Boolean) obj;
				if (retval) {
					if (mMedia != null && !isFinishing()) {
						mMediaShowUtil.openMediaDialog(this, mMedia);
					}
					Utils.closeWaitingDialog();
				}
				break;
			case Utils.GET_SEARCH_CONTENT_DATA:
				bindSearchContentResult((Boolean) obj);
				break;
			case Utils.GET_PLAY_LIST_DATA:
				// The reply object is the MediaItem to play; the player starts with it and mMedia,
				// then the waiting and media dialogs close.
				if (obj != null) {
					mMediaShowUtil.startPlayerFirst(this, mMedia,
							(MediaItem) obj);
					Utils.closeWaitingDialog();
					mMediaShowUtil.closeMediaDialog();
				}
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Fires only when the list comes to rest with the last row visible; with 16 rows,
			// first visible 10 and 6 visible, lastItem is 16 and equals the count.
			if (mSearchAdapter != null && lastItem == mSearchAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Stops once the current page equals the page count from the server; with a page
				// count of 3 and pageNum at 3, a toast is shown instead.
				if (mHasNum != null && mHasNum.getPagenum() != pageNum) {
					fxHandler.sendEmptyMessage(3);
					pageNum++;
					page = String.valueOf(pageNum);
					// The next-page URL omits the type parameter that the first request sent.
					String unicodeSearchText = encodeKey(msearchText);
					String getSearchContentUrl = ConstantUtils.GET_SEARCH_CONTENT_URL
							+ unicodeSearchText + "&page=" + page
							+ "&pagesize=" + pagesize;
					new NetWorkTask().execute(this,
							Utils.GET_SEARCH_CONTENT_DATA,
							getSearchContentUrl, mSearchList, mHasNum);
					mSearchAdapter.notifyDataSetChanged();
				} else {
					Utils.showToast(this, "没有数据了", Toast.LENGTH_SHORT);
				}
				LogUtil.i(TAG, "onScrollStateChanged-lastItem:" + lastItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records firstVisibleItem plus visibleItemCount for onScrollStateChanged; rows 0 to 5 visible
	 * gives 6.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后一条可见项
		lastItem = firstVisibleItem + visibleItemCount;
		LogUtil.i(TAG, "lastItem:" + lastItem);
	}
}
