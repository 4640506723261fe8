/*
 * Shows a filterable, paged grid of movies. onResume asks the server for the filter index into
 * mIndex; when bindData gets it, firstStartRequest takes the first key of each filter row, builds
 * mContentUrl and asks for page 1, and one row of option buttons is drawn per filter. Picking an
 * option replaces that row's key in indexKeyList and restarts at page 1 with a new list and
 * adapter, while scrolling to the bottom asks for the next page into the current list. Tapping a
 * movie fetches its details into mMedia and opens a dialog, and a chosen episode starts the
 * player. Replies are handled in bindData, switched on the action id.
 */
package com.obrilor.video.movie;

import android.content.Context;
import android.content.Intent;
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
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MovieActivity extends BaseActivity implements AbsListView.OnScrollListener,IBindData
{
	private final static String TAG="MovieActivity";
	
	/**
	 * Filled by the index request started in onResume; created in iniIndexView during onCreate, so
	 * it exists before the first resume.
	 */
	private  MainIndex mIndex;
	/**
	 * Holds the option list of the row last built in bindData; each row's click listener keeps
	 * only that row's size.
	 */
	private  ArrayList<MainIndexItem> maiIndexItemList;
	/**
	 * Filter rows from the index; row i lines up with sort[i] and with entry i of indexKeyList.
	 */
	private  ArrayList<MainIndexContent> content;
	
	/**
	 * The chosen key per filter row, in row order; requesDataEncoder pairs entry i with sort[i].
	 * Filled with first keys by firstStartRequest and changed in place by the row click listener.
	 */
	private  ArrayList<String> indexKeyList;
	
	/**
	 * Set once the first successful index reply has been handled; until then each resume asks for
	 * the index again.
	 */
	private  boolean isLoaded_Index =false;   
	/**
	 * Set when a list reply succeeds and cleared when a filter option is picked; firstStartRequest
	 * requests nothing while it is true.
	 */
	private  boolean isLoaded_Content =false;   
	/**
	 * Page last asked for, starting at 1; compared with the page number in hasNum to stop scroll
	 * loads.
	 */
	private  int page = 1;
	/** False while a page asked for by scrolling is still on its way. */
	private  boolean isLoaded_Page =true;
	/**
	 * Given to each list request; its page number is read in onScrollStateChanged to tell whether
	 * another page may be asked for.
	 */
	private  HasNum hasNum;
	/**
	 * Detail object for the tapped movie, reused for every tap and passed to the media dialog and
	 * the player.
	 */
	private  Media mMedia;
	private  LinearLayout indexGridViewLayout=null;
	/**
	 * gridview 列表布局
	 */
	private  GridView mMovieGridView;

	
	/**
	 * 加载的图片ITEM
	 */
	private   ArrayList<IPageList> mVideoItems;
	/**
	 * Replaced with a new adapter whenever a filter option is picked, so rows from the old list
	 * are not shown.
	 */
	private   MovieGridAdapter mMovieGridAdapter;
	
	/*********http******/
	private   String[] sort;
	/**
	 * Base list URL with filter keys and page size but no page parameter, so each page request
	 * only appends "&page=n".
	 */
	private   String  mContentUrl= "";
	private   String  type="movie";
	private   String  pagesize="40";
	
	/**
	 * 显示数据为空
	 */
	private   LinearLayout mDataNull = null;
	
	/**加载更多数据*/
	private  int lastItem = 0; //已经看到的最后一个item 

	/**
	 * Views and the adapter are set up in initLoading before iniIndexView, and both loaded flags
	 * start false so the first onResume asks for the index.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//初始化本页flag
		changeFilmImage(R.drawable.main_button_bg_press,R.drawable.button_movie_press, -1);
		//初始化本页title
		setToppartTitleText(getString(R.string.navi_text_film));
		
		ActivityHolder.getInstance().addActivity(this);
		initLoading();
		iniIndexView();
		isLoaded_Index=false; 
		isLoaded_Content=false;
	}
	/**
	 * Keeps getIntent returning the newest intent when the activity is brought back rather than
	 * created anew.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 把当前的Intent替换之前的
		 setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String indexUrl=ConstantUtils.GET_MEDIA_INDEX_DATA_URL + type;
		// 请求索引数据，后面请求列表数据页的参数是从索引里面，（第一个筛选项来得到默认请求参数）
		if(!isLoaded_Index)
		{
			fxHandler.sendEmptyMessage(3);
			// The task fills mIndex; the result is handled in the GET_MAIN_INDEX_ITEM_DATA case of
			// bindData.
			new NetWorkTask().execute(this,Utils.GET_MAIN_INDEX_ITEM_DATA,fxHandler,mIndex,indexUrl);
		}
		// On a later resume the index is already present, and firstStartRequest requests nothing
		// if content has already loaded. An index without filter rows leaves sort and content null.
		if(isLoaded_Index&&sort!=null&&content!=null)
		{
			//索引页 加载完毕后，列表第一页加载开始
			firstStartRequest();
		}
	}

	@Override
	protected View setCenterView() {
	  	return mLayoutInflater.inflate(R.layout.main_movie_activity, null);
	}

	@Override
	protected View getIndexView() {
		// 构造首页 View
  	   return  mLayoutInflater.inflate(R.layout.main_movie_index,null);
	}
	
	/**
	 * 索引页的初始化操作，
	 */
	private void iniIndexView() {
		// The saved flag for this channel, default true, decides whether the filter panel starts
		// shown; when false the panel is hidden and isSearchFlexibleRigth is flipped so the toggle
		// state matches the hidden panel.
		iniMainIndexView();
		boolean isBackBtn=getSharedPreferences("indexBackBtnFlag", Context.MODE_PRIVATE).getBoolean("movie", true);
		if(!isBackBtn)
		{
			setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
			hideLayoutIndex();
			isSearchFlexibleRigth=!isSearchFlexibleRigth;
		}
		else
		{
			setToppartSearchFlexible(R.drawable.channel_arrow_bg);
			showLayoutIndex();
		}
		mIndex=new MainIndex();
	}

  
   /**
	 * 页面变量的初始化
	 */
	@SuppressWarnings("deprecation")
	private void initLoading(){
  	  indexKeyList=new ArrayList<String>();
	    // Container that the filter rows built in bindData are added to.
	    indexGridViewLayout=(LinearLayout) findViewById(R.id.addviewlayout);
	  	mMovieGridView = (GridView)findViewById(R.id.movie_gridview);
	  	// A transparent selector, so tapped cells show no default highlight.
	  	mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	  	// 数据中的列表为空 布局
	  	mDataNull = (LinearLayout)findViewById(R.id.data_is_null);
	  	 
	  	mMedia =new  Media();
	  	
	  	mMovieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				// Grid entries are cast to Item; its mid picks the movie whose details are
				// fetched.
				Item itemData = (Item) parent.getAdapter().getItem(position);
				if(itemData!=null)
				{
					Utils.startWaitingDialog(mBaseActivity);
					String requestUrl=ConstantUtils.GET_MEDIA_DATA_URL + itemData.getMid();
					// The reply arrives in the GET_MEDIA_BY_SERVER case of bindData, which closes
					// the waiting dialog opened above.
					new NetWorkTask().execute(MovieActivity.this,Utils.GET_MEDIA_BY_SERVER,fxHandler,mMedia,requestUrl);
				}
			}
		});
		
	   // 构造存放加载后的数据
  	  hasNum=new HasNum();
  	  // Scroll callbacks drive next-page loading through onScroll and onScrollStateChanged.
  	  mMovieGridView.setOnScrollListener(this);
  	  mVideoItems = new ArrayList<IPageList>();
  	  LogUtil.e(TAG, "onCreate===");
  	  // The adapter holds this same list object until setList or a new adapter replaces it.
  	  mMovieGridAdapter = new MovieGridAdapter(this,mVideoItems);
  	  mMovieGridView.setAdapter(mMovieGridAdapter);
  	 // 设置触摸监控对于GridView 对空白区域
  	  mMovieGridView.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout)); 	    
  	}
	
	/**
     * 第一次请求
     * */
  private  void firstStartRequest() 
  {
    	// Reached from bindData right after the index arrives and from onResume on later resumes;
    	// both paths first check that sort and content are non-null.
    	if(!isLoaded_Content)
    	{
    		fxHandler.sendEmptyMessage(3);
    		String tempEncodeString="";
    	    // content must have at least sort.length rows, because content.get(i) is read for each
    	    // sort entry. The first keys are taken only once; a later call (a resume while page 1
    	    // is still loading or has failed) asks again with the keys chosen so far.
    	    boolean firstKeys=indexKeyList.isEmpty();
    	    for (int i = 0; firstKeys && i < sort.length; i++) 
    		{
    			ArrayList<MainIndexItem> indexItems=  content.get(i).getMainIndexItemList();
    			// A row with no options or a null first option adds no key.
    			if(indexItems.size()>0)
    			{
    				MainIndexItem firstItem=indexItems.get(0);
    				if(firstItem!=null)
    				{
    					//遍历得到第一个索引信息，作为请求列表的参数信息
    					tempEncodeString+="&"+sort[i]+"="+firstItem.getKey();
    					indexKeyList.add(firstItem.getKey());
    				}
    			}
    		}
    	   // Restarts at page 1 so later scroll loads count on from here.
    	   page = 1;
    	   // A list of its own, so a page 1 still on its way cannot add to this one.
    	   mVideoItems = new ArrayList<IPageList>();
    	   Log.v(TAG, "\u9996\u6b21\u8bf7\u6c42\u7535\u5f71\u9875\u5217\u8868\u9875\u7684\u5b57\u7b26\u4e32"+tempEncodeString);
    	   // For example, the base URL + "movie" + "&a=x&b=y" + "&pagesize=40", the keys
    	   // URL-encoded. The page parameter is added at request time.
    	   mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL+type+requesDataEncoder()+"&pagesize="+pagesize;
    	   Log.v(TAG, "\u9996\u6b21\u8bf7\u6c42\u62fc\u63a5\u597d\u7684\u5217\u8868\u9875\u8bf7\u6c42\u5b57\u7b26\u4e32"+mContentUrl+"&page="+page);
  	       // mVideoItems and hasNum are handed to the task; the outcome comes back as a Boolean in
  	       // the MOVIE_GET_CONTENT_DATA case of bindData.
  	       new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems, hasNum,mContentUrl+"&page="+page);
		}
    	
    }
  
  /**
   * For list, index and media replies obj is a Boolean success flag; for an episode pick it is the
   * chosen MediaItem.
   */
  @Override
	public void bindData(int actionId, Object obj) {
		if(isFinishing())
		{//如果界面关闭
			return ;
		}
		super.bindData(actionId, obj);
		switch (actionId) {
		// isLoaded_Page is reset first, on success or failure, so a failed page does not block
		// later scroll loads.
		case Utils.MOVIE_GET_CONTENT_DATA:
			// ***************** 获得电影内容数据显示结果
			isLoaded_Page=true;
			boolean isLoadContent=(Boolean) obj;
			if(isLoadContent)
			{
				//选择完筛选项目之后，列表进行更新
				if(mVideoItems !=null)
				{
					if(mMovieGridAdapter==null)
					{
						LogUtil.i(TAG, "\u521d\u59cb\u5316mMovieGridAdapter---------");
						mMovieGridAdapter=new MovieGridAdapter(MovieActivity.this,mVideoItems);
						mMovieGridView.setAdapter(mMovieGridAdapter);
					}
					else
					{
						LogUtil.i(TAG, "\u66f4\u65b0mMovieGridAdapter");
						// setList swaps in the current list, which after a filter pick or first
						// request is a new object, and notifyDataSetChanged redraws the grid.
						mMovieGridAdapter.setList(mVideoItems);
						mMovieGridAdapter.notifyDataSetChanged();
				    }
				}
				else
				{
					// With no list, an empty list and a fresh adapter are put in place so the grid
					// and the getCount check in onScrollStateChanged have a list to read.
					LogUtil.i(TAG, "mVideoItems == null \u7535\u5f71\u6ca1\u6709\u6570\u636e\u52a0\u8f7d");
					mMovieGridAdapter = null;
					mVideoItems = new ArrayList<IPageList>();
					mMovieGridAdapter = new MovieGridAdapter(this,mVideoItems);
					mMovieGridView.setAdapter(mMovieGridAdapter);
				}
				this.isLoaded_Content=true;
				if(isLoaded_Index&&this.isLoaded_Content)
				{
					// Sent only once both the index and the content have loaded; the index case
					// checks the same pair, so whichever reply arrives last sends it.
					fxHandler.sendEmptyMessage(2);
				}
			}
			else
			{
				//加载失败
				if(this.isLoaded_Index&&page>1)
				{
					// Undoes the increment made before a scroll request; for example a failed page
					// 3 leaves page at 2, so the next bottom scroll asks for page 3 again.
					page--;
				}
			}
			
			// The empty-data view follows the current list after every list reply, failed ones
			// included.
			if(mVideoItems!=null&&mVideoItems.size()>0)
			{
				
				mDataNull.setVisibility(View.GONE);
			}
			else
			{
				
				mDataNull.setVisibility(View.VISIBLE);
			}
			break;
			
		// ****************** 获得电影索引
		case Utils.GET_MAIN_INDEX_ITEM_DATA:
			boolean isLoadIndex=(Boolean) obj;
			// Only the first index to arrive is used; a resume before it came asked again.
			if(isLoadIndex&&!this.isLoaded_Index)
			{
				if(mIndex!=null)
				{
					// sort gives the query parameter name for each filter row; nothing is
					// requested or drawn unless both sort and content are present.
					sort=mIndex.getSort();
					content=mIndex.getMainIndexContent();
					if(sort!=null&&content!=null)
					{	
						// The first page is requested before the rows are drawn, since it needs
						// only sort, content and indexKeyList.
						firstStartRequest();//索引页 加载完毕后，列表第一页加载开始
						
						//相当于遍历每行筛选项目的按钮
						for(int i=0;i<content.size();i++){
							
							maiIndexItemList= content.get(i).getMainIndexItemList();
							
							String typeTitle=content.get(i).getTypeTitle();
							
							TextView typeTitleView=new TextView(mBaseActivity);
							typeTitleView.setTextSize(14);
							typeTitleView.setTextColor(getBaseContext().getResources().getColorStateList(R.color.indexcolor));
							typeTitleView.setText(typeTitle);
							typeTitleView.setClickable(false);
							
							MyGridView indexGridView=new MyGridView(mBaseActivity);
							indexGridView.setNumColumns(3);
							// The row position becomes the grid's id, which the click listener
							// reads to know which entry of indexKeyList to replace.
							indexGridView.setId(i);
							indexGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							// 水平和垂直坐标以及和上面的间隔样式调整
							indexGridView.setVerticalSpacing(5);
							indexGridView.setHorizontalSpacing(0);
							indexGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							// 数据索引定位在最左面展现出来
							indexGridView.setGravity(Gravity.LEFT);
							// Each row gets its own adapter over that row's options, laid out
							// three to a line.
							indexGridView.setAdapter(new MainIndexAdapter(mBaseActivity,maiIndexItemList));
						
							// 设置 筛选点击事件处理
							indexGridView.setOnItemClickListener(new indexGridOnClickListener(maiIndexItemList.size()));
							
							// 设置触摸监控
							indexGridView.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
							
							
							//间隔的view布局
							ImageView topimg=new ImageView(mBaseActivity);
							// These are 5-pixel transparent spacers.
							LinearLayout.LayoutParams topimgparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
							topimg.setLayoutParams(topimgparams);
							topimg.setBackgroundColor(Color.parseColor("#00000000"));
							
							ImageView bottomimg=new ImageView(mBaseActivity);
							LinearLayout.LayoutParams bottomimgparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
							bottomimg.setLayoutParams(bottomimgparams);
							bottomimg.setBackgroundColor(Color.parseColor("#00000000"));
							
							ImageView bottomimg2=new ImageView(mBaseActivity);
							LinearLayout.LayoutParams bottomimgparams2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
							bottomimg2.setLayoutParams(bottomimgparams2);
							bottomimg2.setBackgroundColor(Color.parseColor("#00000000"));
							
							// 分隔横线
							ImageView linebg=new ImageView(mBaseActivity);
							// A 3-pixel divider closes each row; a row is stacked as title,
							// spacer, options, spacer, divider, spacer.
							linebg.setBackgroundColor(Color.parseColor("#DBC6A7"));
							LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);
							linebg.setLayoutParams(p);
							if(indexGridViewLayout!=null)
							{
								indexGridViewLayout.addView(typeTitleView);
								indexGridViewLayout.addView(topimg);
								indexGridViewLayout.addView(indexGridView);
								indexGridViewLayout.addView(bottomimg);
							    indexGridViewLayout.addView(linebg);
							    indexGridViewLayout.addView(bottomimg2);
							}
						}
					}
				}
				// 索引加载完成
				this.isLoaded_Index=true;
				if(isLoaded_Index&&this.isLoaded_Content)
				{
					fxHandler.sendEmptyMessage(2);
				}
			}
			break;
			
		// ****************** 获得媒资信息
		case Utils.GET_MEDIA_BY_SERVER:
			// The detail dialog opens only on success and while the activity is still open; the
			// waiting dialog is closed either way.
			if((Boolean)obj)
			{
				if(mMedia!=null&&!isFinishing())
				{
					mMediaShowUtil.openMediaDialog(MovieActivity.this, mMedia);
					
				}
				
			}
			Utils.closeWaitingDialog();
			break;
			
			
		// ****************** 选择片集(挑集的Item实体)
		case Utils.GET_PLAY_LIST_DATA:
			// Playback starts with the current mMedia and the picked episode, then the waiting and
			// media dialogs are closed.
			MediaItem itemSelect= (MediaItem)obj;
			 if(itemSelect!=null)
			 {
				mMediaShowUtil.startPlayerFirst(MovieActivity.this, mMedia, itemSelect);
				Utils.closeWaitingDialog();
				mMediaShowUtil.closeMediaDialog();
			 }
			break;
		}
	}

	
   /**
     * 页面列表 scroll 加载更多内容
     * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// lastItem is one past the last visible position; for example first visible 30 with 10
		// shown gives 40, equal to the count of a 40-item list scrolled to its end.
		this.lastItem = firstVisibleItem + visibleItemCount ; 
		System.out.println("lastItem:"+lastItem);
		
	}
	/**
	 * A next page is asked for only when scrolling stops with the last item in view and no page
	 * request is pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 //lastItem==mMovieGridAdapter.getCount()时，表示滚动条已经处于最底部
		if(lastItem==mMovieGridAdapter.getCount()&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&isLoaded_Page)
		{
			
			// Once page equals the page number held in hasNum, no request is made and a toast is
			// shown instead.
			if(hasNum.getPagenum().intValue()!=page){
				fxHandler.sendEmptyMessage(3);
				// Incremented before the request; bindData steps it back if the load fails. No
				// other page is asked for until this one has come.
				page++;
				isLoaded_Page=false;
				// The same list object is passed, so the next page is requested into the list the
				// adapter already shows, unlike a filter pick, which passes a new list.
				new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems, hasNum,mContentUrl+"&page="+page);
				Log.v(TAG, "\u52a8\u6f2b\u9875\u6eda\u52a8\u8bf7\u6c42\u7684\u8be6\u7ec6\u5730\u5740"+mContentUrl+"&page="+page);
				mMovieGridAdapter.notifyDataSetChanged();
			}else{
				Utils.showToast(this, "\u6ca1\u6709\u6570\u636e\u4e86", Toast.LENGTH_SHORT);
			}
			LogUtil.i(TAG,"onScrollStateChanged-lastItem:"+lastItem);
		}
	}
	 
	
	/***
	 * 媒资查询索引的GridView 选择 键事件的监听
	 ****/
	private class indexGridOnClickListener implements AdapterView.OnItemClickListener{
		
	  /**
	   * Number of options in this row, used to reset the style of every other button in it.
	   */
	  private int itemCount;
	  public indexGridOnClickListener(int itemCount)
	  {
		  this.itemCount=itemCount; 
	  }	  
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		  // Any exception here, such as a row index with no entry in indexKeyList, is printed, and
		  // the styling and reload below still run.
		  try{
				int indexnum=parent.getId();
				String indexString=((MainIndexItem)parent.getItemAtPosition(position)).getKey();
				Log.v(TAG, "\u7528\u6237\u9009\u62e9\u4e86\u7b2c"+indexnum+"\u4e2a\u7b5b\u9009\u6761\u4ef6\u7684"+indexString+"\u9879");
				indexKeyList.set(indexnum,indexString);
			}catch(Exception e){
				e.printStackTrace();
			}
			// 设置被选中项的选中效果
	    	((Button)view).setTextColor(getResources().getColor(R.color.white));
	    	view.setBackgroundResource(R.drawable.main_index_btn_bg);
			
			//其余项恢复未选中样式
		    for (int i = 0; i <this.itemCount; i++) {
		        // Every other button of the row gets the unselected look, so one option per row
		        // appears selected.
		        if (i != position) {
		        	Button gview = (Button) parent.getChildAt(i);
		        	gview.setBackgroundResource(0);
		        	gview.setTextColor(getResources().getColor(R.color.indexitem));
		        }
		    }	
			// With the flag cleared, a resume before this request finishes lets firstStartRequest
			// ask again with the keys chosen so far.
			isLoaded_Content=false;
			if(!isLoaded_Content)
	    	{
				fxHandler.sendEmptyMessage(3);
	    	}
	    	// A new list and adapter replace the old ones, so results of the previous filter are
	    	// dropped and paging restarts at 1.
	    	page = 1;
	    	//选择筛选条件查找时，进行初始化操作
	    	mVideoItems = new ArrayList<IPageList>();
	    	if(mDataNull != null)
			{
				mDataNull.setVisibility(View.GONE);
			}
	        mMovieGridAdapter=new MovieGridAdapter(MovieActivity.this,mVideoItems);
	        mMovieGridView.setAdapter(mMovieGridAdapter);
	        // 请求拼装,拼接索引的筛选条件，进行访问
	        String tempEncodeString = requesDataEncoder();
	        // For example, a new key picked in the second row changes only the second
	        // "&name=value" pair of the URL.
	        mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL+type+tempEncodeString+"&pagesize="+pagesize;
	        Log.v(TAG, "\u8be6\u7ec6\u8bf7\u6c42\u5730\u5740"+mContentUrl);
	        new NetWorkTask().execute(MovieActivity.this,Utils.MOVIE_GET_CONTENT_DATA,fxHandler,mVideoItems,hasNum,mContentUrl+"&page="+page);
		}
		
   }
	
	
   /**
    * Builds the query pairs from indexKeyList, URL-encoding each key as UTF-8 and naming it
    * sort[i], so indexKeyList must not be longer than sort; keys x and y under names a and b give
    * "&a=x&b=y". An exception ends the loop, and the pairs built so far are returned.
    */
   private String requesDataEncoder() {
	   String tempEncodeString="";
        try
        {
	     if(indexKeyList!=null)
    	  {
	    	  tempEncodeString="";
	    	  for (int i = 0; i < indexKeyList.size(); i++) 
	    	  {
	    		String s = indexKeyList.get(i);
	    		tempEncodeString+="&"+sort[i]+"="+URLEncoder.encode(s,"UTF-8");
	    	  }
	    	Log.v(TAG, "\u8bf7\u6c42\u53c2\u6570\u5b57\u7b26\u4e32\u4e3a"+tempEncodeString);
	    	} 
        }
        catch(Exception e)
        {
    	   e.printStackTrace();
        }
	     
	    return tempEncodeString;
	
   }
}
