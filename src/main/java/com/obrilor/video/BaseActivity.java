/*
 * Provides the shared base screen for every channel page. It inflates the common main layout and
 * puts the index and center views that subclasses supply into fixed containers. It wires the
 * channel tab bar, the search box with its keyword suggestions, the play-history popup, the
 * options menu, the exit flow and the self-upgrade download. Network results come back through
 * bindData, keyed by request id, and failures pass between the two main-thread handlers. The
 * upgrade download runs on a worker thread and reports to updateHandler. The static mBaseActivity,
 * msearchText and mHandler carry state across instances, so whichever screen was resumed or
 * created last is the one they point at.
 */
package com.obrilor.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.animation.AnimationActivity;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.domain.Upgrade;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.download.DownloadHelper;
import com.obrilor.video.entertainment.EntertainmentActivity;
import com.obrilor.video.featured.FeaturedActivity;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.report.BootTrackUploadReporter;
import com.obrilor.video.report.UploadLogService;
import com.obrilor.video.sports.SportsActivity;
import com.obrilor.video.tv.TVActivity;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.MediaShowUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.SearchKeytHolder;
import com.obrilor.video.util.Utils;
import com.obrilor.video.util.boottrack.TrackRecord;
import com.obrilor.video.variety.VarietyActivity;
import com.obrilor.video.videoplayer.PlayerDecoderManager;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;
import com.obrilor.video.videoplayer.config.PlayerAgent;
import com.obrilor.video.widgets.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses only supply views through getIndexView and setCenterView; onCreate builds the rest.
 * onDestroy unregisters the exit receiver, detaches drawables and nulls every view field, so no
 * callback may touch these fields after destruction.
 */
public abstract class BaseActivity extends Activity implements IBindData{
	
	private static final String TAG = "BaseActivity";
	
	/** 主界面内容显示激活状态.*/
	public static final int ONLY_SERVICE_AND_UI_RUN = 0;
	
	/** 主界面内容显示非激活状态.*/
	public static final int ONLY_SERVICE_RUN = 1;
	

	protected final static int DIALOG_PROGRESS_ID = 1;

	protected final static int DIALOG_SHOW_ERRORMESSAGE = 1001;
	
	protected final static int DIALOG_NOT_OPEN_GPS = 1002;

	protected final static int DIALOG_SHOW_NOTIFICATION = 1003;
	
	protected final static int DIALOG_LOGO_HTTP_FAILED = 1004;
	
	protected static final int DIALOG_ABOUNT = 1005;

	/**
	 * Set to this in onResume, so it always refers to the most recently resumed screen. Exit,
	 * cache clearing, playback toasts and the upload service go through it rather than through
	 * this.
	 */
	public static BaseActivity mBaseActivity = null;

	/**
	 * Assigned in initParent and read by switchRunningModel, whose foreground and background flags
	 * live on the application object and are therefore shared by all screens.
	 */
	protected FSApplication mApp;

	protected RelativeLayout mLayoutButton;

	protected View mLayoutTitlebar;

	protected LinearLayout mMainFeatured;

	protected LinearLayout mMainFilm;

	protected LinearLayout mMainTv;

	protected LinearLayout mMainAnimation;

	protected LinearLayout mMainVariety;

	protected LinearLayout mMainDownload;
	
	protected LinearLayout mMainEntertainment;
	
	protected LinearLayout mMainSports;
	
	protected ImageView mFeaturedImageView;

	protected ImageView mFilmImageView;

	protected ImageView mTvImageView;

	protected ImageView mAnimationImageView;

	protected ImageView mVarietyImageView;
	
	protected ImageView mEntertainmentImageView;
	
	protected ImageView mSportsImageView;

	protected ImageView mTitlebarShadowImageView;

	protected TextView mFeaturedText;

	protected TextView mFilmText;

	protected TextView mTvText;

	protected TextView mAnimationText;

	protected TextView mVarietyText;
	
	protected TextView mEntertainmentText;
	
	protected TextView mSportsText;

	protected TextView mDownloadText;

	private TextView mToppartTitle;

	private TextView mDownloadTipText;

	/**
	 * Receives the subclass view from setCenterView. controlTopPartSearchFlexible identifies the
	 * current channel from its first child.
	 */
	protected LinearLayout mLayoutSubclassCenter;

	/**
	 * Receives the subclass view from getIndexView; the collapse arrow toggles its visibility.
	 */
	protected LinearLayout mLayoutSubclassIndex;

	private View centerView;

	private View indexView;

	private ImageButton mToppartSearchFlexible;

	protected LayoutInflater mInflater;

	/**
	 * Fill-parent parameters used for both injected subclass views; initParent must create them
	 * before initView runs.
	 */
	private LinearLayout.LayoutParams mLayoutParams;

	protected Button mToppartDeleteButton;

	/**
	 * Message codes posted by updateRunnable and handled by updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;

	private static final int DOWNLOAD_FAIL = 1;

	private static final int DOWNLOAD_OK = 2;

	private PopupWindow mPlayHistoryPopWindow;

	private ListView mPlayHistoryListView;

	private PlayHistoryAdapter mPlayHistoryAdapter;

	private ImageView mSearchDeleteImageview;

	private ImageView mStartSearch;

	/**
	 * Shared by PlayHistoryAdapter, which reads this field directly. Assigning a new list and
	 * calling notifyDataSetChanged is enough to refresh the popup.
	 */
	protected List<PlayHistoryInfo> mPlayHistoryList;

	private Button mPlayHistoryCancelButton;

	private Button mPlayHistoryConfirmButton;

	private Button mPlayHistoryClearHistoryButton;

	private TextView mPlayHistoryClearTipText;

	private TextView mPlayHistoryTotalRecord;

	protected PlayHistoryDao mPlayHistoryDao;

	/**
	 * Holds the record currently being acted on. PlayHistoryAdapter.getView also overwrites it for
	 * every row it binds, so each click handler reassigns it from the list before it calls
	 * startPlayByPlayHisory.
	 */
	private PlayHistoryInfo mPlayHistoryInfo;

	protected boolean isSearched = false;

	/**
	 * True while the collapse arrow points right, meaning the index panel is visible. Each tap on
	 * toppart_search_flexible flips it.
	 */
	protected boolean isSearchFlexibleRigth = true;

	protected AutoCompleteTextView mSearchBox;

	protected RelativeLayout mSearchBarRelaLayout;

	/**
	 * Static, so typed search text survives moving between channel screens; onResume copies it
	 * back into the new instance's search box.
	 */
	protected static String msearchText;

	/**
	 * Host fragments that isRemoteAddress looks for inside a history URL to decide that the media
	 * details must be fetched from the server.
	 */
	private static final String URL_DOMAIN_JOBSFE = "jobsfe.obrilor.com";

	private static final String URL_DOMAIN_P = "p.obrilor.com";

	/**
	 * True while the history popup shows the clear-all confirmation. Row clicks are then ignored
	 * and the per-row buttons are hidden.
	 */
	private boolean mPlayHistoryEditStatus = false;

	/**
	 * Filled by the about-dialog update check. bindData reads its flag and version,
	 * showDownFileDialog reads its URL, and checkFileMD5 reads its expected MD5.
	 */
	private Upgrade mUpdate;

	/**
	 * Toggle used by showSearchBoxDropDown. When false, the next request may open the suggestion
	 * list; after it opens, the flag becomes true, so a second tap closes it instead.
	 */
	public boolean searchBoxFlag = false;

	private final int FS_DIALOG_SUGGEST_UPDATE = 4;

	private final int FS_DIALOG_FORCE_UPDATE = 5;

	/**
	 * Recreated in every onCreate, so the last created screen's FxHandler receives all posts.
	 * deleteCacheFile posts to it from a worker thread, and it is handled on the main thread
	 * because it was created there.
	 */
	public static FxHandler mHandler;

	/**
	 * Content length reported by the server. It is -1 when unknown, and downloadUpdateFile then
	 * skips progress updates.
	 */
	private int updateTotalSize = 0;

	private String updateUrl;

	private String updateInfo;

	/**
	 * Cleared by the cancel button or any key on a non-forced progress dialog. downloadUpdateFile
	 * then stops writing, and updateRunnable posts no result.
	 */
	private boolean isDownloading = true;

	private File updateDir = null;

	private File updateFile = null;

	private CustomDialog mCustomDialog = null;

	private ProgressDialog prDialog;

	protected ImageLoader imageLoader;

	protected MediaShowUtil mMediaShowUtil = null;

	protected LayoutInflater mLayoutInflater = null;

	private IntentFilter filter;

	private ExitListenerReceiver mExitListener = null;

	protected ArrayAdapter<String> mSearchKeyadapter = null;

	/**
	 * Suggestion strings for the search box. It starts empty, so the drop-down checks fail until
	 * keywords have loaded.
	 */
	private String[] tips = new String[] {};

	private FeedbackAndAboutDialog mFeedbackDialog;

	/** 根据播放历史获取的影片信息. */
	private Media mMedia = null;

	/**
	 * History icon in the top bar. Tapping it reloads the records and opens mPlayHistoryPopWindow
	 * below it.
	 */
	private ImageView toppartHistory;
	
