/*
 * Shows a grid of cartoon titles that the user narrows with filter groups, pages through by
 * scrolling and opens one at a time in a media dialog. onResume asks the server for the filter
 * index. When the index arrives, bindData builds one title and grid per filter group and
 * firstStartRequest asks for page 1 using the first key of each group. Scrolling to the end asks
 * for the next page, and clicking a filter rebuilds the list URL. The isLoaded_Index,
 * isLoaded_Content and isLoaded_Page flags, the page counter, mContentUrl and indexKeyList are
 * shared by all of these paths. Message 3 goes out before each index or list request, and message
 * 2 goes out once both the index and the list have loaded.
 */
package com.obrilor.video.animation;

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
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 				 			代码说明
 * 首先请求发现页的动漫索引数据和列表数据（首次只请求第一页的）
 * 并且要在发现页动漫索引数据获取到之后，把数据列表里各项的第一项的键值拼成请求动漫列表页时的请求字符串
 * 从列表点击进入详情请求节目详情数据后，进入详情页
 */


public class AnimationActivity extends BaseActivity  implements
		IBindData, OnScrollListener{
	private static final String TAG = "AnimationActivity";
	//---------------Object--------------------------------------//
	private Media mMedia;				//封装节目数据
	//---------------Object--------------------------------------//
	
	//---------------Flag and Strings --------------------------//
	private int page = 1;
	/**
	 * Set in onScroll to the count of items up to the end of the visible area;
	 * onScrollStateChanged compares it with the adapter count to detect the end of the grid.
	 */
	private int lastItem = 0;
	/**
	 * Cleared when a scroll request goes out and set again by any list result, whether it
	 * succeeded or failed, so at most one scroll page is in flight.
	 */
	private boolean isLoaded_Page = true;//滚动请求的下一页是否已经返回
	private boolean isLoaded_Index = false;//查看动漫首页顶部索引信息是否已经加载
	private boolean isLoaded_Content = false;	//查看动漫列表数据是否加载
	private String type = "cartoon";//动漫列表页请求的影片类型
	private String pagesize = "40";
	/**
	 * Holds the list URL without its page parameter; every list request appends "&page=" and the
	 * current page.
	 */
	private String mContentUrl = "";//首次加载好的列表请求字符串
	//---------------Flag and Strings --------------------------//
	
	//---------------View and Button----------------------------//
	private GridView mMovieGridView;		//电影列表控件
	private LinearLayout mDataNull = null;//数据为空时显示
	private LinearLayout indexGridViewLayout = null;
	//---------------View and Button----------------------------//
	
	//----------------Adapter-----------------------------------//
	private MovieGridAdapter mMovieGridAdapter;		//电影列表适配器
	//----------------Adapter-----------------------------------//

	//----------------List---------------------------------------//
	private ArrayList<IPageList> mVideoItems;	//存放电影列表项数据
	private ArrayList<MainIndexContent> content;	//存放主界面列表数据
	/**
	 * Reassigned for each group while the filter grids are built, so after that loop it holds the
	 * last group's items.
	 */
	private ArrayList<MainIndexItem> maiIndexItemList;
	/**
	 * Slot i pairs with sort[i] and with the filter grid whose id is i.
	 */
	private ArrayList<String> indexKeyList;		//存放各个索引项的键值数组，用于拼接列表请求地址
	//----------------List---------------------------------------//
	
	//---------------Others--------------------------------------//
	private MainIndex mIndex;	//存放主界面栏目标签 数据
	/**
	 * Shared by every list request; its pagenum is compared with page to decide whether scrolling
	 * may ask for more.
	 */
	private HasNum hasNum;
	/**
	 * Used as the query parameter names and matched to content and indexKeyList by position.
	 */
	private String[] sort;		//存放动漫发现主页上所有所使用到的动漫索引
	//---------------Others--------------------------------------//
	

	@Override
	protected View getIndexView() {
		return mLayoutInflater.inflate(R.layout.main_movie_index, null);
	}
	
	@Override
	protected View setCenterView() {
		return mLayoutInflater.inflate(R.layout.main_animation_activity, null);
	}
	
	/**
	 * initLoading must run before iniIndexView: it finds the grid views and creates indexKeyList,
	 * mVideoItems and the adapter. iniIndexView then creates mIndex, which onResume passes to the
	 * index request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		changeButtonAnimationImage(R.drawable.main_button_bg_press, R.drawable.button_animation_press, -1);
		setToppartTitleText(getString(R.string.navi_text_catton));
		initLoading() ;
		iniIndexView();		//索引视图初始化
		isLoaded_Index=false;
		isLoaded_Content=false; 
		ActivityHolder.getInstance().addActivity(this);
	}
	
	/**
	 * A saved boolean under "animation" in the "indexBackBtnFlag" preferences chooses the start
	 * state, defaulting to true. True shows the filter panel; false hides it and flips the
	 * inherited isSearchFlexibleRigth flag.
	 */
	private void iniIndexView() {
		//在获取到索引更新主界面信息之后，再更新搜索框信息
		iniMainIndexView();
		//初始化Index信息
		SharedPreferences shared = getSharedPreferences("indexBackBtnFlag", MODE_PRIVATE);
		Boolean indexFlag = shared.getBoolean("animation", true);
		if(!indexFlag){
			setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
			hideLayoutIndex();
			isSearchFlexibleRigth = isSearchFlexibleRigth?false:true;
		}
		else{  
			setToppartSearchFlexible(R.drawable.channel_arrow_bg);
			//让这时的索引是显示的
			showLayoutIndex();
		}
		mIndex=new MainIndex();
	}

	private void initLoading() {
		//存放各个索引项选中的键值
		indexKeyList=new ArrayList<String>();
		
		indexGridViewLayout=(LinearLayout)findViewById(R.id.addviewlayout);
		// 获取组件
		mMovieGridView = (GridView) findViewById(R.id.movie_gridview);
		mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mDataNull = (LinearLayout)findViewById(R.id.data_is_null);//数据为空时，显示
		
		// One Media object is reused for every detail request; the request is handed it, and
		// bindData opens the dialog from it.
		mMedia = new Media();	//节目数据初始化
		//响应点击事件
		mMovieGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Item item = (Item) parent.getAdapter().getItem(position);
				//点击每一项去拼接请求地址，然后请求自定义的dailog
				if(item != null){
					Utils.startWaitingDialog(mBaseActivity);
					//加载电影详情页时的求地址
					String contentUrl = ConstantUtils.GET_MEDIA_DATA_URL + item.getMid(); 
					new NetWorkTask().execute(AnimationActivity.this, Utils.GET_MEDIA_BY_SERVER, 
							AnimationActivity.this.fxHandler, mMedia, contentUrl);
				}
			}
		});
		
		hasNum = new HasNum();
		mMovieGridView.setOnScrollListener(this);
		mVideoItems = new ArrayList<IPageList>();
		LogUtil.e(TAG, "onCreate===");
		
		// The grid starts with an adapter over an empty list; list results and filter clicks later
		// rebind or replace it.
		mMovieGridAdapter= new MovieGridAdapter(AnimationActivity.this, mVideoItems);
		mMovieGridView.setAdapter(mMovieGridAdapter); 
		
		mMovieGridView.setOnTouchListener(Utils.focusOnTouchListener(AnimationActivity.this, mSearchBox, mSearchBarRelaLayout));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Asks for the filter index on every resume until one index result has been accepted. After
	 * that, a resume calls firstStartRequest, which does nothing once the list has loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 /*
	     * 访问动漫栏目数据（主界面列表标签）
	     */
		String contentUrl = ConstantUtils.GET_MEDIA_INDEX_DATA_URL + "cartoon";
		if (!isLoaded_Index) {
			fxHandler.sendEmptyMessage(3);
			new NetWorkTask().execute(AnimationActivity.this,
					Utils.GET_MAIN_INDEX_ITEM_DATA,
					AnimationActivity.this.fxHandler, mIndex, contentUrl);
		}
		//把第一次访问得到的索引信息拼接成字符串，然后用来起始请求动漫列表数据
		// An index without filter rows leaves sort and content null.
		if (isLoaded_Index == true&& sort != null && content != null) {
			firstStartRequest();
		}
	}
	
	/**
	 * Results are dispatched by actionId and ignored once the activity is finishing. The index,
	 * list and detail results arrive as a Boolean success flag; the play list result is a
	 * MediaItem.
	 */
	@Override
	public void bindData(int actionId, Object result) {
		if(!isFinishing()){
			super.bindData(actionId, result);
			
			if (actionId == Utils.GET_MAIN_INDEX_ITEM_DATA) {
				// Only the first index to arrive is used; a resume before it came asked again.
				if((Boolean)result && !isLoaded_Index){//访问成功
					if(mIndex != null) {			//获取成功时，生成索引视图并请求列表
					
						sort = mIndex.getSort();
						content = mIndex.getMainIndexContent();
						
						// For each group this builds a title, a three-column filter grid and
						// spacer views, after first requesting page 1 of the list.
						if((sort !=null) && ( content != null)){
							firstStartRequest();
							for(int j=0;j<content.size();j++){
								maiIndexItemList=content.get(j).getMainIndexItemList();
								String typeTitle=content.get(j).getTypeTitle();
								
								TextView tvIndex=new TextView(mBaseActivity);
								tvIndex.setTextSize(14);
								tvIndex.setTextColor(getBaseContext().getResources().getColorStateList(R.color.indexcolor));
								tvIndex.setText(typeTitle);
								tvIndex.setClickable(false);
								MyGridView gvIndex = new MyGridView(mBaseActivity);
								gvIndex.setNumColumns(3);
								// The grid id is the group position, which indexGridListener reads
								// back to know which indexKeyList slot to overwrite.
								gvIndex.setId(j);
								gvIndex.setSelector(new ColorDrawable(Color.TRANSPARENT));
								gvIndex.setVerticalSpacing(5);
								gvIndex.setHorizontalSpacing(0);
								gvIndex.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
								gvIndex.setGravity(Gravity.LEFT);
								MainIndexAdapter mainIndexAdapter = new MainIndexAdapter(mBaseActivity, maiIndexItemList);
								gvIndex.setAdapter(mainIndexAdapter);
								// The listener gets the group's item count so it can reset every
								// other button in that grid.
								gvIndex.setOnItemClickListener(new indexGridListener(maiIndexItemList.size()));
								
								gvIndex.setOnTouchListener(Utils.focusOnTouchListener(AnimationActivity.this, mSearchBox, mSearchBarRelaLayout));
								
								ImageView ivtop = new ImageView(mBaseActivity);
								// Three transparent 5-pixel spacers plus a 3-pixel coloured
								// divider separate the groups.
								LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 5);  
								ivtop.setLayoutParams(lpt);	
								ivtop.setBackgroundColor(Color.parseColor("#00000000"));
								ImageView ivshadow = new ImageView(mBaseActivity);
								LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 5);  
								ivshadow.setLayoutParams(lps);	
								ivshadow.setBackgroundColor(Color.parseColor("#00000000"));
								ImageView ivbottom = new ImageView(mBaseActivity);
								LayoutParams lpb = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 5);  
								ivbottom.setLayoutParams(lpb);
								ivbottom.setBackgroundColor(Color.parseColor("#00000000"));
								
								ImageView ivline = new ImageView(mBaseActivity);
								ivline.setBackgroundColor(Color.parseColor("#DBC6A7"));
								LayoutParams lpl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 3);  
								ivline.setLayoutParams(lpl);
								//标签、间隔(上面当间隔)、索引项StringGridView、间隔(下面当阴影)、分割线、间隔(垫底，用来分隔各个索引项)
								if(indexGridViewLayout!=null){
									indexGridViewLayout.addView(tvIndex);
									indexGridViewLayout.addView(ivtop);
									indexGridViewLayout.addView(gvIndex);
									indexGridViewLayout.addView(ivshadow);
									indexGridViewLayout.addView(ivline);
									indexGridViewLayout.addView(ivbottom);
								}

							}
						}
					}
					// Set when the request first reports success, even if mIndex, sort or content
					// is null. Message 2 is sent only after both index and list have loaded,
					// whichever arrives last.
					isLoaded_Index = true;
					if (isLoaded_Index == true && isLoaded_Content == true) {
						fxHandler.sendEmptyMessage(2);
					}
				}

			} else if (actionId == Utils.MOVIE_GET_CONTENT_DATA) {
				// Reset for success and failure alike, so a failed page does not stop later scroll
				// requests.
				isLoaded_Page = true;
				if((Boolean)result){//访问成功
					
					// The adapter is bound to mVideoItems and refreshed. If mVideoItems is null, a
					// new empty list and adapter are installed so the grid and the scroll check
					// still have an adapter to read.
					if (mVideoItems != null) {//数据加载成功,mVideoItems不为null
						if(mMovieGridAdapter == null){
							LogUtil.i(TAG, "初始化mMovieGridAdapter---------");
							mMovieGridAdapter= new MovieGridAdapter(AnimationActivity.this, mVideoItems);
							mMovieGridView.setAdapter(mMovieGridAdapter); 
						}else{
							LogUtil.i(TAG, "更新mMovieGridAdapter");
							mMovieGridAdapter.setList(mVideoItems);
							mMovieGridAdapter.notifyDataSetChanged();
						}
					} else {//电影没有数据加载
						LogUtil.i(TAG, "mVideoItems == null 电影没有数据加载");
						mMovieGridAdapter = null;
						mVideoItems = new ArrayList<IPageList>();
						mMovieGridAdapter = new MovieGridAdapter(AnimationActivity.this, mVideoItems);
						mMovieGridView.setAdapter(mMovieGridAdapter); 
					}
					
					isLoaded_Content = true;
					if (isLoaded_Index == true && isLoaded_Content == true) {
						fxHandler.sendEmptyMessage(2);
					}
					
				}else{
					// On failure page is stepped back so the next scroll asks for the same page
					// again. For example, if page 3 fails, page becomes 2 and the next scroll
					// raises it to 3. The page > 1 test keeps it from dropping below 1.
					if (isLoaded_Index == true && page > 1) {
						page--;
					}
				}
				
				// The empty-data view follows the list size after every list result, whether it
				// succeeded or failed.
				if (mVideoItems != null && mVideoItems.size() > 0) {
					mDataNull.setVisibility(View.GONE);
				} else {
					mDataNull.setVisibility(View.VISIBLE);
				}
				 
			} else if (actionId == Utils.GET_MEDIA_BY_SERVER) {
				// The media dialog opens only on success, but the waiting dialog is closed either
				// way.
				if((Boolean)result){//访问成功
					if(mMedia != null && !isFinishing()){
						mMediaShowUtil.openMediaDialog(this, mMedia);					
					}
				}
				Utils.closeWaitingDialog();
			} else if (actionId == Utils.GET_PLAY_LIST_DATA) {
				//请求位置更新之后的节目数据
				if(result != null){
					mMediaShowUtil.startPlayerFirst(this, mMedia, ((MediaItem)result));
					Utils.closeWaitingDialog();
					mMediaShowUtil.closeMediaDialog();
				}
			}
		}
	}
	
	/**
	 * Example: if the first visible item is 32 and 8 are visible, lastItem is 40, which matches
	 * the count of one full 40-item page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
		LogUtil.i(TAG, "lastItem:" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More is requested only when the last item is visible, no page is pending and scrolling
		// has stopped.
		if (lastItem == mMovieGridAdapter.getCount() && isLoaded_Page) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// No request is made once page equals hasNum's pagenum. page is raised before the
				// call, so the second scroll load asks for "&page=2". No other page is asked for
				// until this one has come.
				if (hasNum.getPagenum().intValue() != page ) {
					fxHandler.sendEmptyMessage(3);
					page += 1;
					isLoaded_Page = false;
					new NetWorkTask().execute(AnimationActivity.this,
							Utils.MOVIE_GET_CONTENT_DATA,
							AnimationActivity.this.fxHandler, mVideoItems, hasNum,
							mContentUrl + "&page=" + page);
					LogUtil.v(TAG, "动漫页滚动请求的详细地址" + mContentUrl + "&page=" + page);
					mMovieGridAdapter.notifyDataSetChanged();
				}else{
					Utils.showToast(AnimationActivity.this, "没有数据了", Toast.LENGTH_SHORT);
				}
				LogUtil.i(TAG, "onScrollStateChanged-lastItem:" + lastItem);
			}
		}
	}
	
	/**
	 * One instance is attached to each filter grid; itemCount is that group's item count.
	 */
	private class indexGridListener implements OnItemClickListener{
		int itemCount;
		
		public indexGridListener(int itemCount) {
			this.itemCount = itemCount;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//索引条件切换时要作的事情，比如动漫里边分为几年或者国漫还是日韩漫区别，点击Button,
			//把点击的按钮当作选中的，把其它的设置取消选中，把请求地址中多此点击项的参数修改
			try {
				// The parent's id is the group position set when the grid was built.
				int indexStringGrid=parent.getId();	//用来确定是哪一个索引项，好对相应的indexKeyList索引项的值
				String itemKey=((MainIndexItem)parent.getItemAtPosition(position)).getKey(); //取得这一条索引项的键值
				Log.v(TAG, "用户选择了第"+indexStringGrid+"个筛选条件的"+itemKey+"项");
				// If the slot does not exist, set throws; the exception is caught and logged, the
				// buttons still change and the list is re-requested with the keys already held.
				indexKeyList.set(indexStringGrid, itemKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each filter item view is a Button; the clicked one gets the selected colour and
			// background, and the loop resets the rest.
			Button tv = ((Button)view);
			tv.setTextColor(AnimationActivity.this.getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.main_index_btn_bg);
			
			for(int i = 0; i < itemCount; i++){ //设置GridView中Item不选中的背景 
				if(i != position){
					Button adptTv = (Button)parent.getChildAt(i);
					adptTv.setBackgroundResource(0);
					adptTv.setTextColor(AnimationActivity.this.getResources().getColor(R.color.indexcolor));
				}
			}
			// Clearing this makes message 2 wait for the new list. A resume before that list
			// arrives would call firstStartRequest and request again with the current keys.
			isLoaded_Content=false;

			//设置正在加载框
			if(!isLoaded_Content){
				fxHandler.sendEmptyMessage(3);
			}

			//请求操作,刷新数据
			page = 1;
			mVideoItems= new ArrayList<IPageList>();
			if (mDataNull != null) {
				mDataNull.setVisibility(View.GONE);
			}
			mMovieGridAdapter= new MovieGridAdapter(AnimationActivity.this, mVideoItems);
			mMovieGridView.setAdapter(mMovieGridAdapter);
			
			//重新拼接请求地址
			String requesString = requesDataEncoder();
			// Example: with sort {"area","year"} and keys {"jp","2010"}, this is the content base
			// URL + "cartoon&area=jp&year=2010&pagesize=40", and the request adds "&page=1".
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL + type + requesString + "&pagesize=" + pagesize;
			Log.v(TAG, "详细请求地址"+mContentUrl);
			new NetWorkTask().execute(AnimationActivity.this,
					Utils.MOVIE_GET_CONTENT_DATA,
					AnimationActivity.this.fxHandler, mVideoItems, hasNum,
					mContentUrl + "&page=" + page);

		}
	}

	/**
	 * 按各索引项当前选中的键值拼接请求参数，如 &area=...&year=...
	 */
	private String requesDataEncoder(){
        // Pairs each indexKeyList entry with sort at the same position and URL-encodes the key as
        // UTF-8. It returns "" when indexKeyList is null or empty. If an exception is thrown, it
        // returns whatever pairs were built before it.
        String result = "";
    	
        try {
        	if(indexKeyList != null){       		
        		for(int i = 0; i < indexKeyList.size(); i++){
        			String indexItemKey = indexKeyList.get(i); 
        			// sort must have at least as many entries as indexKeyList; if it does not, the
        			// exception ends the loop early.
        			result += ("&" + sort[i] + "=" + URLEncoder.encode(indexItemKey, "UTF-8"));
				}
        		Log.v(TAG, "请求参数字符串为"+result);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * 首次进入时拼接请求地址，起到第一次请求的作用  
	 * 取各个索引项的第一项键值拼接url，并请求第一页列表数据
	 */
	private void firstStartRequest(){
		if (!isLoaded_Content) {
			fxHandler.sendEmptyMessage(3);
			// requesString is only logged; the URL itself is built by requesDataEncoder, which
			// encodes the keys.
			String requesString = "";
			// Loops over sort but reads content.get(i), so content needs at least sort.length
			// groups. A key is added only when a group has a non-null first item, and indexKeyList
			// stays aligned with sort and the grid ids only when every group adds one. The first
			// keys are taken only once; a later call (a resume while page 1 is still loading or has
			// failed) asks again with the keys chosen so far.
			boolean firstKeys = indexKeyList.isEmpty();
			for (int i = 0; firstKeys && i < sort.length; i++) {
				ArrayList<MainIndexItem> maiIndexItem = content.get(i).getMainIndexItemList();
				if(maiIndexItem.size() > 0){
					MainIndexItem gridItem = maiIndexItem.get(0);
					if(gridItem != null){
						requesString += ("&" + sort[i] + "=" + gridItem.getKey());
						indexKeyList.add(gridItem.getKey());
					}
				}
			}
			Log.v(TAG, "首次请求动漫列表页的字符串"+requesString);
			// A list of its own, so a page 1 still on its way cannot add to this one.
			mVideoItems = new ArrayList<IPageList>();
			// page is not reset here, so the request uses the current page value, which is 1 on
			// the first call.
			mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL + type+requesDataEncoder()+"&pagesize="+pagesize;
			Log.v(TAG, "首次请求拼接好的列表页请求字符串"+mContentUrl);
			new NetWorkTask().execute(AnimationActivity.this,
					Utils.MOVIE_GET_CONTENT_DATA,
					AnimationActivity.this.fxHandler, mVideoItems, hasNum,
					mContentUrl + "&page=" + page);
		}
	}
}
