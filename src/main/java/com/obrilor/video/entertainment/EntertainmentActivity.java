/*
 * Shows a grid of entertainment videos filtered by server-supplied index groups. onResume asks for
 * the index into mIndex until one has been used; bindData then builds one row of filter buttons
 * per group and calls firstStartRequest, which loads page 1 with the first key of each group.
 * Scrolling to the end of the grid loads the next page, a filter click rebuilds the query from
 * indexKeyList and starts again at page 1, and every content result comes back through bindData as
 * MOVIE_GET_CONTENT_DATA. The flags isLoaded_Index, isLoaded_Content and isLoaded_Page, together
 * with page and mVideoItems, carry the loading state between these paths. Tapping a video plays
 * its purl directly or first fetches its mpurl data into drData.
 */
package com.obrilor.video.entertainment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

// 娱乐
public class EntertainmentActivity extends BaseActivity implements IBindData, OnScrollListener {

	private static final String TAG = "EntertainmentActivity";

	private GridView mMovieGridView;

	private EntertainmentGridAdapter mMovieGridAdapter;

	// 页数信息
	private HasNum hasNum;

	// 视频列表数据
	private ArrayList<IPageList> mVideoItems;

	// 用于保存片源媒体信息的对象
	private Media mMedia;

	/**
	 * 1-based page last asked for; compared with the page count in hasNum to decide whether
	 * scrolling can load more.
	 */
	private int page = 1;

	// 标记滚动请求的下一页是否已经返回
	private boolean isLoaded_Page = true;

	// 标记是否已加载过筛选表章数据
	private boolean isLoaded_Index = false;

	// 标记是否已经加载过视频数据
	private boolean isLoaded_Content = false;

	private MainIndex mIndex;

	private ArrayList<MainIndexContent> content;

	private ArrayList<MainIndexItem> maiIndexItemList;

	/**
	 * Chosen key for each filter group, in group order; a group's grid has the group's position as
	 * its id, so a click can replace its slot.
	 */
	private ArrayList<String> indexKeyList;

	/**
	 * Base content query without the page parameter; each request appends "&page=" and the current
	 * page.
	 */
	private String mContentUrl = "";

	/**
	 * Filter parameter names from the index; sort[j] names the value at position j of
	 * indexKeyList.
	 */
	private String[] sort;

	private String type = "entertainments";

	/**
	 * Sent as pagesize on every content request.
	 */
	private String pagesize = "40";

	private LinearLayout mDataNull = null;

	private LinearLayout indexGridViewLayout = null;

	/**
	 * Filled by the request made on a click when the item has only an mpurl, and read when
	 * GET_DR_DATA_ERROR_DATA arrives.
	 */
	private DRdata drData;

	// 当前点击的视频名称
	private String videoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		changeButtonEntertainmentImage(R.drawable.main_button_bg_press,
				R.drawable.button_entertainment_press, -1);

