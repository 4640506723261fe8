/*
 * Shows the TV channel as a grid of items filtered by categories that the server supplies.
 * onResume asks for the category index into mIndex; when bindData receives it, it builds a title,
 * a three-column option grid and spacers for each category, then requests page 1 using the first
 * option of each category. Picking an option replaces that category's key in indexKeyList and
 * reloads from page 1, and scrolling to the end of the grid asks for the next page of the same
 * URL. The isLoaded_Index, isLoaded_Content and isLoaded_Page flags order these requests, and the
 * waiting dialog closes only after both index and content have arrived. Tapping an item fetches
 * its media into a dialog, and a play-list result then starts the player.
 */
package com.obrilor.video.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.MainIndex;
import com.obrilor.video.domain.MainIndexContent;
import com.obrilor.video.domain.MainIndexItem;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.featured.MyGridView;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.movie.MainIndexAdapter;
import com.obrilor.video.movie.MovieGridAdapter;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class TVActivity extends BaseActivity implements IBindData,AbsListView.OnScrollListener{
	private static final String TAG = "SeriesActivity";
	private MovieGridAdapter mMovieGridAdapter;
	private GridView mMovieGridView;
	/**
	 * Items the grid shows; content tasks are handed this list, and a scroll page is appended to
	 * the same list.
	 */
	private ArrayList<IPageList> mVideoItems;
	private Media mMedia;
	/**
	 * Empty holder filled in place by the index task started in onResume; bindData then reads sort
	 * and content from it.
	 */
	private MainIndex mIndex;
	private ArrayList<MainIndexItem> maiIndexItemList;
	private ArrayList<MainIndexContent> content;
	/**
	 * One chosen option key per category, kept at the same position as its parameter name in sort.
	 */
	private ArrayList<String> indexKeyList;
	private String[] sort;
	/**
	 * Shared with every content task; it holds the page count that onScrollStateChanged compares
	 * with page.
	 */
	private HasNum hasNum;
	private int page = 1;
	private boolean isLoaded_Page = true; //滚动请求的下一页是否已经返回
	/**
	 * isLoaded_Index and isLoaded_Content must both be true before message 2 closes the waiting
	 * dialog.
	 */
	private boolean isLoaded_Index = false;
	private boolean isLoaded_Content = false;
	/**
	 * Content URL without the page number; scroll requests reuse it and append "&page=N".
	 */
	private String mContentUrl = "";
	private String type = "tv"; //频道类型
	private String pagesize = "40"; //每页条数
	private LinearLayout mDataNull = null; //当前无数据显示
	private LinearLayout indexGridViewLayout = null;

	
	/**
	 * Builds and sends the first content request from the first option of every category, and only
	 * while no content page has loaded yet. Each category whose list has a non-null first item
	 * adds one key to indexKeyList, the first time only; a later call (a resume while page 1 is
	 * still loading or has failed) asks again with the keys chosen so far. requesDataEncoder pairs
	 * entry i with sort[i] and URL-encodes the keys.
	 */
	private void firstStartRequest(){
		if(!isLoaded_Content){//初始状态下，根据各个分类的第一个条件请求数据
			fxHandler.sendEmptyMessage(3); //显示等待对话框
			String content_url =ConstantUtils.GET_CONTENT_DATA_URL + type;
			// Built only for the log line below; the request itself is built from indexKeyList by
			// requesDataEncoder.
			String firstRequest = "";
			boolean firstKeys = indexKeyList.isEmpty();
			for(int i = 0; firstKeys && i < sort.length; i ++){//拼接参数
				ArrayList<MainIndexItem> itemList = content.get(i).getMainIndexItemList();
				if(itemList.size() > 0){
					MainIndexItem item = itemList.get(0);//只获取集合中第一个元素
					if(item == null){continue;}
					firstRequest += "&" + sort[i] + "=" + item.getKey();
					indexKeyList.add(item.getKey());
				}
			}
			page = 1;
			mVideoItems = new ArrayList<IPageList>(); //新的列表，还在路上的第一页不会加进来
			Log.v(TAG,"首次请求动漫列表页的字符串"+firstRequest);
			// With keys a and b under parameters s1 and s2, this gives GET_CONTENT_DATA_URL +
			// "tv&s1=a&s2=b&pagesize=40", and "&page=1" is added for the request.
			mContentUrl = content_url + requesDataEncoder() + "&pagesize=" + pagesize;	//详细数据地址，页数规则添加在其后
			Log.v(TAG,"首次请求拼接好的列表页请求字符串"+mContentUrl + "&page=" + page);
			//后台开启线程实现当前条件的第一页请求
			new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,hasNum,mContentUrl+"&page="+page);
		}
	}
	
	/**
	 * 根据是否是第一次加载来初始化管理端索引xml
	 */
	private void iniIndexView(){
		iniMainIndexView(); 
		
		// A false "series" flag starts the index panel hidden with the back arrow and flips the
		// inherited isSearchFlexibleRigth; a missing flag counts as true and shows the panel.
		final SharedPreferences sp = getSharedPreferences("indexBackBtnFlag",Context.MODE_PRIVATE);
		if(!sp.getBoolean("series", true)){
			setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
			hideLayoutIndex();
			isSearchFlexibleRigth = isSearchFlexibleRigth?false:true;
		}else{
			setToppartSearchFlexible(R.drawable.channel_arrow_bg);
			showLayoutIndex();
		}
		// Created here so it already exists when onResume hands it to the index task.
		mIndex = new MainIndex();
	}
	

	/**
	 * 初始化显示电视剧内容
	 */
	private void initLoading(){
		// Starts empty so that firstStartRequest fills it with the default keys.
		indexKeyList = new ArrayList<String>();
		indexGridViewLayout = (LinearLayout)this.findViewById(R.id.addviewlayout);
		mMovieGridView = (GridView)this.findViewById(R.id.movie_gridview);
		mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击黄框
		mDataNull = (LinearLayout)this.findViewById(R.id.data_is_null);
		mMedia = new Media();
		mMovieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The tapped item's mid selects the media to fetch into mMedia; bindData's
				// GET_MEDIA_BY_SERVER branch opens the dialog and closes the waiting dialog.
				Item item = (Item) parent.getAdapter().getItem(position);
				if(item != null){
					Utils.startWaitingDialog(BaseActivity.mBaseActivity);
					String mediaurl = ConstantUtils.GET_MEDIA_DATA_URL + item.getMid();
					new NetWorkTask().execute(TVActivity.this, Utils.GET_MEDIA_BY_SERVER, fxHandler, mMedia, mediaurl);
				}
			}
		});
		hasNum = new HasNum();
		mMovieGridView.setOnScrollListener(this);
		mVideoItems = new ArrayList<IPageList>();
		LogUtil.e(TAG, "onCreate===");
		// The adapter wraps the same list the tasks fill, so notifyDataSetChanged alone shows
		// appended rows.
		mMovieGridAdapter = new MovieGridAdapter(this,mVideoItems);
		mMovieGridView.setAdapter(mMovieGridAdapter);
		mMovieGridView.setOnTouchListener( Utils.focusOnTouchListener(this,mSearchBox, mSearchBarRelaLayout));
	}
	
	/**
	 * 拼接并编码请求详细数据时每个索引条件的参数
	 */
	private String requesDataEncoder(){
		String request = "";
		try{
			if(indexKeyList != null){
				// Entry i is paired with sort[i]; if indexKeyList is longer than sort, the
				// exception is caught and the parameters built so far are returned.
				for (int i = 0; i < indexKeyList.size(); i++) {
					String str = indexKeyList.get(i);
					// URLEncoder uses form encoding, so a key "a b" is sent as "a+b".
					request += "&"+ sort[i] + "=" + URLEncoder.encode(str, "UTF-8");
				}
				Log.v(TAG,"请求参数字符串为"+request);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return request;
	}
	

	@Override
	public void bindData(int action, Object val) {
		if(isFinishing()){ return; }
		super.bindData(action, val);
		if(action == Utils.GET_MAIN_INDEX_ITEM_DATA){
			// Only the first index to arrive is used; a resume before it came asked again.
			if((Boolean)val && !isLoaded_Index){
				if(mIndex != null){
					sort = mIndex.getSort();
					content = mIndex.getMainIndexContent();
					// When sort or content is missing, no content request is made and no category
					// views are built, but the index still counts as loaded below.
					if(sort != null && content != null){
						//首次默认加载数据(用户没有选择索引条件的情况下)
						firstStartRequest();
						
						// For each category this adds its title, a spacer, its option grid, a
						// spacer, a 3-pixel divider and a spacer.
						for (int h = 0;h < content.size();h++) {	
							//添加索引内容
							maiIndexItemList = content.get(h).getMainIndexItemList();
							String typeTitle = content.get(h).getTypeTitle();
							TextView gv_text = new TextView(BaseActivity.mBaseActivity);
							gv_text.setTextSize(14);
							// 设置文本字体颜色
							ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.indexcolor);
							gv_text.setTextColor(csl);
							gv_text.setText(typeTitle);
							gv_text.setClickable(false);
							
							MyGridView gridview = new MyGridView(BaseActivity.mBaseActivity);
							gridview.setNumColumns(3);
							// The grid's id is the category position h, which indexGridListener
							// uses as the slot in indexKeyList.
							gridview.setId(h);
							gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉点击黄框
							gridview.setVerticalSpacing(5);
							gridview.setHorizontalSpacing(0);
							gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							gridview.setGravity(Gravity.LEFT);
							// 分类适配器
							gridview.setAdapter(new MainIndexAdapter(BaseActivity.mBaseActivity,maiIndexItemList));
							// The item count lets the listener reset every other option in this
							// grid when one is picked.
							gridview.setOnItemClickListener(new indexGridListener(maiIndexItemList.size()));
							gridview.setOnTouchListener(Utils.focusOnTouchListener(this,mSearchBox, mSearchBarRelaLayout));
							
							ImageView divideline = new ImageView(BaseActivity.mBaseActivity);
							divideline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
							divideline.setBackgroundColor(Color.parseColor("#DBC6A7"));
							
							ImageView topSpacer = new ImageView(BaseActivity.mBaseActivity);
							topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
							topSpacer.setBackgroundColor(Color.parseColor("#00000000"));
							
							ImageView shadowSpacer = new ImageView(BaseActivity.mBaseActivity);
							shadowSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
							shadowSpacer.setBackgroundColor(Color.parseColor("#00000000"));
							
							ImageView bottomSpacer = new ImageView(BaseActivity.mBaseActivity);
							bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
							bottomSpacer.setBackgroundColor(Color.parseColor("#00000000"));
							if(indexGridViewLayout != null){
								indexGridViewLayout.addView(gv_text);
								indexGridViewLayout.addView(topSpacer);
								indexGridViewLayout.addView(gridview);
								indexGridViewLayout.addView(shadowSpacer);
								indexGridViewLayout.addView(divideline);
								indexGridViewLayout.addView(bottomSpacer);
							}
						}
					}
				}
				isLoaded_Index = true;
				if(isLoaded_Index && isLoaded_Content){		
					fxHandler.sendEmptyMessage(2); //关闭等待对话框
				}
			}
		}else if(action == Utils.MOVIE_GET_CONTENT_DATA){
			// Cleared on success and on failure alike, so a failed scroll page does not block
			// later requests.
			isLoaded_Page = true;
			if((Boolean)val){
				//根据数量初始化适配器
				if(mVideoItems != null){
					if(mMovieGridAdapter == null){//初始化
						LogUtil.i(TAG,"初始化mMovieGridAdapter---------");
						mMovieGridAdapter = new MovieGridAdapter(this, mVideoItems);
						mMovieGridView.setAdapter(mMovieGridAdapter);
					}else{
						LogUtil.i(TAG,"更新mMovieGridAdapter");
						// setList points the adapter at the current list, which firstStartRequest
						// or a filter change may have replaced since the adapter was built.
						mMovieGridAdapter.setList(mVideoItems);
						mMovieGridAdapter.notifyDataSetChanged();
					}
				}else{
					LogUtil.i(TAG,"mVideoItems == null 电影没有数据加载");
					mMovieGridAdapter = null;
					mVideoItems = new ArrayList<IPageList>();
					mMovieGridAdapter = new MovieGridAdapter(this, mVideoItems);
					mMovieGridView.setAdapter(mMovieGridAdapter);
				}
				
				isLoaded_Content = true;
				if(isLoaded_Index && isLoaded_Content){		
					fxHandler.sendEmptyMessage(2); //关闭等待对话框
				}
			}else{//请求失败则将页码重置
				// A failed scroll page lowers page again, so the same page is asked for next time;
				// page 1 never goes below 1.
				if(isLoaded_Index && page > 1){
					page -- ;
				}
			}
			// The empty notice follows the list size after either outcome, so a failed first page
			// shows it.
			if(mVideoItems != null && mVideoItems.size() > 0){
				mDataNull.setVisibility(View.GONE);
			}else{
				mDataNull.setVisibility(View.VISIBLE);
			}
		}else if(action == Utils.GET_MEDIA_BY_SERVER){
			if((Boolean)val){
				if(mMedia != null && !isFinishing()){//防止请求失败mMedia为空
					mMediaShowUtil.openMediaDialog(this,mMedia);
				}
			}
			Utils.closeWaitingDialog();
		} else if (action == Utils.GET_PLAY_LIST_DATA) {
			if (val != null) {
				// The play-list item is played against the media that GET_MEDIA_BY_SERVER last
				// loaded into mMedia.
				mMediaShowUtil.startPlayerFirst(this, mMedia, (MediaItem) val);
				Utils.closeWaitingDialog();
				mMediaShowUtil.closeMediaDialog();
			}
		}
	}
	
	/** 本类分类索引引索条件改变监听 */
	private class indexGridListener implements android.widget.AdapterView.OnItemClickListener{
		int itemCount;
		public indexGridListener(int size) {
			itemCount = size;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			try {
				int id = parent.getId(); //gridView的id为循环的h
				// Reads the chosen option's key through the adapter; any exception here is only
				// logged, and the reload below still runs with the unchanged keys.
				String key=((MainIndexItem)parent.getItemAtPosition(position)).getKey(); //获取分组中的选择的索引条件编码
				Log.v(TAG,"用户选择了第" + id + "个筛选条件的"+key+"项");
				indexKeyList.set(id, key);				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			((Button) view).setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.main_index_btn_bg);
			for (int i = 0; i < itemCount; i++) {
				if (i != position) {
					Button b = (Button) parent.getChildAt(i);
					b.setBackgroundResource(0);
					b.setTextColor(getResources().getColor(R.color.indexitem));
				}
			}
			
			// While this flag is false, a resume makes firstStartRequest resend the current keys,
			// and bindData keeps the waiting dialog open until a page arrives.
			isLoaded_Content = false;
			if(!isLoaded_Content){
				//开始加载数据，显示数据等待对话框
				fxHandler.sendEmptyMessage(3);
			}
			
			//根据索引条件重新请求显示数据
			page = 1;//重置页码
			// A new list, so rows from an earlier request still in flight land in the old list and
			// not in this grid.
			mVideoItems = new ArrayList<IPageList>();
			if(mDataNull != null){
				mDataNull.setVisibility(View.GONE);
			}
			LogUtil.e(TAG, "onCreate===");
			// The new adapter over the empty list clears the grid at once, before the filtered
			// page arrives.
			mMovieGridAdapter = new MovieGridAdapter(TVActivity.this, mVideoItems); //此处mVideoItems应该刷新为空
			mMovieGridView.setAdapter(mMovieGridAdapter);
			
			String urlRule = requesDataEncoder();
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL + type + urlRule + "&pagesize=" + pagesize;	//详细数据地址，页数规则添加在其后
			Log.v(TAG,"详细请求地址"+mContentUrl);
			new NetWorkTask().execute(TVActivity.this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,hasNum,mContentUrl + "&page=" + page);
		}
	}
	
	
	@Override
	protected View getIndexView() {
		// Supplies the category index panel that the base class shows and hides.
		return mLayoutInflater.inflate(R.layout.main_movie_index, null);
	}

	@Override
	protected View setCenterView() {
		// Supplies the main content layout holding the item grid and the empty notice.
		return mLayoutInflater.inflate(R.layout.main_series_activity, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		changeButtonTVImage(R.drawable.main_button_bg_press,R.drawable.button_tv_press,-1);
        setToppartTitleText(getString(R.string.navi_text_tv));
		ActivityHolder.getInstance().addActivity(this);
		// initLoading must run before iniIndexView and onResume, since it creates indexKeyList,
		// hasNum and the grid those depend on.
		initLoading();
		iniIndexView(); 
		// The views built in bindData and the waiting dialog use this static activity as their
		// context.
		BaseActivity.mBaseActivity = this;
		//每次oncreate重置加载布尔标识
		isLoaded_Index = false;
		isLoaded_Content = false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is only stored; no data is reloaded for it.
		setIntent(intent);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		//开启线程获取索引数据
		String moviesindex = ConstantUtils.GET_MEDIA_INDEX_DATA_URL+"tv";
		// The index is asked for on each resume until one has loaded, showing the waiting dialog
		// each time.
		if(!isLoaded_Index){
			//开始加载数据，显示数据等待对话框
			fxHandler.sendEmptyMessage(3);
			new NetWorkTask().execute(this, Utils.GET_MAIN_INDEX_ITEM_DATA, fxHandler, mIndex, moviesindex);
		}
		//索引已加载时在此处启动内容请求（没有筛选条件的索引 sort 与 content 为空）
		if(isLoaded_Index && sort != null && content != null){
			firstStartRequest();
		}
	}
	
	/**
	 * One past the position of the last visible cell, updated on every scroll.
	 */
	private int lastItem;

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, with cells 32 to 39 visible, firstVisibleItem 32 plus visibleItemCount 8
		// gives 40, which equals the count of a full first page of 40.
		lastItem = firstVisibleItem + visibleItemCount;
		System.out.println("lastItem:"+lastItem);
		LogUtil.i(TAG,"lastItem:"+lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only once the grid is idle with its last cell visible and no page request is
			// outstanding.
			if(lastItem == mMovieGridAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoaded_Page){
				// Stops when page reaches the page count held in hasNum. The request's failure
				// branch in bindData undoes the page++ below. No other page is asked for until
				// this one has come.
				if(hasNum.getPagenum() != page){
					fxHandler.sendEmptyMessage(3); //显示等待对话框
					page++;
					isLoaded_Page = false;
					new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems,hasNum,mContentUrl+"&page="+page);
					Log.v(TAG,"动漫页滚动请求的详细地址"+mContentUrl+"&page="+page);
					// The notify runs before the requested page arrives; the new rows appear when
					// bindData notifies again.
					mMovieGridAdapter.notifyDataSetChanged();
				}else{
					// The page count has been reached, so no request is made and only a "no more
					// data" toast is shown.
					Utils.showToast(TVActivity.this, "没有数据了",Toast.LENGTH_SHORT );
				}
				LogUtil.i(TAG,"onScrollStateChanged-lastItem:"+lastItem);
			}
	}
	
}
