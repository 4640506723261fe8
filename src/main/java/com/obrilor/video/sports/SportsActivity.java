/*
 * Shows sports videos in a paged grid under rows of filter options that come from a server index.
 * onResume asks for the index. Each network result comes back through bindData with its task type.
 * When the index arrives, it sets sort and content, starts the page-1 request and builds one
 * option grid per section. Picking an option replaces that section's key in indexKeyList and
 * reloads from page 1. Stopping the scroll at the bottom asks for the next page. Message 3 goes to
 * fxHandler before each request, and message 2 goes once both the index and a page have loaded.
 */
package com.obrilor.video.sports;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.IBindData;
import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.domain.DRdata;
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.MainIndex;
import com.obrilor.video.domain.MainIndexContent;
import com.obrilor.video.domain.MainIndexItem;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.entertainment.EntertainmentGridAdapter;
import com.obrilor.video.featured.MyGridView;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.movie.MainIndexAdapter;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Receives network results through IBindData.bindData and watches grid scrolling to load further
 * pages.
 */
public class SportsActivity extends BaseActivity implements IBindData,
		AbsListView.OnScrollListener {
	private static final String TAG = "SportsActivity";
	
	private GridView mMovieGridView;
	/**
	 * The list each content request is handed and fills. A new list replaces it on every page-1
	 * request, while page 2 and later add to the current one.
	 */
	private ArrayList<IPageList> mVideoItems;
	private String videoName;

	/**
	 * Filled by each content request; its page count is what stops onScrollStateChanged from
	 * asking for more pages.
	 */
	private HasNum hasNum;

	private Media mMedia;
	private EntertainmentGridAdapter mMovieGridAdapter;

	private ArrayList<MainIndexItem> maiIndexItemList;
	private ArrayList<MainIndexContent> content;
	/**
	 * Created empty in iniIndexView and filled by the index request started in onResume; bindData
	 * reads sort and content from it.
	 */
	private MainIndex mIndex;

	/**
	 * Stays false until an index result is handled, so each onResume until then sends another
	 * index request.
	 */
	private boolean isLoaded_Index = false;
	/**
	 * Set on a successful page-1 load and cleared when a filter option is picked;
	 * firstStartRequest only runs while it is false.
	 */
	private boolean isLoaded_Content = false;

	private String type = "sport";
	private String pagesize = "40";
	private LinearLayout mDataNull = null;
	/**
	 * The last page requested for the current filter; it goes up before each scroll request and
	 * back down when that request fails.
	 */
	private int page = 1;
	private boolean isLoaded_Page = true; // 滚动请求的下一页是否已经返回
	/**
	 * The list URL without its page parameter, so that scroll requests can add "&page=" + page to
	 * it.
	 */
	private String mContentUrl = "";
	/**
	 * Target of the request for an item that has only an mpurl; read in bindData under
	 * GET_DR_DATA_ERROR_DATA.
	 */
	private DRdata drData;

	private LinearLayout indexGridViewLayout = null;
	// 滚动加载数据的变量
	private int lastItem = 0;
	private int pageNum = 1;
	// 筛选条件的筛选的内容的分类名称
	private ArrayList<String> indexKeyList;
	/**
	 * The query parameter names, one per index section, kept in the same order as content and
	 * indexKeyList.
	 */
	private String[] sort;

	@Override
	protected View getIndexView() {
		return mLayoutInflater.inflate(R.layout.main_movie_index, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		changeButtonSportsImage(R.drawable.main_button_bg_press,
				R.drawable.button_sport_press, -1);
		
		setToppartTitleText(getString(R.string.navi_text_sports));

		// initLoading must run before the first onResume, because it creates indexKeyList, the
		// grid adapter and hasNum, which later requests and callbacks use.
		ActivityHolder.getInstance().addActivity(this);
		initLoading(); 
		iniIndexView();
		isLoaded_Index = false;
		isLoaded_Content = false;
	}

	@Override
	protected View setCenterView() {
		return mLayoutInflater.inflate(R.layout.main_animation_activity, null);
	}

	/**
	 * Builds the base filter panel, then shows or hides it from the saved "animation" flag, which
	 * defaults to true when it has never been saved. It also creates mIndex before onResume passes
	 * it to the index request.
	 */
	private void iniIndexView() {
		iniMainIndexView();
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"indexBackBtnFlag", Context.MODE_PRIVATE);
		boolean flag = mSharedPreferences.getBoolean("animation", true);
		if (flag == false) {
			setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
			hideLayoutIndex();
			// The panel starts hidden here, so the toggle state is flipped to match it.
			isSearchFlexibleRigth = !isSearchFlexibleRigth;
		} else {
			setToppartSearchFlexible(R.drawable.channel_arrow_bg);
			showLayoutIndex();
		}
		mIndex = new MainIndex();
	}

	private void initLoading() {
		indexKeyList = new ArrayList<String>();
		indexGridViewLayout = (LinearLayout) this
				.findViewById(R.id.addviewlayout);
		mMovieGridView = (GridView) this.findViewById(R.id.movie_gridview);
		mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mDataNull = (LinearLayout) this.findViewById(R.id.data_is_null);

		mMedia = new Media();

		/** 每项的选项 */
		mMovieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Reacts only to items of class Item exactly. A purl is played at once. If there is
			// only an mpurl, the play data is fetched into drData and playback continues in
			// bindData. With neither, the user sees an error toast.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Adapter mAdapter = parent.getAdapter();
				Object obj = mAdapter.getItem(position);
				if (obj != null && obj.getClass().equals(new Item().getClass())) {

					videoName = ((Item) obj).getName();
					((Item) obj).getMid();
					String url = ((Item) obj).getPurl();
					Log.v(TAG, "播放地址为" + url);
					if (Utils.isEmpty(url)) {
						if (!Utils.isEmpty(((Item) obj).getMpurl())) {
							fxHandler.sendEmptyMessage(3);
							drData = new DRdata();
							new NetWorkTask().execute(SportsActivity.this,
									Utils.GET_DR_DATA_ERROR_DATA,
									((Item) obj).getMpurl(), drData);

						}
						else {
				            Toast.makeText(SportsActivity.this, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						PlayData pData = new PlayData();
						pData.setUrl(url);
						pData.setName(videoName);
						StartVideoPlayerUtils.startVideoPlayerByPlayData(SportsActivity.this, pData);
					}
				}
			}
		});
		hasNum = new HasNum();
		mMovieGridView.setOnScrollListener(this);
		mVideoItems = new ArrayList<IPageList>();
		LogUtil.e(TAG, "onCreate===");
		mMovieGridAdapter = new EntertainmentGridAdapter(this, mVideoItems);
		mMovieGridView.setAdapter(mMovieGridAdapter);
		// Touches on the grid go through the shared focus listener, which is given the search box
		// and its layout.
		mMovieGridView.setOnTouchListener(Utils.focusOnTouchListener(this,
				mSearchBox, mSearchBarRelaLayout));
	}

	/**
	 * Until an index result has been handled, each resume sends a new index request. After that, a
	 * resume only retries page 1 if it has not loaded yet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String mMediaIndexDataUrl = ConstantUtils.GET_MEDIA_INDEX_DATA_URL_ENTERTAINMENT
				+ "sport";

		if (!isLoaded_Index) {
			fxHandler.sendEmptyMessage(3);
			new NetWorkTask().execute(this,
					Utils.GET_MAIN_INDEX_ITEM_DATA, fxHandler,
					mIndex, mMediaIndexDataUrl);
		}
		// An index without filter rows leaves sort and content null.
		if (isLoaded_Index && sort != null && content != null) {
			firstStartRequest();
		}
	}

	// 首次将默认的筛选条件拼接成字符串来请求列表页的数据方法
	private void firstStartRequest() {
		if (!isLoaded_Content) {
			fxHandler.sendEmptyMessage(3);
			String sortables = "";
			// Walks sort, not content, and reads content.get(i) for each entry. content must have
			// at least sort.length sections. Sections with no items add neither a parameter nor a
			// key. The first keys are taken only once; a later call (a resume while page 1 is still
			// loading or has failed) asks again with the keys chosen so far.
			boolean firstKeys = indexKeyList.isEmpty();
			for (int i = 0; firstKeys && i < sort.length; i++) {
				ArrayList<MainIndexItem> maiIndexItem = content.get(i)
						.getMainIndexItemList();
				if (maiIndexItem.size() > 0) {
					MainIndexItem mItem = maiIndexItem.get(0);
					if (mItem != null) {
						// With sort {"a","b"} and first keys "x","y", this builds "&a=x&b=y". The
						// URL then becomes the base + "sport&a=x&b=y&pagesize=40" (keys
						// URL-encoded), and "&page=1" is added per request.
						sortables += "&" + sort[i] + "=" + mItem.getKey();
						indexKeyList.add(mItem.getKey());
					}
				}
			}
			page = 1;
			// A list of its own, so a page 1 still on its way cannot add to this one.
			mVideoItems = new ArrayList<IPageList>();
			Log.v(TAG, "首次请求动漫列表页的字符串" + sortables);
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL_ENTERTAINMENT
					+ type + requesDataEncoder() + "&pagesize=" + pagesize;
			Log.v(TAG, "首次请求拼接好的列表页请求字符串" + mContentUrl + "&page=" + page);
			new NetWorkTask().execute(this,
					Utils.MOVIE_GET_CONTENT_DATA, fxHandler,
					mVideoItems, hasNum, mContentUrl + "&page=" + page);
		}
	}

	// 条件筛选点击事件与列表的筛选条件的内容的加载基本一致
	private class indexGridListener implements AdapterView.OnItemClickListener {
		/**
		 * How many options the section's grid holds; the click handler resets the look of each of
		 * the other options.
		 */
		int itemCount;

		public indexGridListener(int count) {
			itemCount = count;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Each option grid's view id was set to its section index when it was built, so
				// the id says which entry of indexKeyList to replace. Any exception is printed and
				// the reload below still runs with the keys left unchanged.
				int childIndex = parent.getId();
				String key = ((MainIndexItem) parent
						.getItemAtPosition(position)).getKey();
				Log.v(TAG, "用户选择了第" + childIndex + "个筛选条件的" + key + "项");
				indexKeyList.set(childIndex, key);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Button tv = (Button) view;
			tv.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.main_index_btn_bg);
			for (int i = 0; i < itemCount; i++) {
				if (i != position) {
					Button tmp = (Button) parent.getChildAt(i);
					tmp.setBackgroundResource(0);
					tmp.setTextColor(getResources()
							.getColor(R.color.indexcolor));
				}
			}
			// The content flag is cleared, so message 3 is always sent here and a later onResume
			// would run firstStartRequest again.
			isLoaded_Content = false;
			if (!isLoaded_Content) {
				fxHandler.sendEmptyMessage(3);
			}

			page = 1;
			// The old list and adapter are dropped, so the grid shows nothing from the previous
			// filter while the new page 1 loads.
			mVideoItems = new ArrayList<IPageList>();
			if (mDataNull != null) {
				mDataNull.setVisibility(View.GONE);
			}
			mMovieGridAdapter = new EntertainmentGridAdapter(
					SportsActivity.this, mVideoItems);
			mMovieGridView.setAdapter(mMovieGridAdapter);

			String requestData = requesDataEncoder();
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL_ENTERTAINMENT
					+ type + requestData + "&pagesize=" + pagesize;
			Log.v(TAG, "详细请求地址" + mContentUrl + "&page=" + page);
			new NetWorkTask().execute(SportsActivity.this,
					Utils.MOVIE_GET_CONTENT_DATA, fxHandler,
					mVideoItems, hasNum, mContentUrl + "&page=" + page);

		}
	}

	/**
	 * Drops every result once the activity is finishing. For the index, content and media tasks,
	 * data is a Boolean success flag; for the play-list task it is a MediaItem.
	 */
	@Override
	public void bindData(int taskType, Object data) {
		if (!isFinishing()) {
			super.bindData(taskType, data);
			switch (taskType) {
			/** 该方法调用成功后再加入视图显示筛选条件 */
			case Utils.GET_MAIN_INDEX_ITEM_DATA:
				boolean isLoadIndex = (Boolean) data;
				// Only the first index to arrive is used; a resume before it came asked again.
				if (isLoadIndex && !isLoaded_Index) {
					if (mIndex != null) {
						sort = mIndex.getSort();
						content = mIndex.getMainIndexContent();
						// If the index has no sort or content, no filter rows are built and no
						// list is requested, yet the index still counts as loaded below.
						if (sort != null && content != null) {
							firstStartRequest();
							// For each section this adds a title, a three-column option grid and
							// spacers around a divider, in that order, to the filter panel.
							for (int i = 0; i < content.size(); i++) {
								maiIndexItemList = content.get(i)
										.getMainIndexItemList();
								String httpIndexName = content.get(i)
										.getTypeTitle();

								TextView typeTitle = new TextView(
										mBaseActivity);
								typeTitle.setTextSize(14);
								typeTitle
										.setTextColor(getBaseContext()
												.getResources()
												.getColorStateList(
														R.color.indexcolor));
								typeTitle.setText(httpIndexName);
								typeTitle.setClickable(false);

								MyGridView indexList = new MyGridView(
										mBaseActivity);
								indexList.setNumColumns(3);
								// This id ties the grid to its section index in sort and
								// indexKeyList; indexGridListener reads it back on each click.
								indexList.setId(i);
								indexList.setSelector(new ColorDrawable(Color.TRANSPARENT));
								indexList.setVerticalSpacing(5);
								indexList.setHorizontalSpacing(0);
								indexList.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
								indexList.setGravity(android.view.Gravity.LEFT);
								MainIndexAdapter mIndexAdapter = new MainIndexAdapter(
										mBaseActivity, maiIndexItemList);
								indexList.setAdapter(mIndexAdapter);
								indexList
										.setOnItemClickListener(new indexGridListener(
												maiIndexItemList.size()));
								indexList.setOnTouchListener(Utils
										.focusOnTouchListener(SportsActivity.this,
												mSearchBox, mSearchBarRelaLayout));

								// Three transparent 5-pixel spacers and one 3-pixel colored
								// divider separate each section from the next.
								ImageView view = new ImageView(mBaseActivity);
								LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 5);
								view.setLayoutParams(lParams);
								view.setBackgroundColor(Color
										.parseColor("#00000000"));
								ImageView view2 = new ImageView(mBaseActivity);
								LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 5);
								view2.setLayoutParams(lParams2);
								view2.setBackgroundColor(Color
										.parseColor("#00000000"));
								ImageView view3 = new ImageView(mBaseActivity);
								LinearLayout.LayoutParams lParams0 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 5);
								view3.setLayoutParams(lParams0);
								view3.setBackgroundColor(Color
										.parseColor("#00000000"));

								ImageView line = new ImageView(mBaseActivity);
								line.setBackgroundColor(Color
										.parseColor("#DBC6A7"));
								LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 3);
								line.setLayoutParams(lParams1);

								if (indexGridViewLayout != null) {
									indexGridViewLayout.addView(typeTitle);
									indexGridViewLayout.addView(view);
									indexGridViewLayout.addView(indexList);
									indexGridViewLayout.addView(view2);
									indexGridViewLayout.addView(line);
									indexGridViewLayout.addView(view3);
								}
							}
						}
					}
					isLoaded_Index = true;
					// Page 1 is requested before this point but comes back later, so usually it is
					// the content branch that finds both flags set and sends message 2.
					if (isLoaded_Index && isLoaded_Content) {
						fxHandler.sendEmptyMessage(2);
					}
				}
				break;
			case Utils.MOVIE_GET_CONTENT_DATA:
				// Set on failure as well as on success, so that a failed page does not block
				// further scroll requests.
				isLoaded_Page = true;
				if ((Boolean) data) {
					if (mVideoItems != null) {
						if (mMovieGridAdapter == null) {
							LogUtil.i(TAG, "初始化mMovieGridAdapter---------");
							mMovieGridAdapter = new EntertainmentGridAdapter(
									this, mVideoItems);
							mMovieGridView.setAdapter(mMovieGridAdapter);
						} else {
							LogUtil.i(TAG, "更新mMovieGridAdapter");
							mMovieGridAdapter.setList(mVideoItems);
							mMovieGridAdapter.notifyDataSetChanged();
						}

					} else {
						LogUtil.i(TAG, "mVideoItems == null 电影没有数据加载");
						mMovieGridAdapter = null;
						mVideoItems = new ArrayList<IPageList>();
						mMovieGridAdapter = new EntertainmentGridAdapter(this,
								mVideoItems);
						mMovieGridView.setAdapter(mMovieGridAdapter);
					}
					isLoaded_Content = true;
					if (isLoaded_Index && isLoaded_Content) {
						fxHandler.sendEmptyMessage(2);
					}
				} else {
					if (isLoaded_Index) {
						// Lowering page on failure makes the next scroll ask for the same page
						// again. If page 3 fails, page drops to 2, and the next scroll raises it
						// to 3 again. Page 1 is never lowered.
						if (page > 1) {
							page--;
						}
					}
				}
				// The empty-data view follows the list's size after every content result,
				// including failures that leave the list empty.
				if (mVideoItems != null && mVideoItems.size() > 0) {
					mDataNull.setVisibility(View.GONE);
				} else {
					mDataNull.setVisibility(View.VISIBLE);
				}
				break;
			// On success the fetched media opens in a dialog and the waiting dialog is closed; on
			// failure both are left as they are.
			case Utils.GET_MEDIA_BY_SERVER:
				boolean isLoadMedia = (Boolean) data;
				if (isLoadMedia) {
					if (mMedia != null) {
						if (!isFinishing()) {
							mMediaShowUtil.openMediaDialog(this, mMedia);
						}
					}
					Utils.closeWaitingDialog();
				}
				break;
			// data is the chosen MediaItem. Playback starts from mMedia, and then both the waiting
			// dialog and the media dialog are closed.
			case Utils.GET_PLAY_LIST_DATA:
				if (data != null) {
					mMediaShowUtil.startPlayerFirst(this, mMedia, (MediaItem) data);
					Utils.closeWaitingDialog();
					mMediaShowUtil.closeMediaDialog();
				}
				break;
			case Utils.GET_DR_DATA_ERROR_DATA:
				// Message 2 goes first whatever the result; playback starts only if the fetched
				// playlist has at least one entry, and otherwise a toast is shown.
				fxHandler.sendEmptyMessage(2);
				if (drData != null && drData.getPlaylist() != null && drData.getPlaylist().size() > 0) 
				{
		            StartVideoPlayerUtils.startVideoPlayerByShortVideo(this, videoName, drData);
				} else {
		            Toast.makeText(SportsActivity.this, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	// 将条件筛选的内容赋值到变量里面。并汇合成条件筛选的请求地址
	private String requesDataEncoder() {
		String sortables = "";
		try {
			if (indexKeyList != null) {
				for (int i = 0; i < indexKeyList.size(); i++) {
					String temps = indexKeyList.get(i);
					// Keys are URL-encoded as UTF-8, for the first request too. If encoding
					// throws, the parameters built so far are returned. An empty indexKeyList
					// yields "".
					sortables = sortables + "&" + sort[i] + "="
							+ URLEncoder.encode(temps, "UTF-8");
				}
				Log.v(TAG, "请求参数字符串为" + sortables);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortables;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The position just after the last visible item. With first 36 and 4 visible, lastItem is
		// 40, which equals the count of a 40-item grid and so marks the bottom.
		lastItem = firstVisibleItem + visibleItemCount;
		LogUtil.i(TAG, "lastItem:" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page request fires only when the grid is at its last item, scrolling has stopped and
		// the previous page has returned.
		if (lastItem == mMovieGridAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoaded_Page) {
			// Stops paging once page has reached the page count in hasNum. page is incremented
			// before the request, so the URL carries the new page. No other page is asked for
			// until this one has come.
			if (hasNum.getPagenum().intValue() != page) {
				fxHandler.sendEmptyMessage(3);
				page++;
				isLoaded_Page = false;
				new NetWorkTask().execute(SportsActivity.this,
						Utils.MOVIE_GET_CONTENT_DATA, fxHandler,
						mVideoItems, hasNum, mContentUrl + "&page=" + page);
				Log.v(TAG, "动漫页滚动请求的详细地址" + mContentUrl + "&page=" + page);
				// Refreshes the grid with the current list while the new page is still on its way.
				mMovieGridAdapter.notifyDataSetChanged();
			} else {
				Utils.showToast(this, "没有数据了", Toast.LENGTH_SHORT);
			}
			LogUtil.i(TAG, "onScrollStateChanged-lastItem:" + lastItem);
		}
	}
}