		setToppartTitleText(getString(R.string.navi_text_entertainment));
		ActivityHolder.getInstance().addActivity(this);
		// initLoading creates indexKeyList and the grid before iniIndexView creates mIndex, which
		// onResume then hands to the index request.
		initLoading();
		iniIndexView();
		isLoaded_Index = false;
		isLoaded_Content = false;

	}

	/**
	 * 初始化筛选索引
	 */
	private void iniIndexView() {
		iniMainIndexView();
		// The stored "animation" flag defaults to true, which shows the index; false shows the
		// back arrow, hides the index and flips isSearchFlexibleRigth.
		SharedPreferences sf = getSharedPreferences("indexBackBtnFlag",Context.MODE_PRIVATE);
		boolean isAnimation = sf.getBoolean("animation", true);
		if (!isAnimation) {
			setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
			hideLayoutIndex();
			isSearchFlexibleRigth = (isSearchFlexibleRigth) ? false : true;
		} else {
			setToppartSearchFlexible(R.drawable.channel_arrow_bg);
			showLayoutIndex();
		}
		mIndex = new MainIndex();
	}

	/**
	 * 初始化加载数据
	 */
	private void initLoading() {
		indexKeyList = new ArrayList<String>();
		indexGridViewLayout = (LinearLayout) findViewById(R.id.addviewlayout);
		mMovieGridView = (GridView) findViewById(R.id.movie_gridview);
		mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mDataNull = (LinearLayout) findViewById(R.id.data_is_null);

		mMedia = new Media();
		mMovieGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only objects whose class is exactly Item are handled; the class
						// comparison skips subclasses and every other type.
						Object channel = parent.getAdapter().getItem(position);
						if (channel != null
								&& channel.getClass().equals(
										new Item().getClass())) {

							videoName = ((Item) channel).getName();

							((Item) channel).getMid();
							
							String url = ((Item) channel).getPurl();
							Log.v(TAG, "播放地址为" + url);

							// A non-empty purl plays straight away; failing that a non-empty mpurl
							// is fetched and played once its result comes back; with neither a
							// toast shows.
							if (!Utils.isEmpty(url)) {

								PlayData playDataTemp = new PlayData();
								playDataTemp.setUrl(url);
								playDataTemp.setName(videoName);
								StartVideoPlayerUtils.startVideoPlayerByPlayData(
										EntertainmentActivity.this,
										playDataTemp);

							} else {
								if (!Utils.isEmpty(((Item) channel).getMpurl())) {
									fxHandler
											.sendEmptyMessage(3);

									// A new DRdata per click; the result handler reads whatever
									// drData holds when it runs.
									drData = new DRdata();

									new NetWorkTask()
											.execute(
													EntertainmentActivity.this,
													42,
													((Item) channel).getMpurl(),
													drData);
								} else {
									Toast
											.makeText(
													EntertainmentActivity.this,
													R.string.player_error_default_text,
													Toast.LENGTH_SHORT).show();
								}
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

		mMovieGridView.setOnTouchListener(Utils.focusOnTouchListener(this,
				mSearchBox, mSearchBarRelaLayout));

	}

	@Override
	protected View getIndexView() {

		return mLayoutInflater.inflate(R.layout.main_movie_index, null);
	}

	/**
	 * One past the last visible grid position, set by onScroll and compared with the adapter count
	 * once scrolling stops.
	 */
	private int lastItem = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 36 with 4 visible gives 40, which matches a 40-item adapter
		// when the end is reached.
		lastItem = firstVisibleItem + visibleItemCount;
		LogUtil.i(TAG, "lastItem:" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is asked for only at the end of the grid, once scrolling has stopped and no
		// earlier page request is still open.
		if (lastItem == mMovieGridAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLoaded_Page) {

			// The page count from the last result is compared with the current page: with 3 pages
			// and page 3 a toast shows instead of a request.
			if (hasNum.getPagenum() != page) {
				fxHandler.sendEmptyMessage(3);
				// The page is incremented before the request, and a failed load rolls it back in
				// bindData index 22. No other page is asked for until this one has come.
				page++;
				isLoaded_Page = false;
				new NetWorkTask().execute(EntertainmentActivity.this,
						Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,
						hasNum, mContentUrl + "&page=" + page);
				Log.v(TAG, "动漫页滚动请求的详细地址" + mContentUrl + "&page=" + page);
				mMovieGridAdapter.notifyDataSetChanged();
			} else
				Utils.showToast(this, "没有数据了", Toast.LENGTH_SHORT);

			LogUtil.i(TAG, "onScrollStateChanged-lastItem:" + lastItem);
		}

	}

	@Override
	public void bindData(int actionId, Object target) {
		// Results that arrive after the activity has begun finishing are dropped before the base
		// class sees them.
		if (isFinishing()) {
			return;
		}
		super.bindData(actionId, target);
		if (actionId == Utils.GET_MAIN_INDEX_ITEM_DATA) {
			// Only the first index to arrive is used; a resume before it came asked again.
			if ((Boolean) target && !isLoaded_Index) {
				if (mIndex != null) {
					// mIndex was filled by the index request started in onResume.
					sort = mIndex.getSort();
					content = mIndex.getMainIndexContent();
					if (sort != null && content != null) {
						// The content request starts before the filter rows are built, using the
						// first key of each group.
						firstStartRequest();
						// Each group adds, in order: its title, a 5-pixel spacer, its grid,
						// another spacer, a 3-pixel coloured divider and a last spacer.
						for (int i = 0; i < content.size(); i++) {

							maiIndexItemList = content
									.get(i).getMainIndexItemList();
							String typeTitle = content.get(i)
									.getTypeTitle();

							TextView textView = new TextView(
									BaseActivity.mBaseActivity);
							textView.setTextSize(14);
							textView.setTextColor(getBaseContext()
									.getResources().getColorStateList(
											R.color.indexcolor));
							textView.setText(typeTitle);
							textView.setClickable(false);

							MyGridView gridView = new MyGridView(
									BaseActivity.mBaseActivity);
							gridView.setNumColumns(3);
							// The id is the group position i, which indexGridListener reads back
							// with parent.getId() to pick the slot in indexKeyList.
							gridView.setId(i);
							gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							gridView.setVerticalSpacing(5);
							gridView.setHorizontalSpacing(0);
							gridView
									.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							gridView.setGravity(Gravity.LEFT);
							gridView.setAdapter(new MainIndexAdapter(
									BaseActivity.mBaseActivity,
									maiIndexItemList));
							gridView
									.setOnItemClickListener(new indexGridListener(
											maiIndexItemList.size()));
							gridView.setOnTouchListener(Utils
									.focusOnTouchListener(this, mSearchBox,
											mSearchBarRelaLayout));

							ImageView imgView = new ImageView(
									BaseActivity.mBaseActivity);
							LayoutParams pr = new LayoutParams(
									LayoutParams.FILL_PARENT, 5);
							imgView.setLayoutParams(pr);
							imgView.setBackgroundColor(Color
									.parseColor("#00000000"));

							ImageView imgView2 = new ImageView(
									BaseActivity.mBaseActivity);
							LayoutParams pr2 = new LayoutParams(
									LayoutParams.FILL_PARENT, 5);
							imgView2.setLayoutParams(pr2);
							imgView2.setBackgroundColor(Color
									.parseColor("#00000000"));

							ImageView imgView3 = new ImageView(
									BaseActivity.mBaseActivity);
							LayoutParams pr3 = new LayoutParams(
									LayoutParams.FILL_PARENT, 5);
							imgView3.setLayoutParams(pr3);
							imgView3.setBackgroundColor(Color
									.parseColor("#00000000"));
							ImageView imgView4 = new ImageView(
									BaseActivity.mBaseActivity);
							imgView4.setBackgroundColor(Color
									.parseColor("#DBC6A7"));
							LayoutParams pr4 = new LayoutParams(
									LayoutParams.FILL_PARENT, 3);
							imgView4.setLayoutParams(pr4);

							if (indexGridViewLayout != null) {
								indexGridViewLayout.addView(textView);
								indexGridViewLayout.addView(imgView);
								indexGridViewLayout.addView(gridView);
								indexGridViewLayout.addView(imgView2);
								indexGridViewLayout.addView(imgView4);
								indexGridViewLayout.addView(imgView3);
							}

						}
					}
				}
				// Set even when sort or content was null, so the index is not requested again on a
				// later resume.
				isLoaded_Index = true;

				// Message 2 is sent only once both the index and the first content page have
				// arrived, whichever comes last.
				if (isLoaded_Index && isLoaded_Content) {
					fxHandler.sendEmptyMessage(2);
				}

			}
		} else if (actionId == Utils.MOVIE_GET_CONTENT_DATA) {
			// Cleared on every content result, success or not, so scrolling can ask for another
			// page.
			isLoaded_Page = true;
			if ((Boolean) target) {
				if (mVideoItems != null) {
					if (mMovieGridAdapter == null) {
						LogUtil.i(TAG, "初始化mMovieGridAdapter---------");
						mMovieGridAdapter = new EntertainmentGridAdapter(this,
								mVideoItems);
						mMovieGridView.setAdapter(mMovieGridAdapter);
					} else {
						LogUtil.i(TAG, "更新mMovieGridAdapter");
						// The adapter is given mVideoItems again because a filter click or first
						// request may have replaced the list.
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
				// Only after the index has loaded and above page 1; a failed first page leaves
				// page at 1.
				if (isLoaded_Index && page > 1) {
					page--;
				}
			}

			// After every content result the empty view follows the current list: shown when it is
			// null or empty.
			if (mVideoItems == null || mVideoItems.size() <= 0)
				mDataNull.setVisibility(View.VISIBLE);
			else
				mDataNull.setVisibility(View.GONE);
		} else if (actionId == Utils.GET_MEDIA_BY_SERVER) {
			// Opens the media dialog for mMedia; the waiting dialog is closed only on success.
			if ((Boolean) target) {
				if (mMedia != null) {
					mMediaShowUtil.openMediaDialog(this, mMedia);
				}
				Utils.closeWaitingDialog();
			}
		} else if (actionId == Utils.GET_PLAY_LIST_DATA) {
			// A play-list result starts the given item of mMedia and closes both dialogs.
			if (target != null) {
				mMediaShowUtil.startPlayerFirst(this, mMedia,
						(MediaItem) target);
				Utils.closeWaitingDialog();
				mMediaShowUtil.closeMediaDialog();
			}
		} else if (actionId == Utils.GET_DR_DATA_ERROR_DATA) {
			// Message 2 is sent first, then the fetched playlist plays under the clicked name if
			// it has entries; otherwise a toast shows.
			fxHandler.sendEmptyMessage(2);
			if (drData != null && drData.getPlaylist() != null
					&& drData.getPlaylist().size() > 0) {
				StartVideoPlayerUtils.startVideoPlayerByShortVideo(
						EntertainmentActivity.this, videoName, drData);

			} else {
				Toast.makeText(
						EntertainmentActivity.this,
						R.string.player_error_default_text,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected View setCenterView() {

		return mLayoutInflater.inflate(R.layout.main_animation_activity, null);
	}

	/**
	 * 首次进入时按各筛选条件的默认项请求视频数据
	 */
	private void firstStartRequest() {
		// Skipped once a content page has arrived, so a resume after loading does not reload.
		if (!isLoaded_Content) {
			fxHandler.sendEmptyMessage(3);

			// The first item of each group is taken as its default. Position i of indexKeyList
			// pairs with sort[i] and content i, so content must hold at least sort.length groups.
			// For example, sort {a,b} with first keys x and y asks "&a=x&b=y", URL-encoded. The
			// defaults are taken only once; a later call (a resume while page 1 is still loading
			// or has failed) asks again with the keys chosen so far.
			boolean firstKeys = indexKeyList.isEmpty();
			for (int i = 0; firstKeys && i < sort.length; i++) {
				ArrayList<MainIndexItem> mMainIndexItemList = content.get(i)
						.getMainIndexItemList();
				// An empty group or a null first item adds no key.
				if (mMainIndexItemList.size() > 0) {
					MainIndexItem mainIndexItem = mMainIndexItemList.get(0);
					if (mainIndexItem != null) {
						indexKeyList.add(mainIndexItem.getKey());
					}
				}
			}
			// A first request always starts again at page 1, in a list of its own, so a page 1
			// still on its way cannot add to this one.
			page = 1;
			mVideoItems = new ArrayList<IPageList>();
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL_ENTERTAINMENT
					+ type + requesDataEncoder() + "&pagesize=" + pagesize;

			Log.v(TAG, "firstStartRequest中请求视频数据的" + mContentUrl
					+ "&page=" + page);
			new NetWorkTask().execute(EntertainmentActivity.this,
					Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,
					hasNum, mContentUrl + "&page=" + page);

		}
	}

	/**
	 * Handles clicks in one filter group's grid: stores the chosen key, highlights the clicked
	 * button and restarts the content at page 1.
	 */
	private class indexGridListener implements AdapterView.OnItemClickListener {
		int itemCount;

		public indexGridListener(int size) {
			itemCount = size;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String selectItem;// 用户筛选条件的子项
			int childIndex;// 筛选的第几个筛选条件
			try {
				childIndex = parent.getId();
				MainIndexItem mainIndexItem = (MainIndexItem) parent
						.getItemAtPosition(position);
				selectItem = mainIndexItem.getKey();
				Log.v(TAG, "用户选择了第" + childIndex + "个筛选条件的" + selectItem
						+ "项");
				indexKeyList.set(childIndex, selectItem);

			} catch (Exception e) {
				// A failure reading the item or storing its key is printed and the view updates
				// below still run.
				e.printStackTrace();
			}

			// Item views are cast to Button; the clicked one gets white text and the selected
			// background.
			Button button = (Button) view;
			button.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.main_index_btn_bg);

			// Every other position below itemCount loses its background and takes the normal item
			// colour.
			for (int i = 0; i < itemCount; i++) {
				if (i != position) {
					Button tmpButton = (Button) parent.getChildAt(i);
					tmpButton.setBackgroundResource(0);
					tmpButton.setTextColor(getResources().getColor(
							R.color.indexitem));
				}
			}

			// With isLoaded_Content false, a resume before the result arrives runs
			// firstStartRequest again with the keys chosen so far.
			isLoaded_Content = false;
			if (!isLoaded_Content)
				fxHandler.sendEmptyMessage(3);

			page = 1;

			// A fresh list and adapter clear the old rows at once; the new list is the one the
			// request below fills.
			mVideoItems = new ArrayList<IPageList>();
			if (mDataNull != null)
				mDataNull.setVisibility(View.GONE);

			mMovieGridAdapter = new EntertainmentGridAdapter(
					EntertainmentActivity.this, mVideoItems);
			mMovieGridView.setAdapter(mMovieGridAdapter);

			String requestParameter = requesDataEncoder();
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL_ENTERTAINMENT
					+ type + requestParameter + "&pagesize=" + pagesize;

			Log.v(TAG, "请求娱乐视频的详细url  " + mContentUrl + "&page=" + page);
			new NetWorkTask().execute(EntertainmentActivity.this,
					Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,
					hasNum, mContentUrl + "&page=" + page);

		}
	}

	/**
	 * 
	 * @return 按当前筛选条件拼接的URL编码请求参数字符串
	 */
	private String requesDataEncoder() {
		String result = "";
		try {
			if (indexKeyList != null) {

				// Each key becomes "&name=value" with the value URL-encoded as UTF-8; for example
				// key "a b" under sort name "x" gives "&x=a+b".
				for (int j = 0; j < indexKeyList.size(); j++) {
					String itemValue = indexKeyList.get(j);
					itemValue = URLEncoder.encode(itemValue, "UTF-8");
					result += ("&" + sort[j] + "=" + itemValue);
				}
				Log.v(TAG, "请求参数字符串为" + result);
			}
		} catch (Exception e) {
			// An exception stops the loop and the parameters built so far are returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String dataUrl = ConstantUtils.GET_MEDIA_INDEX_DATA_URL_ENTERTAINMENT
				+ "entertainments";
		// The index is asked for on each resume until one has been used.
		if (!isLoaded_Index) {
			/* 请求馆内索引筛选条件HTTP */
			fxHandler.sendEmptyMessage(3);
			new NetWorkTask().execute(this,
					Utils.GET_MAIN_INDEX_ITEM_DATA, fxHandler, mIndex,
					dataUrl);
		}

		// An index without filter rows leaves sort and content null.
		if (isLoaded_Index) {
			if (sort != null && content != null) {
				firstStartRequest();
			}
		}
	}
}