	/**
	 * One receiver is registered per screen in regListener. exitApp broadcasts the matching
	 * action, so every live BaseActivity finishes itself.
	 */
	class ExitListenerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, this + "收到广播要退出了");
			BaseActivity.this.finish();
		}

	}

	/**
	 * Main-thread handler for request status codes. Code 2 closes the waiting dialog, 3 opens it,
	 * and DATA_REQUEST_FAILED closes it and forwards the error text to mHandler as
	 * SHOW_REQUEST_ERROR. FxHandler forwards DATA_REQUEST_FAILED here, and this handler answers
	 * with a different code, so the hand-off does not loop.
	 */
	public Handler fxHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			Bundle data = msg.getData();
			switch (msgWhat) {
			case 2: // 数据加载成功
				Utils.closeWaitingDialog();
				break;
			case 3: // 数据加载中
				Utils.startWaitingDialog(BaseActivity.this);
				break;
			case FxHandler.DATA_REQUEST_FAILED: // 数据请求失败
				Utils.closeWaitingDialog();
				// When the incoming message carries no bundle, b stays null and the forwarded
				// message has no error text.
				Bundle b = null;
				if (data != null) {
					String errorMessage = data.getString(Utils.KEY_ERROR_MESSAGE);
					b = new Bundle();
					b.putString(Utils.KEY_ERROR_MESSAGE, errorMessage);
				}
				Message message = new Message();
				message.what = FxHandler.SHOW_REQUEST_ERROR;
				message.setData(b);
				mHandler.sendMessage(message);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs the upgrade download on a worker thread. It reports DOWNLOAD_COMPLETE when bytes
	 * arrived and DOWNLOAD_FAIL when none did or an exception was thrown. If the user cancelled,
	 * so that isDownloading is false, a normal finish posts nothing.
	 */
	class updateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is constructed, on the thread calling startUpdata. Only what
		 * is changed before sending.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// The target directory and file are created before streaming, because the file is
				// opened for overwrite.
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// This call throws on a non-200 response or an I/O error, which sends control to
				// the catch and posts DOWNLOAD_FAIL.
				long downloadSize = downloadUpdateFile(updateUrl, updateFile);
				if (downloadSize > 0 && isDownloading) {
					updateHandler.sendMessage(message);
				}
				if (downloadSize <= 0 && isDownloading) {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs on the worker thread started by menu item 3. It deletes and recreates the imgfiles
	 * folder under external storage when present, and always under internal app storage. It then
	 * posts FILE_EMPTY_PROMPT so mHandler closes the waiting dialog and reports. If anything
	 * throws, the exception is only printed and no prompt is posted.
	 */
	private void deleteCacheFile() {
		try {
			if (Utils.checkSDCard()) {
				String sdCardSavePath = Utils.getAppFilesDirBySDCard(this) + "/imgfiles";
				File sdCardSavePathFile = new File(sdCardSavePath);
				if (sdCardSavePathFile.exists()) {
					Utils.delDir(sdCardSavePathFile);
					sdCardSavePathFile.mkdirs();
				} else {
					sdCardSavePathFile.mkdirs();
				}
			}
			String dataCardSavePath = Utils.getAppFilesDirByData(this) + "/imgfiles";
			File sdCardSavePathFile = new File(dataCardSavePath);
			if (sdCardSavePathFile.exists()) {
				Utils.delDir(sdCardSavePathFile);
				sdCardSavePathFile.mkdirs();
			} else {
				sdCardSavePathFile.mkdirs();
			}
			mHandler.sendEmptyMessage(FxHandler.FILE_EMPTY_PROMPT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams strurl into file in 4096-byte chunks and returns the number of bytes written. It
	 * connects with a 5 s connect timeout and a 15 s read timeout. A non-200 status or any failure
	 * is rethrown as a plain Exception, and the connection and both streams are closed in finally.
	 */
	private long downloadUpdateFile(String strurl, File file) throws Exception {
		int downloadSize = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		// Reset at the start of each download, so a cancel from an earlier attempt does not carry
		// over.
		isDownloading = true;
		FileOutputStream fos = null;
		try {
			URL url = new URL(strurl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", "PacificHttpClient");
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(15 * 1000);
			// Read before the response code is checked. A server that omits Content-Length gives
			// -1, which disables the progress bar updates below.
			updateTotalSize = con.getContentLength();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
				fos = new FileOutputStream(file, false);
				byte[] buffer = new byte[4096];
				int i = -1;
				// After a cancel, the loop still drains the stream to its end but writes nothing
				// more, so the returned size counts only the bytes written before cancelling.
				while ((i = is.read(buffer)) > 0) {
					if (isDownloading) {
						fos.write(buffer, 0, i);
						downloadSize += i;
						if (updateTotalSize > 0) {
							// Percent done, computed in int arithmetic. For example, 2048000 bytes
							// of 4096000 gives 204800000 / 4096000 = 50.
							int progress = (downloadSize * 100) / updateTotalSize;
							prDialog.setProgress(progress);
						}
					}
				}
				return downloadSize;
			} else {
				throw new Exception("fail!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("fail!");
		} finally {
			if (con != null)
				con.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * The changeButton family is called by subclasses to mark their own channel tab. Each sets the
	 * tab container background, the icon background and the label colour.
	 */
	protected void changeButtonAnimationImage(int residFloat, int residImage, int color) {
		mMainAnimation.setBackgroundResource(residFloat);
		mAnimationImageView.setBackgroundResource(residImage);
		mAnimationText.setTextColor(color);
	}

	protected void changeButtonDownloadImage(int resid, int residImage, int color) {
		mMainDownload.setBackgroundResource(resid);
		mDownloadText.setTextColor(color);
	}
	
	protected void changeButtonEntertainmentImage(int residFloat, int residImage, int color) {
		mMainEntertainment.setBackgroundResource(residFloat);
		mEntertainmentImageView.setBackgroundResource(residImage);
		mEntertainmentText.setTextColor(color);
	}
	
	protected void changeButtonFeaturedImage(int residFloat, int residImage, int color) {
		mMainFeatured.setBackgroundResource(residFloat);
		mFeaturedImageView.setBackgroundResource(residImage);
		mFeaturedText.setTextColor(color);
	}
	
	protected void changeButtonSportsImage(int residFloat, int residImage, int color) {
		mMainSports.setBackgroundResource(residFloat);
		mSportsImageView.setBackgroundResource(residImage);
		mSportsText.setTextColor(color);
	}
	
	protected void changeButtonTVImage(int residFloat, int residImage, int color) {
		mMainTv.setBackgroundResource(residFloat);
		mTvImageView.setBackgroundResource(residImage);
		mTvText.setTextColor(color);
	}
	
	protected void changeButtonVarietyImage(int residFloat, int residImage, int color) {
		mMainVariety.setBackgroundResource(residFloat);
		mVarietyImageView.setBackgroundResource(residImage);
		mVarietyText.setTextColor(color);
	}

	protected void changeFilmImage(int residFloat, int residImage, int color) {
		mMainFilm.setBackgroundResource(residFloat);
		mFilmImageView.setBackgroundResource(residImage);
		mFilmText.setTextColor(color);
	}

	/**
	 * Records in the indexBackBtnFlag preferences whether the current channel's index panel is
	 * shown. The channel is taken from the id of the center container's first child, so a center
	 * view must be present. Passing true (panel being hidden) stores false under movie, series,
	 * variety or animation, and passing false stores true. Other layouts write nothing.
	 */
	private void controlTopPartSearchFlexible(boolean flag) {
		int carrentPageLayoutId = mLayoutSubclassCenter.getChildAt(0).getId();

		SharedPreferences sharedPreferences = getSharedPreferences("indexBackBtnFlag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (flag) {
			switch (carrentPageLayoutId) {
			case R.id.movie_main_activity:
				editor.putBoolean("movie", false);
				editor.commit();
				break;
			case R.id.series_main_activity:
				editor.putBoolean("series", false);
				editor.commit();
				break;
			case R.id.variety_main_activity:
				editor.putBoolean("variety", false);
				editor.commit();
				break;
			case R.id.animation_main_activity:
				editor.putBoolean("animation", false);
				editor.commit();
				break;
			}
		} else {
			switch (carrentPageLayoutId) {
			case R.id.movie_main_activity:
				editor.putBoolean("movie", true);
				editor.commit();
				break;
			case R.id.series_main_activity:
				editor.putBoolean("series", true);
				editor.commit();
				break;
			case R.id.variety_main_activity:
				editor.putBoolean("variety", true);
				editor.commit();
				break;
			case R.id.animation_main_activity:
				editor.putBoolean("animation", true);
				editor.commit();
				break;
			}
		}

	}

	/**
	 * Called once from initView inside super.onCreate, before a subclass's own onCreate body
	 * continues. Fields the subclass sets after super.onCreate are not yet assigned here. It may
	 * return null to leave the index area empty.
	 */
	protected abstract View getIndexView();

	public void hideDownloadCount() {
		mDownloadTipText.setVisibility(View.INVISIBLE);
	}

	protected void hideLayoutButtons() {
		mLayoutButton.setVisibility(View.GONE);
	}

	protected void hideLayoutIndex() {
		mLayoutSubclassIndex.setVisibility(View.GONE);
	}

	protected void hideLayoutTitlebar() {
		mLayoutTitlebar.setVisibility(View.GONE);
	}

	protected void hideTitlebarShadow() {
		mTitlebarShadowImageView.setVisibility(View.GONE);
	}

	protected void hideToppartSearchFlexible() {
		mToppartSearchFlexible.setVisibility(View.GONE);
	}

	/**
	 * tv_title must already be in the window hierarchy, usually through the index view; otherwise
	 * findViewById returns null here.
	 */
	protected  void iniMainIndexView(){
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.getPaint().setFakeBoldText(true);// 设置字体加粗
	}
	/**
	 * Must run before initView, which uses mLayoutParams to add the subclass views.
	 */
	private void initParent() {
		mMediaShowUtil = new MediaShowUtil();
		mInflater = LayoutInflater.from(this);
		mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mApp = (FSApplication) getApplicationContext();
	}

	/**
	 * 初始化搜索框.
	 */
	protected void initSearchBox() {
		// 数据来源
		if (!SearchKeytHolder.getInstance().isFull()) {
			// Fetches keywords only when the holder is not yet full. The result arrives in
			// bindData under GET_SEARCH_KEY_DATA, which rebuilds tips and the adapter.
			new NetWorkTask().execute(this, Utils.GET_SEARCH_KEY_DATA, null, SearchKeytHolder.getInstance());
		}
		mSearchBarRelaLayout = (RelativeLayout) findViewById(R.id.rl_searchbar);
		mSearchBox = (AutoCompleteTextView) findViewById(R.id.main_toppart_searchbox);
		mSearchDeleteImageview = (ImageView) findViewById(R.id.main_imageview_searchDelete);
		// 添加搜索按钮
		mStartSearch = (ImageView) findViewById(R.id.main_start_search);
		mSearchBox.setOnItemClickListener(mSearchItemClickListener);
		mSearchBox.setOnClickListener(listener);
		mSearchDeleteImageview.setOnClickListener(listener);
		mStartSearch.setOnClickListener(listener);
		
		mSearchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置软键盘上的完成动作
		// Either the IME Done action or a hardware Enter key-down starts a search. Returning true
		// consumes the event so the box keeps its text and focus.
		mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView edittext, int actionId, KeyEvent event) {
				LogUtil.e("DGX", "actionId="+actionId+" event="+event);
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null 
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					startSearch();
					
					return true;
				}
				return false;
			}
		});

		mSearchBox.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (s != null) {
					String key = s.toString();
					if (key != null) {
						if (key.length() == 0) {
							mSearchBox.setHint("请输入影片名");
						}
					}
				}
			}

			// When the text was one character before the edit, for example the last character
			// being deleted, the toggle is reset so the suggestion list may open again.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s.toString().length() == 1) {
					searchBoxFlag = false;
				}
			}

			// Non-empty text shows the delete icon and the active bar background and mirrors the
			// trimmed text into the static msearchText. Empty text hides the icon and clears
			// msearchText, so onResume on another screen restores an empty box.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s != null && s.toString() != null && s.toString().length() > 0) {
					mSearchDeleteImageview.setVisibility(View.VISIBLE);
					mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_active_bg);

					if (mSearchBox != null && mSearchBox.getText() != null) {
						msearchText = mSearchBox.getText().toString();
						msearchText = msearchText.trim();
						mSearchBox.setHint("");
						if (Utils.isEmpty(mSearchBox.getText().toString())) {
						}
					}
				}
				if (s != null && s.toString() != null && s.toString().length() == 0) {
					mSearchDeleteImageview.setVisibility(View.GONE);
					msearchText = "";
				}

			}

		});

		// On focus with an empty box, the hint is set and the suggestion list opens if keywords
		// are loaded.
		mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Checks the last resumed screen, not necessarily this one, and skips the
					// update while it is finishing.
					if (mBaseActivity.isFinishing()) {
						return;
					}
					mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_active_bg);
					if (mSearchBox != null) {
						mSearchBox.setHint("请输入影片名");
						if (mSearchBox.getText() != null && Utils.isEmpty(mSearchBox.getText().toString())) {
							if (tips != null && tips.length > 0) {
								mSearchBox.showDropDown();
							}
						}
					}
				}

			}
		});

		// Copies the keywords held at creation time, index for index in list order. Before the
		// network fetch finishes this is usually empty, and bindData replaces it later.
		tips = new String[SearchKeytHolder.getInstance().getSearchKeyList().size()];
		for (int i = SearchKeytHolder.getInstance().getSearchKeyList().size() - 1; i >= 0; i--) {
			tips[i] = SearchKeytHolder.getInstance().getSearchKeyList().get(i).getKey();
		}
		mSearchKeyadapter = new ArrayAdapter<String>(this, R.layout.item_search_autocomplete, tips);
		mSearchBox.setAdapter(mSearchKeyadapter);// 创建适配器
		mSearchKeyadapter.notifyDataSetChanged();
	}

	/**
	 * Builds the history popup once per screen. mLayoutInflater must already be set, which
	 * onCreate does before calling this. Its size depends on screen width: 800 or 854 px gives
	 * 255x365, 1024 gives 280x420, and any other width gives 304x521.
	 */
	private void initPlayHistoryPopWindow() {
		mPlayHistoryDao = PlayHistoryDao.getInstance();
		mMedia = new Media();
		View mPlayHistoryPopView = mLayoutInflater.inflate(R.layout.playhistory_popupwindow, null);
		mPlayHistoryCancelButton = (Button) mPlayHistoryPopView.findViewById(R.id.btn_cancel);
		mPlayHistoryConfirmButton = (Button) mPlayHistoryPopView.findViewById(R.id.btn_confirm);
		mPlayHistoryClearHistoryButton = (Button) mPlayHistoryPopView.findViewById(R.id.btn_clear_history);
		mPlayHistoryClearTipText = (TextView) mPlayHistoryPopView.findViewById(R.id.tv_clear_tip);
		mPlayHistoryTotalRecord = (TextView) mPlayHistoryPopView.findViewById(R.id.tv_total_record);
		toppartHistory = (ImageView)findViewById(R.id.toppart_history);
		// Newest records first. The clear button and the list both depend on this list being
		// non-null.
		mPlayHistoryList = mPlayHistoryDao.findByOrder("desc");
		mPlayHistoryAdapter = new PlayHistoryAdapter(this, mPlayHistoryEditStatus);
		switch (Utils.getWidthPixels(this)) {
		case 800:
			mPlayHistoryPopWindow = new PopupWindow(mPlayHistoryPopView, 255, 365);
			break;
		case 854:
			mPlayHistoryPopWindow = new PopupWindow(mPlayHistoryPopView, 255, 365);
			break;
		case 1024:
			mPlayHistoryPopWindow = new PopupWindow(mPlayHistoryPopView, 280, 420);
			break;
		case 1280:
			mPlayHistoryPopWindow = new PopupWindow(mPlayHistoryPopView, 304, 521);
			break;
		default:
			mPlayHistoryPopWindow = new PopupWindow(mPlayHistoryPopView, 304, 521);
			break;
		}

		// Requires the popup layout to define a background; 230 of 255 leaves it slightly
		// translucent.
		mPlayHistoryPopView.getBackground().setAlpha(230);
		mPlayHistoryPopWindow.setFocusable(true);
		// A non-null background together with focusable lets the popup close on an outside touch
		// or Back.
		mPlayHistoryPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPlayHistoryListView = (ListView) mPlayHistoryPopView.findViewById(R.id.lv_history);
		mPlayHistoryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPlayHistoryListView.setAdapter(mPlayHistoryAdapter);
		mPlayHistoryClearHistoryButton.setOnClickListener(listener);
		mPlayHistoryConfirmButton.setOnClickListener(listener);
		mPlayHistoryCancelButton.setOnClickListener(listener);
		mPlayHistoryListView.setOnItemClickListener(mPlayHistoryItemClickListener);
		toppartHistory.setOnClickListener(listener);
	}

	/**
	 * Looks up every shared view in the main layout and then injects the subclass views. All
	 * channel tabs and the collapse arrow share the one click listener, which dispatches by view
	 * id.
	 */
	private void initView() {
		mLayoutButton = (RelativeLayout) findViewById(R.id.layout_button);
		mLayoutTitlebar = findViewById(R.id.layout_titlebar);

		mMainFeatured = (LinearLayout) findViewById(R.id.main_btn_featured);
		mFeaturedImageView = (ImageView) findViewById(R.id.btn_featured);
		mFeaturedText = (TextView) findViewById(R.id.btn_featured_text);

		mMainFilm = (LinearLayout) findViewById(R.id.main_btn_film);
		mFilmImageView = (ImageView) findViewById(R.id.btn_film);
		mFilmText = (TextView) findViewById(R.id.btn_film_text);

		mMainTv = (LinearLayout) findViewById(R.id.main_btn_tv);
		mTvImageView = (ImageView) findViewById(R.id.btn_tv);
		mTvText = (TextView) findViewById(R.id.btn_tv_text);

		mMainAnimation = (LinearLayout) findViewById(R.id.main_btn_animation);
		mAnimationImageView = (ImageView) findViewById(R.id.btn_animation);
		mAnimationText = (TextView) findViewById(R.id.btn_animation_text);

		mMainVariety = (LinearLayout) findViewById(R.id.main_btn_variety);
		mVarietyImageView = (ImageView) findViewById(R.id.btn_variety);
		mVarietyText = (TextView) findViewById(R.id.btn_variety_text);
		
		mMainEntertainment = (LinearLayout) findViewById(R.id.main_btn_entertainment);
		mEntertainmentImageView = (ImageView) findViewById(R.id.btn_entertainment);
		mEntertainmentText = (TextView) findViewById(R.id.btn_entertainment_text);

		mMainSports = (LinearLayout) findViewById(R.id.main_btn_sports);
		mSportsImageView = (ImageView) findViewById(R.id.btn_sports);
		mSportsText = (TextView) findViewById(R.id.btn_sports_text);
		
		mMainDownload = (LinearLayout) findViewById(R.id.main_btn_download);
		mDownloadTipText = (TextView) findViewById(R.id.download_tip);
		mDownloadText = (TextView) findViewById(R.id.btn_download_text);

		mToppartSearchFlexible = (ImageButton) findViewById(R.id.toppart_search_flexible);
		mToppartTitle = (TextView) findViewById(R.id.toppart_title);

		mLayoutSubclassCenter = (LinearLayout) findViewById(R.id.layout_center);
		mLayoutSubclassIndex = (LinearLayout) findViewById(R.id.layout_index);
		mTitlebarShadowImageView = (ImageView) findViewById(R.id.titlebar_shadow);

		// 加载子类的界面载入视图
		indexView = getIndexView();
		if (indexView != null) {
			mLayoutSubclassIndex.addView(indexView, mLayoutParams);
		}

		// 加载子类的中间视图
		centerView = setCenterView();
		if (centerView != null) {
			mLayoutSubclassCenter.addView(centerView, mLayoutParams);
		}

		// 设置频道按钮事件监听器
		mMainFeatured.setOnClickListener(listener);
		mMainFilm.setOnClickListener(listener);
		mMainTv.setOnClickListener(listener);
		mMainVariety.setOnClickListener(listener);
		mMainAnimation.setOnClickListener(listener);
		mMainDownload.setOnClickListener(listener);
		mMainEntertainment.setOnClickListener(listener);
		mMainSports.setOnClickListener(listener);

		mToppartSearchFlexible.setOnClickListener(listener);
	}

	/**
	 * Called once from initView during super.onCreate, under the same timing rule as getIndexView;
	 * null leaves the center area empty.
	 */
	protected abstract View setCenterView();

	/**
	 * 判断是否相等.
	 * @param o 比较参数
	 * @return 是否相等
	 */
	public boolean equals(Object o) {
		// Any two instances of the same concrete class compare equal, whatever their state. Null
		// or a different class compares unequal.
		if (o != null && getClass().equals(o.getClass())) {
			return true;
		}
		return false;
	}

	/**
	 * 退出程序的方法.
	 */
	public void exitApp() {
		// Confirmation dialog shown for Back and for the exit menu item. Cancelling only dismisses
		// it.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示").setMessage("确定要退出吗？").setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.i("BaseActivity", "--程序退出上报------" );
				// Session length in milliseconds, measured from the start time kept in Utils.
				long usetm = System.currentTimeMillis() - Utils.mAPPstatTime;
				// 程序退出统计上报

				// 设备/系统/分辨率
				String dev = Utils.getDeviceType(BaseActivity.this) + "_" 
						+ Utils.getOSVersion(BaseActivity.this) + "_" + Utils.getDeviceModel();
				// mac地址
				String mac = Utils.getLocalMacAddress(BaseActivity.this);
				// 版本号
				String ver = Utils.getAppVersionName(BaseActivity.this);
				// 网络类型
				String nt = String.valueOf(Utils.reportNetType(BaseActivity.this));
				// 用户使用时间
				String usertm = "&usetm=" + usetm;
				// 台号
				String tn = "-1";
				// sid
				String sid = SIDConstant.getSID(BaseActivity.this);
				// Exit report URL with query fields dev, mac, ver, nt, usetm, tn (always -1) and
				// sid, sent by NetWorkTask without a handler.
				String url = Utils.REPORTED_URL
						+ "exit"
						+ "?dev="
						+ dev
						+ "&mac="
						+ mac
						+ "&ver="
						+ ver
						+ "&nt=" 
						+ nt + usertm + "&tn=" + tn + "&sid="
						+ sid;
				new NetWorkTask().execute(BaseActivity.this, Utils.REPORTED_MESSAGE_TAG, null, url);
				uploadService();
				dialog.dismiss();
				if (mSearchBox != null) {
					mSearchBox.setText("");
				}
				msearchText = "";
				// Every registered ExitListenerReceiver, one per live screen, finishes its
				// activity on this broadcast.
				Intent intent = new Intent("con.obrilor.video.apad.exit");
				sendBroadcast(intent);
				// Emptying the holder makes the next initSearchBox fetch the keywords again.
				SearchKeytHolder.getInstance().removeSearchKeyList();
				ActivityHolder.getInstance().finishAllActivity();
				mBaseActivity.finish();
				imageLoader.clearDiscCache();
				// onResume resets this to false, so it stays true only while no screen is resumed
				// after exit.
				Utils.isLogined = true;
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, and it is placed before super.onCreate as well.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Starts true so that the first tap on an empty box does not open the suggestion list
		// through showSearchBoxDropDown until the toggle has been reset.
		searchBoxFlag = true;
		mLayoutInflater = getLayoutInflater();
		imageLoader = ImageLoader.getInstance();
		// Order matters: initParent creates mLayoutParams for initView, initView adds the subclass
		// views, and the popup and search box look up views in the finished layout.
		initParent();
		initView();
		initPlayHistoryPopWindow();
		initSearchBox();
		
		int width = Utils.getWidthPixels(this);
		float density = Utils.getWidthDpi(this);
		// On 1024-px-wide screens at 162 or lower, by the value Utils.getWidthDpi returns, the top
		// title is hidden.
		if (1024==width && 162f >= density) {
			setToppartTitleHide();
		}
		
		// Replaces the static handler, so later failures and cache prompts go to this screen's
		// FxHandler.
		mHandler = new FxHandler();
		regListener();
	}

	/**
	 * Item ids 1 to 5 are the cases handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "反馈");
		menu.add(0, 2, 2, "关于");
		menu.add(0, 3, 3, "清理缓存");
		menu.add(0, 4, 4, "退出");
		menu.add(0, 5, 5, "切换解码");
		return true;
	}

	/**
	 * Unregisters the exit receiver before super.onDestroy. Afterwards it detaches drawable
	 * callbacks from the injected views, the title bar and the root so they do not keep the
	 * destroyed activity alive, and release nulls every field.
	 */
	protected void onDestroy() {
		LogUtil.e(TAG, "----------------onDestroy()--" + this);
		Utils.closeWaitingDialog();
		ActivityHolder.getInstance().removeActivity(this);
		unregisterListener();
		super.onDestroy();
		unbindDrawables(indexView);
		unbindDrawables(centerView);
		unbindDrawables(mLayoutTitlebar);
		unbindDrawables(findViewById(R.id.rootview));
		release();
	}

	/**
	 * The first Back press opens the exit confirmation instead of finishing the screen. Repeat
	 * events fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Feedback creates a new dialog each time, while About reuses an existing one and gives it a
	 * fresh Upgrade to fill. Cache clearing runs on a worker thread behind the waiting dialog.
	 * Decoder switching flips the stored preference: true means the system player, false the
	 * ffmpeg one.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: // 反馈
			mFeedbackDialog = new FeedbackAndAboutDialog();
			mFeedbackDialog.showFeedbackDialog(this);
			break;
		case 2: // 关于
			if (mFeedbackDialog == null) {
				mFeedbackDialog = new FeedbackAndAboutDialog();
			}
			mUpdate = new Upgrade();
			mFeedbackDialog.showAboutDialog(this, mUpdate);
			break;
		case 3: // 清理缓存
			Utils.startWaitingDialog(mBaseActivity);
			new Thread() {
				public void run() {
					deleteCacheFile();
				}
			}.start();
			break;
		case 4: // 退出
			exitApp();
			break;
		case 5: // 切换解码
			if (PlayerDecoderManager.getPlayerdecoding(getApplicationContext())) {
				PlayerDecoderManager.setPlayerdecoding(getApplicationContext(), false);

				Toast.makeText(mBaseActivity, "当前为ffmpeg播放器", Toast.LENGTH_SHORT).show();
			} else {
				PlayerDecoderManager.setPlayerdecoding(getApplicationContext(), true);

				Toast.makeText(mBaseActivity, "当前为系统播放器", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes any waiting dialog so it does not outlive the screen that opened it.
	 */
	protected void onPause() {
		LogUtil.e(TAG, this + "==============onPause()");
		Utils.closeWaitingDialog();
		super.onPause();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Makes this screen the static mBaseActivity and restores the shared search text without
	 * focus. It refreshes the download badge and checks whether the app has just come back to the
	 * foreground.
	 */
	protected void onResume() {
		super.onResume();
		mBaseActivity = this;
		Utils.isLogined = false;
		Utils.isPlayerCrashSystem = false;
		if (Utils.isEmpty(msearchText)) {
			mSearchBox.setHint("请输入影片名");
			mSearchBox.setText("");
		} else {
			mSearchBox.setText(msearchText);
		}
		mSearchBox.clearFocus();
		mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
		isSearched = false;
		if (mSearchBox.getText() != null) {
			if ("".equals(mSearchBox.getText().toString().trim())) {
				mSearchBox.setHint("请输入影片名");
			}
			if (mSearchBox.getText() != null) {
				mSearchBox.setHint("请输入影片名");
			}
		}
		// The badge is recomputed because downloads may have been queued on another screen.
		setDownloadCount();
		switchRunningModel();
		LogUtil.i(TAG, "ActivityHolder.getInstance().getActivityNumber() = " + ActivityHolder.getInstance().getActivityNumber());
		
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Together with the call in onResume, this detects both directions of the foreground and
	 * background switch.
	 */
	protected void onStop() {
		super.onStop();
		switchRunningModel();
	}

	/**
	 * Reached only for touches no child view consumed. A touch on empty space takes focus from the
	 * search box, resets the suggestion toggle and hides the soft keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			searchBoxFlag = true;
			mSearchBox.clearFocus();
			mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
			if (mSearchBox.getText() != null) {
				if ("".equals(mSearchBox.getText().toString().trim())) {
					mSearchBox.setHint("请输入影片名");
				}
				if (mSearchBox.getText() != null) {
					mSearchBox.setHint("请输入影片名");
				}
			}
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// 判断键盘是否激活
			if (imm.isActive()) {
				View view = getCurrentFocus();
				if (view != null) {
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Drops references to views, adapters, dialogs and update state after destruction. Any method
	 * of this class run later would find these fields null.
	 */
	private void release() {
		mApp = null;
		mFeaturedImageView = null;
		mFilmImageView = null;
		mTvImageView = null;
		mAnimationImageView = null;
		mVarietyImageView = null;
		mTitlebarShadowImageView = null;
		mEntertainmentImageView = null;
		mSportsImageView = null;
		mMainFeatured = null;
		mMainFilm = null;
		mMainTv = null;
		mMainAnimation = null;
		mMainVariety = null;
		mMainDownload = null;
		mMainEntertainment = null;
		mMainSports = null;
		mFeaturedText = null;
		mFilmText = null;
		mTvText = null;
		mAnimationText = null;
		mVarietyText = null;
		mDownloadText = null;
		mEntertainmentText = null;
		mSportsText = null;
		mToppartTitle = null;
		mDownloadTipText = null;
		mLayoutButton = null;
		mLayoutTitlebar = null;
		mLayoutSubclassCenter = null;
		mLayoutSubclassIndex = null;
		centerView = null;
		indexView = null;
		mToppartSearchFlexible = null;
		mInflater = null;
		mLayoutParams = null;
		mToppartDeleteButton = null;

		mPlayHistoryPopWindow = null;
		mPlayHistoryListView = null;
		mPlayHistoryAdapter = null;
		mSearchDeleteImageview = null;
		mStartSearch = null;
		mPlayHistoryList = null;
		mPlayHistoryCancelButton = null;
		mPlayHistoryConfirmButton = null;
		mPlayHistoryClearHistoryButton = null;
		mPlayHistoryClearTipText = null;
		mPlayHistoryTotalRecord = null;
		mPlayHistoryDao = null;
		mPlayHistoryInfo = null;
		mSearchBox = null;
		mSearchBarRelaLayout = null;
		mUpdate = null;
		updateDir = null;
		updateFile = null;
		updateUrl = null;
		updateInfo = null;
		mCustomDialog = null;
		prDialog = null;
		mMediaShowUtil = null;
		mLayoutInflater = null;
		filter = null;
		mExitListener = null;
		mSearchKeyadapter = null;
		tips = null;
		mFeedbackDialog = null;
		mMedia = null;
		toppartHistory = null;
	}

	/**
	 * Paired with unregisterListener in onDestroy; every screen gets its own receiver.
	 */
	public void regListener() {
		mExitListener = new ExitListenerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("con.obrilor.video.apad.exit");
		registerReceiver(mExitListener, filter);
	}

	/**
	 * The field is nulled after unregistering, so a second call does nothing.
	 */
	public void unregisterListener() {
		if (mExitListener != null) {
			unregisterReceiver(mExitListener);
			mExitListener = null;
		}
	}

	/**
	 * Shows the number of queued downloads on the download tab badge and hides the badge at zero.
	 */
	public void setDownloadCount() {
		int downloadcount = FSApplication.getInstance().getDownloadManager().getQueuedDownloads().size();
		if (downloadcount > 0) {
			mDownloadTipText.setVisibility(View.VISIBLE);
			mDownloadTipText.setText(downloadcount + "");
		} else {
			mDownloadTipText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Used by the download screen. It hides the search bar and the history icon, shows the delete
	 * button and returns it so the caller can attach a listener.
	 */
	protected Button setDownloadTitleBar() {
		Button button = null;
		// 隐藏搜索栏和历史按钮，显示删除按钮
		mSearchBarRelaLayout.setVisibility(View.GONE);
		toppartHistory.setVisibility(View.GONE);
		mToppartDeleteButton = (Button) findViewById(R.id.toppart_delete);
		mToppartDeleteButton.setVisibility(View.VISIBLE);
		button = mToppartDeleteButton;
		return button;
	}

	protected void setToppartSearchFlexible(int resid) {
		mToppartSearchFlexible.setBackgroundResource(resid);
	}

	protected void setToppartTitleHide() {
		mToppartTitle.setVisibility(View.GONE);
	}

	protected void setToppartTitleSize(int dimension) {
		mToppartTitle.setTextSize(dimension);
	}

	protected void setToppartTitleText(String title) {
		mToppartTitle.setText(title);
	}

	protected void showLayoutButtons() {
		mLayoutButton.setVisibility(View.VISIBLE);
	}

	protected void showLayoutIndex() {
		mLayoutSubclassIndex.setVisibility(View.VISIBLE);
	}

	protected void showLayoutTitlebar() {
		mLayoutTitlebar.setVisibility(View.VISIBLE);
	}

	/**
	 * Defers the work until the main queue is idle, so it runs after the current click has been
	 * processed. Returning false removes the idle handler after one run. With no search text and
	 * loaded keywords, a false toggle opens the list when the box is empty and then sets the
	 * toggle; otherwise the list is closed and the toggle cleared.
	 */
	protected void showSearchBoxDropDown() {
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

					public boolean queueIdle() {
						if (msearchText == null || (msearchText != null && msearchText.trim().equals(""))) {
							if (SearchKeytHolder.getInstance().getSearchKeyList() != null && SearchKeytHolder.getInstance().getSearchKeyList().size() > 0 && !searchBoxFlag) {

								if (mSearchBox != null && mSearchBox.getText() != null) {
									if (Utils.isEmpty(mSearchBox.getText().toString())) {
										mSearchBox.setHint("");
										mSearchBox.showDropDown();
									} else {
										mSearchBox.dismissDropDown();
									}
								}
								searchBoxFlag = true;
							} else {
								mSearchBox.dismissDropDown();
								searchBoxFlag = false;
							}
						}
						return false;
					}
				});

	}

	protected void showToppartSearchFlexible() {
		mToppartSearchFlexible.setVisibility(View.VISIBLE);
	}

	protected void showToppartTitle() {
		mToppartTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 启动下载进度页面.
	 * @param startTime 启动下载进度页面的时间
	 */
	protected void startDownloadActivity(long startTime) {
		// startTime is passed as an extra for the download screen to read.
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.putExtra("startTime", startTime);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * 跳入下一个界面.
	 * @param clazz 下一个界面对应的类.
	 */
	public void startNextActivity(Class<?> clazz) {
		// Opens clazz and finishes the current screen unless the target is the same class or
		// DownloadActivity. For example, going from MovieActivity to TVActivity finishes the movie
		// screen, while opening downloads leaves it underneath.
		startActivity(new Intent(this, clazz));
		overridePendingTransition(R.anim.fade, R.anim.hold);
		boolean isClass = clazz.equals(getClass());
		boolean equDowClass = clazz.equals(DownloadActivity.class);
		if (!isClass && !equDowClass) {
			finish();
		}
	}

	/**
	 * Foreground and background switch tracking through flags on the application. In the
	 * foreground, a set used-foreground flag means the app was in the background; the flags flip
	 * and, except on first start, a HOME_BACK boot record is gathered and uploaded. In the
	 * background, a set used-background flag flips them back. For example, a user leaves with Home
	 * (onStop sets the foreground flag), then returns (onResume reports once).
	 */
	private void switchRunningModel() {
		LogUtil.i(TAG, "--------------getUifs" + getUifs());
		if (getUifs() == ONLY_SERVICE_AND_UI_RUN) {
			LogUtil.i(TAG, "--------------app.isUsedFgFlag()" + mApp.isUsedFgFlag());
			// 如果应用退出到后台运行了
			if (mApp.isUsedFgFlag()) {
				LogUtil.i(TAG, "应用在前台显示");
				mApp.setUsedFgFlag(false);
				mApp.setUsedBgFlag(true);
				if (!mApp.isFirstStart()) {
					LogUtil.e(TAG, "启动上报了");
					BootTrackUploadReporter.getInstance().gatherRecord(this, TrackRecord.BootType.HOME_BACK);
					BootTrackUploadReporter.getInstance().uploadRecord(true);
				}
				mApp.setFirstStart(false);
			}
		} else {
			if (mApp.isUsedBgFlag()) {
				LogUtil.i(TAG, "应用转入后台");
				mApp.setUsedBgFlag(false);
				mApp.setUsedFgFlag(true);
			}
		}
	}

	/**
	 * Reports ONLY_SERVICE_AND_UI_RUN when the top activity of the most recent task belongs to
	 * this app's package, and ONLY_SERVICE_RUN otherwise.
	 */
	private int getUifs() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = mActivityManager.getRunningTasks(1);
		String packageName = "com.obrilor.video";
		if (mRunningTaskInfo != null && mRunningTaskInfo.size() > 0 && packageName.equals(mRunningTaskInfo.get(0).topActivity.getPackageName())) {
			return ONLY_SERVICE_AND_UI_RUN;
		}
		LogUtil.i(TAG, "ONLY_SERVICE_RUN");
		return ONLY_SERVICE_RUN;
	}

	/**
	 * Reads and trims the box text into msearchText. An empty result shows a toast. Otherwise it
	 * opens SearchActivity with a bundle named bd holding searchKey and sets the toggle so the
	 * suggestion list stays shut.
	 */
	protected void startSearch() {
		if (mSearchBox != null) {
			msearchText = mSearchBox.getText().toString();
			msearchText = msearchText.trim();
			try {
				byte[] bytes = msearchText.getBytes("UTF-8");
				msearchText = new String(bytes);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (msearchText != null && (msearchText.trim().equals("") || msearchText.trim() == null)) {
				Toast.makeText(BaseActivity.this, "请输入影片名称", Toast.LENGTH_SHORT).show();
			} else {
				isSearched = false;
				Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
				Bundle bd = new Bundle();
				bd.putString("searchKey", msearchText);
				intent.putExtra("bd", bd);
				startActivity(intent);
				searchBoxFlag=true;
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		}
	}

	/**
	 * Single click dispatcher for the channel tabs, the collapse arrow, the search controls, the
	 * history icon and the popup's buttons, chosen by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.main_btn_featured: { // 精选
				startNextActivity(FeaturedActivity.class);
			}
				break;
			case R.id.main_btn_film: { // 电影
				startNextActivity(MovieActivity.class);
			}
				break;
			case R.id.main_btn_tv: { // 电视剧
				startNextActivity(TVActivity.class);
			}
				break;
			case R.id.main_btn_animation: { // 动漫
				startNextActivity(AnimationActivity.class);
			}
				break;
			case R.id.main_btn_variety: { // 综艺
				startNextActivity(VarietyActivity.class);
			}
				break;
			case R.id.main_btn_entertainment: { // 娱乐
				startNextActivity(EntertainmentActivity.class);
			}
				break;
			case R.id.main_btn_sports: { // 体育 
				startNextActivity(SportsActivity.class);
			}
				break;
			case R.id.main_btn_download: { // 下载
				startNextActivity(DownloadActivity.class);
			}
				break;
			// Passes the value from before the toggle, so the first tap (arrow right) hides the
			// index and stores false for the channel. The search box then loses focus and the
			// keyboard is hidden.
			case R.id.toppart_search_flexible: {
				if (isSearchFlexibleRigth) {// 右边的箭头
					setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
					hideLayoutIndex();
					controlTopPartSearchFlexible(isSearchFlexibleRigth);
				} else {
					setToppartSearchFlexible(R.drawable.channel_arrow_bg);
					showLayoutIndex();
					controlTopPartSearchFlexible(isSearchFlexibleRigth);
				}
				isSearchFlexibleRigth = isSearchFlexibleRigth ? false : true;

				mSearchBox.clearFocus();
				mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
				if (mSearchBox.getText() != null) {
					if ("".equals(mSearchBox.getText().toString().trim())) {
						mSearchBox.setHint("请输入影片名");
					}
					if (mSearchBox.getText() != null) {
						mSearchBox.setHint("请输入影片名");
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// 判断键盘是否激活
					if (imm.isActive()) {
						View view = getCurrentFocus();
						if (view != null) {
							// 隐藏软键盘
							imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
			}
				break;
			// A tap on an empty box opens the suggestions only once keywords exist.
			case R.id.main_toppart_searchbox: {
				if (mSearchBox != null && mSearchBox.getText() != null) {
					if (Utils.isEmpty(mSearchBox.getText().toString())) {
						if (tips != null && tips.length > 0) {
							showSearchBoxDropDown();
						}
					}
				}
			}
				break;
			case R.id.main_start_search: {
				startSearch();
			}
				break;
			// Clears the box and the shared text, takes focus and shows the keyboard. The toggle
			// is reset so the next tap on the box can open the suggestions.
			case R.id.main_imageview_searchDelete: {
				if (mSearchBox != null) {
					mSearchBox.setText("");
					mSearchBox.setHint("请输入影片名");
					mSearchBox.setFocusable(true);
					mSearchBox.setFocusableInTouchMode(true);
					mSearchBox.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.showSoftInput(mSearchBox, 0);
					}
					msearchText = "";
					searchBoxFlag = false;
					mSearchBox.dismissDropDown();
				}
			}
				break;
			// Leaves confirm mode without deleting: the total and the clear button come back and
			// the rows show their buttons again.
			case R.id.btn_cancel: { // 取消按钮
				mPlayHistoryTotalRecord.setVisibility(View.VISIBLE);
				mPlayHistoryCancelButton.setVisibility(View.INVISIBLE);
				mPlayHistoryConfirmButton.setVisibility(View.INVISIBLE);
				mPlayHistoryClearTipText.setVisibility(View.INVISIBLE);
				mPlayHistoryClearHistoryButton.setVisibility(View.VISIBLE);
				mPlayHistoryEditStatus = false;
				mPlayHistoryAdapter.setStatus(mPlayHistoryEditStatus);
				mPlayHistoryAdapter.notifyDataSetChanged();
			}
				break;
			// Deletes every stored record and empties the in-memory list. The adapter then shows
			// nothing and the clear button turns grey.
			case R.id.btn_confirm: { // 是的按钮
				mPlayHistoryTotalRecord.setVisibility(View.VISIBLE);
				mPlayHistoryCancelButton.setVisibility(View.INVISIBLE);
				mPlayHistoryConfirmButton.setVisibility(View.INVISIBLE);
				mPlayHistoryClearTipText.setVisibility(View.INVISIBLE);
				mPlayHistoryClearHistoryButton.setVisibility(View.VISIBLE);
				// 清空数据库并刷新列表
				mPlayHistoryClearHistoryButton.setBackgroundResource(R.drawable.playhistory_btn_gray);
				mPlayHistoryTotalRecord.setText("共" + 0 + "条记录");
				mPlayHistoryDao.deleteAllData();
				mPlayHistoryList.clear();
				mPlayHistoryAdapter.notifyDataSetChanged();
			}
				break;
			// Enters confirm mode only when there are records; with an empty list the tap does
			// nothing.
			case R.id.btn_clear_history: { // 清除历史按钮
				if (mPlayHistoryList.size() > 0) {
					mPlayHistoryEditStatus = true;
					mPlayHistoryTotalRecord.setVisibility(View.INVISIBLE);
					mPlayHistoryCancelButton.setVisibility(View.VISIBLE);
					mPlayHistoryConfirmButton.setVisibility(View.VISIBLE);
					mPlayHistoryClearTipText.setVisibility(View.VISIBLE);
					mPlayHistoryClearHistoryButton.setVisibility(View.INVISIBLE);
					mPlayHistoryAdapter.setStatus(mPlayHistoryEditStatus);
					mPlayHistoryAdapter.notifyDataSetChanged();
				}
			}
				break;
			
			// Opens the history popup, first dropping search focus and the keyboard.
			case R.id.toppart_history:{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mSearchBox.clearFocus();
				mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
				if (mSearchBox.getText() != null) {
					if ("".equals(mSearchBox.getText().toString().trim())) {
						mSearchBox.setHint("请输入影片名");
					}
					if (mSearchBox.getText() != null) {
						mSearchBox.setHint("请输入影片名");
					}
				}
				
				if (imm != null) {
					// 判断键盘是否激活
					if (imm.isActive()) {
						View view = getCurrentFocus();
						if (view != null) {
							if (v != null && view != null) {
								// 隐藏软键盘
								imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
				}
				mPlayHistoryTotalRecord.setVisibility(View.VISIBLE);
				mPlayHistoryCancelButton.setVisibility(View.INVISIBLE);
				mPlayHistoryConfirmButton.setVisibility(View.INVISIBLE);
				mPlayHistoryClearTipText.setVisibility(View.INVISIBLE);
				mPlayHistoryClearHistoryButton.setVisibility(View.VISIBLE);
				// 从数据库中读取数据
				if (mPlayHistoryList.size() >= 25) {
					mPlayHistoryDao.autoDelete(25);
				}
				mPlayHistoryList = mPlayHistoryDao.findByOrder("desc");
				if(mPlayHistoryList.size() == 0){
					mPlayHistoryClearHistoryButton.setBackgroundResource(R.drawable.playhistory_btn_gray);
				}else{
					mPlayHistoryClearHistoryButton.setBackgroundResource(R.drawable.playhistory_btn);
				}
				mPlayHistoryEditStatus = false;
				mPlayHistoryAdapter.setStatus(mPlayHistoryEditStatus);
				// The horizontal offset pulls the popup left under the icon: -210 px for widths
				// 800 and 854, -238 px for 1024, and -260 px otherwise, in step with the sizes in
				// initPlayHistoryPopWindow.
				switch (Utils.getWidthPixels(BaseActivity.this)) {
					case 800:
						mPlayHistoryPopWindow.showAsDropDown(v, -210, 0);
						break;
					case 854:
						mPlayHistoryPopWindow.showAsDropDown(v, -210, 0);
						break;
					case 1024:
						mPlayHistoryPopWindow.showAsDropDown(v, -238, 0);
						break;
					case 1280:
						mPlayHistoryPopWindow.showAsDropDown(v, -260, 0);
						break;
					default:
						mPlayHistoryPopWindow.showAsDropDown(v, -260, 0);
						break;
				}
				// The total comes from a separate DAO count, not from the list size.
				mPlayHistoryTotalRecord.setText("共" + mPlayHistoryDao.findTota() + "条记录");
				mPlayHistoryAdapter.notifyDataSetChanged();
				mPlayHistoryListView.setSelection(0);
			}
			
			break;
			default:
				break;
			}
		}
	};

	/**
	 * Created during construction on the main thread, so results posted by updateRunnable are
	 * handled on the UI thread. A completed download passes the MD5 check before the package
	 * installer is launched and every screen finished. A mismatch is re-posted as DOWNLOAD_FAIL.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 下载完毕
				// 验证文件md5
				if (checkFileMD5()) {
					if (prDialog != null) {
						prDialog.dismiss();
					}
					Uri uri = Uri.fromFile(updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// NEW_TASK lets the installer start as its own task, since every screen here
					// is finished right after.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseActivity.this.startActivity(intent);
					ActivityHolder.getInstance().finishAllActivity();
					Utils.isLogined = true;
					if (BaseActivity.this.isFinishing() == false) {
						BaseActivity.this.finish();
					}
				} else {
					// Sends the failure to this same handler, so a failed MD5 check shows the same
					// failure dialog.
					sendEmptyMessage(DOWNLOAD_FAIL);
				}
				break;
			case DOWNLOAD_FAIL:// 下载失败
				if (prDialog != null) {
					prDialog.dismiss();
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.this);
				if (builder != null) {
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updataDialog.dismiss();
						}
					});
					builder.setMessage("下载失败了！");
				}
				// The failure dialog is built once and reused. If show throws, the field is
				// cleared so the next failure builds a new one.
				if (updataDialog == null) {
					updataDialog = builder.create();
				}
				if (updataDialog != null) {
					if (!updataDialog.isShowing()) {
						try {
							updataDialog.show();
						} catch (Exception e) {
							updataDialog = null;
							e.printStackTrace();
						}

					}
				}
				break;
			case DOWNLOAD_OK:// 下载成功
				if (checkFileMD5()) {
					Uri uri = Uri.fromFile(updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					BaseActivity.this.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * 验证下载文件md5
		 * @return true下载文件md5与升级信息中一致，false不一致。
		 */
		private boolean checkFileMD5() {
			boolean isEquals = false;
			if (updateFile != null && mUpdate != null) {
				// Compares the file's MD5 with the URL-decoded MD5 from the update info, ignoring
				// case. It returns false when either value, the file or mUpdate is missing, so
				// update info without an MD5 never installs.
				String downloadmd5 = Utils.checkFilemd5(updateFile.toString());
				String xmlMd5 = mUpdate.getMd5();
				if (xmlMd5 != null) {
					xmlMd5 = URLDecoder.decode(xmlMd5);
				}
				if (xmlMd5 != null && downloadmd5 != null) {
					if (downloadmd5.toLowerCase().equals(xmlMd5.toLowerCase())) {
						isEquals = true;
					}
				}
			}
			return isEquals;
		}
	};

	/**
	 * Shows the update prompt that bindData asks for. The suggested update can be declined or
	 * closed with Back. The forced one offers only the update button and has no Back handling of
	 * its own.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FS_DIALOG_SUGGEST_UPDATE: // 建议更新
				// Cleared first so create below always builds a dialog with the current version
				// text.
				mCustomDialog = null;
				CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.this);
				builder.setTitle("提示").setMessage("检测到新版本" + updateInfo + "，建议立即更新！").setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownFileDialog(mUpdate);
						if (mCustomDialog != null) {
							mCustomDialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mCustomDialog != null) {
							mCustomDialog.dismiss();
						}
					}
				});
				if (mCustomDialog == null) {
					mCustomDialog = builder.create();
				}
				if (mCustomDialog != null) {
					mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mCustomDialog != null) {
									mCustomDialog.dismiss();
								}

							}
							return false;
						}
					});
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
					}
				}
				break;
			case FS_DIALOG_FORCE_UPDATE: // 强制更新
				mCustomDialog = null;
				CustomDialog.Builder builderForce = new CustomDialog.Builder(BaseActivity.this);
				builderForce.setTitle("提示").setMessage("检测到新版本" + updateInfo + "，需要更新后才能继续使用!").setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownFileDialog(mUpdate);
						if (mCustomDialog != null) {
							mCustomDialog.dismiss();
						}
					}
				});
				if (mCustomDialog == null) {
					mCustomDialog = builderForce.create();
				}
				if (mCustomDialog != null) {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
					}
				}
				
				break;
			}
		};
	};

	/**
	 * Shows a horizontal progress dialog and starts the download. For a non-forced update, any key
	 * or the cancel button clears isDownloading, and returning false keeps Back's default cancel.
	 * For a forced update every key is consumed, so the dialog cannot be dismissed.
	 * update.getFlag() must not be null.
	 */
	private void showDownFileDialog(Upgrade update) {
		prDialog = new ProgressDialog(this, R.style.updata_waiting);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
		prDialog.setMessage("正在下载安装包，请稍候...");
		if (!update.getFlag().equals("force")) {
			prDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					isDownloading = false;
					return false;
				}
			});
			prDialog.setCanceledOnTouchOutside(false);
			prDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isDownloading = false;
				}
			});
		} else {
			prDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			prDialog.setCanceledOnTouchOutside(false);
		}
		prDialog.show();
		startUpdata(update);
	}

	/**
	 * Error and notice handler held in the static mHandler. DATA_REQUEST_FAILED is passed to
	 * fxHandler, which closes the waiting dialog and returns it as SHOW_REQUEST_ERROR. That then
	 * shows an offline tip or a read-failure dialog. FILE_EMPTY_PROMPT confirms that the cache was
	 * cleared.
	 */
	public class FxHandler extends Handler {
		public static final int DATA_REQUEST_FAILED = 4;

		public static final int SHOW_REQUEST_ERROR = 6;

		public static final int FILE_EMPTY_PROMPT = 7;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			Bundle b = null;
			Message message = null;
			Bundle data = msg.getData();
			switch (msgId) {
			case DATA_REQUEST_FAILED:
				// 转交给fxHandler处理
				if (data != null) {
					String errorMessage = data.getString(Utils.KEY_ERROR_MESSAGE);
					b = new Bundle();
					b.putString(Utils.KEY_ERROR_MESSAGE, errorMessage);
				}
				message = new Message();
				message.what = DATA_REQUEST_FAILED;
				message.setData(b);
				fxHandler.sendMessage(message);
				break;
			case SHOW_REQUEST_ERROR:
				Utils.closeWaitingDialog();
				if (!Utils.isCheckNetAvailable(BaseActivity.this)) {
					Utils.showDialog(" 提示", null, "确定", getString(R.string.net_outage_tip), true);
				} else {
					if (data != null && data.getString(Utils.KEY_ERROR_MESSAGE) != null) {
						Utils.showDialog(" 提示", null, "确定", "读取数据失败", true);
					} else {
						Utils.showDialog(" 提示", null, "确定", "读取数据失败", true);
					}
				}
				break;
			case FILE_EMPTY_PROMPT:
				Utils.closeWaitingDialog();
				Utils.showDialog(null, "确定", null, "已经清除了程序产生的临时图片文件！", false);
				break;
			}
		}
	}

	/**
	 * Starts the log upload service through the last resumed screen, with an explicit component
	 * and action.
	 */
	private void uploadService() {
		Intent uploadIntent = new Intent(mBaseActivity, UploadLogService.class); 
		uploadIntent.setAction("com.obrilor.video.mobile.report.UploadLogService");
		mBaseActivity.startService(uploadIntent);
	}

	/**
	 * Walks the view tree depth first and clears each background's callback. Exceptions are
	 * printed and stop only the current branch.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			try {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				if (view instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the URL, picks the external download directory when external storage is present and
	 * the app's internal files directory otherwise, derives the file name and starts
	 * updateRunnable. If the directory cannot be created, it logs and returns without starting a
	 * download.
	 */
	private void startUpdata(Upgrade upd) {
		if (upd != null) {
			String url = upd.getUrl();
			if (url != null) {
				updateUrl = URLDecoder.decode(url);
			}
			if (updateUrl != null) {
				LogUtil.i("url = " + updateUrl);
				if (Utils.checkSDCard()) {
					if (!Utils.checkFileDirectory()) {
						LogUtil.e("创建funshion文件夹出现异常");
						return;
					}

					updateDir = new File(Utils.SAVE_FILE_PATH_DIRECTORY);
					String fileName = getUrlName();
					updateFile = new File(updateDir.getPath(), fileName);
					LogUtil.e("updateDir = " + updateDir + ", updateFile = " + updateFile);
					new Thread(new updateRunnable()).start();
				} else {
					if (!Utils.checkAppFileDirectory(this)) {
						LogUtil.e("创建dianxing文件夹出现异常");
						return;
					}

					updateDir = new File(Utils.getAppFilesDirByData(this));
					String fileName = getUrlName();
					updateFile = new File(updateDir.getPath(), fileName);
					LogUtil.e("updateDir = " + updateDir + ", updateFile = " + updateFile);
					new Thread(new updateRunnable()).start();
				}
			}
		}
	}

	/**
	 * Uses the URL's last path segment when it ends in .apk. Otherwise, if the whole URL ends in
	 * .apk and contains '&', it takes the text after the last '&'. For example, path /dl with
	 * query id=3&app.apk gives the segment dl, so the result is app.apk. In any other case the
	 * segment is returned unchanged.
	 */
	private String getUrlName() {
		Uri uri = Uri.parse(updateUrl);
		String fileName = uri.getLastPathSegment();
		LogUtil.e("fileName = " + fileName);
		if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".apk")) {
			if (updateUrl.lastIndexOf('&') > -1 && updateUrl.endsWith(".apk")) {
				fileName = updateUrl.substring(updateUrl.lastIndexOf('&') + 1);
			}
			LogUtil.e("DownLoadService = ", fileName);
		}

		return fileName;
	}

	/**
	 * Failure dialog reused by updateHandler across download attempts.
	 */
	private CustomDialog updataDialog = null;

	/**
	 * Choosing a suggestion puts its text into the box first, so startSearch reads the chosen
	 * keyword.
	 */
	private AdapterView.OnItemClickListener mSearchItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startSearch();
		}
	};

	/**
	 * 给列表中每个条目添加点击事件监听器
	 */
	private AdapterView.OnItemClickListener mPlayHistoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row taps play only outside confirm mode, and only when the list has records.
			if (mPlayHistoryEditStatus == false && mPlayHistoryList != null && mPlayHistoryList.size() > 0) {
				mPlayHistoryInfo = mPlayHistoryList.get(position);
				if (mPlayHistoryInfo != null) {
					startPlayByPlayHisory();
				}
			}
		}

	};

	/**
	 * @Description 从历史记录中获取video对象，开始播放
	 */
	private void startPlayByPlayHisory() {
		// With no purl, mpurl or mid it shows an error. Otherwise, if purl names one of the known
		// hosts or a mid exists, the waiting dialog opens and the media details are fetched by mid
		// into mMedia, and bindData continues under GET_MEDIA_HISTORY_BY_SERVER. Other records
		// start nothing here.
		String purl = mPlayHistoryInfo.getPurl();
		if (Utils.isEmpty(purl) && Utils.isEmpty(mPlayHistoryInfo.getMpurl()) && Utils.isEmpty(mPlayHistoryInfo.getMid())) {
			Toast.makeText(this, R.string.player_error_default_text, Toast.LENGTH_LONG).show();
			return;
		} else {
			LogUtil.v(TAG, "mediaURL = " + purl);
			// String concatenation turns a null purl into the text null, so contains never sees
			// null.
			if ((BaseActivity.this.isRemoteAddress("" + purl) || (!Utils.isEmpty(mPlayHistoryInfo.getMid())))) {
				Utils.startWaitingDialog(mBaseActivity);
				String url = ConstantUtils.GET_MEDIA_DATA_URL + mPlayHistoryInfo.getMid();
				LogUtil.v(TAG, "url = " + url);
				new NetWorkTask().execute(BaseActivity.this, Utils.GET_MEDIA_HISTORY_BY_SERVER, fxHandler, mMedia, url);
			}
		}
	}

	private boolean isRemoteAddr(String url) {
		if (url.contains(URL_DOMAIN_JOBSFE) || url.contains(URL_DOMAIN_P) || Utils.isNetworkUri(Uri.parse(url))) {
			return true;
		}
		return false;
	}

	/**
	 * Plain substring test against the two host constants; the scheme and the rest of the URL are
	 * ignored.
	 */
	private boolean isRemoteAddress(String url) {
		if (url.contains(URL_DOMAIN_JOBSFE) || url.contains(URL_DOMAIN_P)) {
			return true;
		}
		return false;
	}

	/**
	 * 播放本地已下载文件或网络地址
	 * @param playurl 播放项url
	 */
	private void playByLocalData(final String playurl) {
		String fileName = playurl.substring(playurl.lastIndexOf('/') + 1);
		File file = new File(DownloadHelper.getDownloadPath(), fileName);
		if (file.exists()) {
			Intent intent = new Intent(this, PlayerAgent.getPlayerClass());
			Bundle b = new Bundle();
			b.putSerializable(StartVideoPlayerUtils.DOWNLOAD_KEY, configPlayData(playurl, mPlayHistoryInfo, true));
			b.putSerializable(StartVideoPlayerUtils.PLAY_HISTORY_KEY, mPlayHistoryInfo);
			intent.putExtras(b);
			startActivity(intent);
		} else {
			if (Utils.isNetworkUri(Uri.parse(playurl))) {
				Intent intent = new Intent(this, PlayerAgent.getPlayerClass());
				Bundle b = new Bundle();
				b.putSerializable(StartVideoPlayerUtils.DOWNLOAD_KEY, configPlayData(playurl, mPlayHistoryInfo, false));
				b.putSerializable(StartVideoPlayerUtils.PLAY_HISTORY_KEY, mPlayHistoryInfo);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.find_not_file, Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 删除对应的播放记录
						mPlayHistoryDao.delete(mPlayHistoryInfo.getMid());
					}
				}).start();
			}
		}
	}

	private PlayData configPlayData(String playurl, PlayHistoryInfo playHistoryInfo, boolean isLocalFile) {
		PlayData playData = new PlayData();
		playData.setUrl(playurl);
		String medianame = playHistoryInfo.getMedianame();
		if (!playHistoryInfo.getMedianame().equals(playHistoryInfo.getTaskname())) {
			medianame = medianame + playHistoryInfo.getTaskname();
		}
		playData.setName(medianame);
		if (playHistoryInfo.getPercent() != null) {
			playData.setWatchablePercent(Double.parseDouble(playHistoryInfo.getPercent()));
		}
		playData.setLocalFiel(isLocalFile);
		playData.setSize(playHistoryInfo.getSize());
		return playData;
	}

	/**
	 * 播放普通影片
	 * @param mediaItem 影片项
	 */
	private void startVideoPlayer(final MediaItem mediaItem) {
		// Closes the waiting and media dialogs first, then refuses an item with neither purl nor
		// mpurl. Successful playback also closes the history popup.
		Utils.closeWaitingDialog();
		mMediaShowUtil.closeMediaDialog();
		if (mediaItem == null) {
			Toast.makeText(mBaseActivity, R.string.player_error_default_text,Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (Utils.isEmpty(mediaItem.getPurl()) && Utils.isEmpty(mediaItem.getMpurl())) {
				Toast.makeText(mBaseActivity, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		StartVideoPlayerUtils.startVideoPlayerByPlayHistory(BaseActivity.this, mMedia, mPlayHistoryInfo, mediaItem);
		if (mPlayHistoryPopWindow != null) {
			mPlayHistoryPopWindow.dismiss();
		}
	}

	/**
	 * Receives NetWorkTask results by request id and ignores them once the screen is finishing. It
	 * rebuilds suggestions, maps feedback replies to messages, chooses the update prompt, or picks
	 * the item to play from fetched media details.
	 */
	public void bindData(int requestId, Object obj) {
		if (isFinishing()){
			return;
		}
		if (requestId == Utils.GET_SEARCH_KEY_DATA) { // 搜索关键字
			// For this request obj is a Boolean success flag; a null obj would fail on unboxing.
			boolean isSucceed = (Boolean) obj;
			if (isSucceed) {
				if (SearchKeytHolder.getInstance().getSearchKeyList() != null) {
					tips = new String[SearchKeytHolder.getInstance().getSearchKeyList().size()];
					for (int i = 0; i < SearchKeytHolder.getInstance().getSearchKeyList().size(); i++) {
						tips[i] = SearchKeytHolder.getInstance().getSearchKeyList().get(i).getKey();
					}
					mSearchKeyadapter = new ArrayAdapter<String>(BaseActivity.this, R.layout.item_search_autocomplete, tips);
					mSearchBox.setAdapter(mSearchKeyadapter);
					mSearchKeyadapter.notifyDataSetChanged();
				}
			}
		} else if (requestId == Utils.FEEDBACK_UPLOAD_INFOMATION) { // 提交反馈
			Utils.closeWaitingDialog();
			if (obj != null) {
				String msg = (String) obj;
				// Known server codes become user messages and keep the feedback dialog open. Any
				// other reply is taken as success: the dialog is hidden and the reply text is
				// shown as is.
				if ("empty type".equals(msg)) {
					msg = "问题类型不能为空！";
				} else if ("empty askDescription".equals(msg)) {
					msg = "问题描述不能为空！";
				} else if ("invalid email".equals(msg)) {
					msg = "无效的邮箱，请重新输入！";
				} else if ("invalid QQ".equals(msg)) {
					msg = "无效的QQ，请重新输入！";
				} else if ("invalid phone".equals(msg)) {
					msg = "无效的手机号，请重新输入！";
				} else if ("invalid type".equals(msg)) {
					msg = "无效的问题类型，请重新输入！";
				} else if ("empty contact-value".equals(msg)) {
					msg = "邮箱地址为空，请重新输入！";
				} else if ("empty askDescription".equals(msg)) {
					msg = "问题描述为空，请重新输入！";
				} else if ("empty contact-value".equals(msg)) {
					msg = "联系人为空，请重新输入！";
				} else {
					if (mFeedbackDialog != null) {
						mFeedbackDialog.hideFeedbackDialog();
					}
				}
				Utils.showDialog(null, "确定", null, msg, false);
			} else {
				Utils.showDialog(null, "确定", null, "提交失败,请重试!", false);
			}
		} else if (requestId == Utils.START_APP_TAG_LOGINCONFIGURATION) { // 检查更新
			boolean isExecuteSuccessful = (Boolean) obj;
			if (isExecuteSuccessful) {
				if (mUpdate != null) {
					// prompt opens the optional update dialog and force the mandatory one; any
					// other flag means no update. In every case message 2 then closes the waiting
					// dialog.
					if ("prompt".equals(mUpdate.getFlag())) {
						// 代表有版本更新，且非强制更新
						updateInfo = mUpdate.getVersion();
						LogUtil.e("有更新，但非强制更新");
						handler.sendEmptyMessage(FS_DIALOG_SUGGEST_UPDATE);
					} else if ("force".equals(mUpdate.getFlag())) {
						// 代表有版本更新
						updateInfo = mUpdate.getVersion();
						LogUtil.e("有更新，强制更新");
						handler.sendEmptyMessage(FS_DIALOG_FORCE_UPDATE);
					} else {
						Utils.showDialog(null, "确定", null, "您已安装最新版本，不需要更新。", false);
					}
				}
				fxHandler.sendEmptyMessage(2);
			} else {
				fxHandler.sendEmptyMessage(2);
				Utils.showDialog(null, "确定", null, "您已安装最新版本，不需要更新。", false);
			}
		} else if (requestId == Utils.GET_MEDIA_HISTORY_BY_SERVER) { // 获取影片数据
			boolean requestFinish = (Boolean) obj;
			if (requestFinish && mMedia != null && mPlayHistoryInfo != null) {
				if (Utils.isCheckNetAvailable(mBaseActivity)) {
					// A movie plays the first gylang item; an empty list passes null, which
					// startVideoPlayer reports as an error.
					if ("movie".equals(mMedia.getMtype())) {
						ArrayList<MediaItem> list = mMedia.getGylang();
						if (list != null) {
							startVideoPlayer(list.isEmpty() ? null : list.get(0));
						}
					} else {
						// 未指定语言时默认从gylang获取
						String language = mPlayHistoryInfo.getLanguage();
						// Episode position saved with the record, used as an index into the chosen
						// language list.
						int playIndex = mPlayHistoryInfo.getMovie_position();
						MediaItem mediaItem = null;
						ArrayList<MediaItem> gylangList = null;
						ArrayList<MediaItem> yslangList = null;
						ArrayList<MediaItem> yylangList = null;
						if ("gylang".equals(language)) {
							gylangList = mMedia.getGylang();
							if (gylangList != null) {
								mediaItem = gylangList.get(playIndex);
							}
						} else if ("yslang".equals(language)) {
							yslangList = mMedia.getYslang();
							if (yslangList != null) {
								mediaItem = yslangList.get(playIndex);
							}
						} else if ("yylang".equals(language)) {
							yylangList = mMedia.getYylang();
							if (yylangList != null) {
								mediaItem = yylangList.get(playIndex);
							}
						} else {
							// With no recorded language it tries gylang, then yslang, then yylang,
							// taking the first list long enough. For example, index 5 with gylang
							// size 3 and yslang size 8 plays yslang.get(5).
							gylangList = mMedia.getGylang();
							if (gylangList != null && gylangList.size() > playIndex) {
								mediaItem = gylangList.get(playIndex);
							} else {
								yslangList = mMedia.getYslang();
								if (yslangList != null && yslangList.size() > playIndex) {
									mediaItem = yslangList.get(playIndex);
								} else {
									yylangList = mMedia.getYylang();
									if (yylangList != null && yylangList.size() > playIndex) {
										mediaItem = yylangList.get(playIndex);
									}
								}
							}
						}
						startVideoPlayer(mediaItem);
					}
				} else {
					Toast.makeText(this, R.string.net_message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Adapter for the history list. It reads the outer mPlayHistoryList directly, and status is
	 * the confirm-mode flag that hides the per-row buttons.
	 */
	private class PlayHistoryAdapter extends BaseAdapter {

		private Context context;

		private boolean status;

		public PlayHistoryAdapter(Context c, boolean status) {
			this.context = c;
			this.status = status;
		}

		public int getCount() {
			if (mPlayHistoryList == null || (mPlayHistoryList != null && mPlayHistoryList.size() <= 0)) {
				return 0;
			}
			return mPlayHistoryList.size();
		}

		public Object getItem(int position) {
			return mPlayHistoryList != null ? mPlayHistoryList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder stored as the tag. Outside confirm mode the
		 * per-row button starts playback of its row through startPlayByPlayHisory.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holdView;
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playhistory_list_item, null);
				holdView = new ViewHolder();
				holdView.tvName = (TextView) convertView.findViewById(R.id.lblVideoName);
				holdView.tvTime = (TextView) convertView.findViewById(R.id.lblHistoryDate);
				holdView.btnDel = (Button) convertView.findViewById(R.id.btnDelete);
				convertView.setTag(holdView);
				convertView.setBackgroundResource(R.drawable.playhistory_item_selector);
			} else {
				holdView = (ViewHolder) convertView.getTag();
			}
			if (mPlayHistoryList != null && mPlayHistoryList.size() > 0) {
				// Writes the shared field for each row bound, which is why click handlers reload
				// it by position.
				mPlayHistoryInfo = mPlayHistoryList.get(position);
				if (mPlayHistoryInfo != null) {
					setPlayTime(mPlayHistoryInfo, holdView); 
				}
				if (status == true) {
					holdView.btnDel.setVisibility(View.INVISIBLE);
				} else {
					holdView.btnDel.setVisibility(View.VISIBLE);
					View.OnClickListener del=new View.OnClickListener(){ 
						@Override
						public void onClick(View clickedView) {
							mPlayHistoryInfo = mPlayHistoryList.get(position);
							if (mPlayHistoryInfo != null) {
								startPlayByPlayHisory();
							}
						}
					};
					holdView.btnDel.setOnClickListener(del);
				}
			}
			return convertView;
		}

		/**
		 * tv and cartoon records show the name and the task name separated by a space, variety
		 * records join them directly, and others show only the name. Elapsed time is formatted as
		 * the matching field of a duration counted from the epoch in GMT. For example, 150000 ms
		 * gives minute 2, shown as 2 minutes ago, and 7200000 ms gives hour 2. Records a day or
		 * older show their own month, day and time in the default zone.
		 */
		private void setPlayTime(PlayHistoryInfo playhistory, ViewHolder hView) {

			if ("tv".equals(playhistory.getMediatype()) || "cartoon".equals(playhistory.getMediatype())) {
				if (playhistory.getTaskname() != null) {
					hView.tvName.setText(playhistory.getMedianame() + " " + playhistory.getTaskname());
				} else {
					hView.tvName.setText(playhistory.getMedianame());
				}
			} else if ("variety".equals(playhistory.getMediatype())) {
				hView.tvName.setText(playhistory.getMedianame() + playhistory.getTaskname());
			} else {
				hView.tvName.setText(playhistory.getMedianame());
			}
			Long playedtime = System.currentTimeMillis() - playhistory.getPlayedtime();
			if (playedtime < 1000l * 60) {
				DateFormat df = new SimpleDateFormat("s");
				hView.tvTime.setText(df.format(playedtime) + "秒前");
			} else if (playedtime < 1000l * 60 * 60) {
				DateFormat df = new SimpleDateFormat("m");
				df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				hView.tvTime.setText(df.format(playedtime) + "分钟前");
			} else if (playedtime < 1000l * 60 * 60 * 24) {
				DateFormat df = new SimpleDateFormat("H");
				df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				hView.tvTime.setText(df.format(playedtime) + "小时前");
			} else {
				DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				hView.tvTime.setText(df.format(playhistory.getPlayedtime()));
			}
		}

		/**
		 * Callers must follow this with notifyDataSetChanged for the rows to redraw.
		 */
		public void setStatus(boolean status) {
			this.status = status;
		}

		/**
		 * Caches the three row views so getView avoids repeated lookups on recycled rows.
		 */
		private class ViewHolder {
			TextView tvName;
			TextView tvTime;
			Button btnDel;
		}
	}

}
