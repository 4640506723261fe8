/*
 * Shows a grid of "variety" titles that can be narrowed by filter categories and is loaded page by
 * page as the user scrolls. onCreate builds the views and state, and onResume asks for the filter
 * index. The index reply in bindData adds one row of option buttons per category and starts the
 * first list request. Scrolling to the bottom asks for the next page, and tapping a filter option
 * restarts from page 1 with the chosen keys. The request methods and bindData share page, the
 * isLoaded flags, mVideoItems, hasNum and mContentUrl, and every network reply comes back through
 * bindData.
 */
package com.obrilor.video.variety;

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
 * Receives network replies through IBindData.bindData and its own scroll events for paging. Each
 * reply is told apart by the action code given when its task was started.
 */
public class VarietyActivity extends BaseActivity implements IBindData,
        AbsListView.OnScrollListener {
    private static final String TAG = "VarietyActivity";
    private GridView mMovieGridView;

    private Media mMedia;
    private MovieGridAdapter mMovieGridAdapter;
    private MainIndex mIndex;
    /**
     * Passed to every list request. Its pagenum is compared with page to decide whether another
     * page exists.
     */
    private HasNum hasNum;
    /**
     * 1-based number of the last list page requested. It is reset to 1 by the first request and by
     * every filter change.
     */
    private int page = 1;
    /**
     * False only while a scroll request is waiting for its reply. This keeps a second page from
     * being asked for at the same time.
     */
    private boolean isLoaded_Page = true;// 滚动请求的下一页是否已经返回

    private boolean isLoaded_Index = false;// 是否已经加载过筛选条件
    private boolean isLoaded_Content = false;// 是否已经加载过列表页数据
    /**
     * Request parameter names, one per filter category, matched by position with content and with
     * the keys in indexKeyList.
     */
    private String[] sort;
    private ArrayList<MainIndexContent> content;
    /**
     * Chosen key per category, indexed by the id given to that category's grid, so a filter click
     * can overwrite one slot.
     */
    private ArrayList<String> indexKeyList;
    /**
     * Reassigned for each category while the filter rows are built, so afterwards it holds the
     * last category's options.
     */
    private ArrayList<MainIndexItem> maiIndexItemList;

    private String type = "variety";// 列表页请求时候用到的type参数
    private String pagesize = "40";// 列表页请求时候用到的pagesize参数-每一页加载的个数
    /**
     * List that list requests fill and the adapter shows. Each new query replaces it with a new
     * list rather than clearing it.
     */
    private ArrayList<IPageList> mVideoItems;
    /**
     * Base list URL without "&page=", so every request can add the page number it wants.
     */
    private String mContentUrl = "";

    /**
     * Runs from the first index reply and from later resumes, but only sends a request while
     * isLoaded_Content is false.
     */
    private void firstStartRequest() {

        if (!this.isLoaded_Content) {
            // 启动详细的url请求
            this.fxHandler.sendEmptyMessage(3);

            // Builds "&sort[i]=key" pairs from the first option of each category. Position i in
            // indexKeyList only lines up with sort[i] if every category up to i has a non-null
            // first item; the filter listener and requesDataEncoder both rely on that alignment.
            // The first options are taken only once; a later call (a resume while page 1 is still
            // loading or has failed) asks again with the keys chosen so far.
            String requestStr = "";
            boolean firstKeys = indexKeyList.isEmpty();
            for (int i = 0; firstKeys && i < sort.length; i++) {
                ArrayList<MainIndexItem> mainIndexItemList = content.get(i).getMainIndexItemList();
                if (mainIndexItemList.size() > 0) {
                    MainIndexItem mainIndexItem = mainIndexItemList.get(0);
                    if (null != mainIndexItem) {
                        String key = mainIndexItem.getKey();
                        // With sort {"area","style"} and first keys "x" and "y", requestStr
                        // becomes "&area=x&style=y". It is only logged; the URL below is built by
                        // requesDataEncoder from indexKeyList.
                        requestStr = requestStr + "&" + sort[i] + "=" + key;
                        indexKeyList.add(key);// 默认选择每个筛选条件的第一个选项
                    }
                }
            }

            // 请求URL，用新的列表，还在路上的第一页不会加进来
            this.page = 1;
            mVideoItems = new ArrayList<IPageList>();
            Log.v(TAG, "首次请求动漫列表页的字符串" + requestStr);
            // mContentUrl is stored without a page number so that scrolling and retries can append
            // "&page=N" themselves. Here, type is the field "variety", not a bindData argument. The
            // keys are URL-encoded, as in filter requests.
            this.mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL + type + requesDataEncoder() + "&pagesize=" + pagesize;
            Log.v(TAG, "首次请求拼接好的列表页请求字符串" + mContentUrl + "&page=" + this.page);
            // The task gets the context, the action code, the handler, the list to fill, hasNum
            // and the full URL. The outcome arrives in bindData as a Boolean.
            new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, this.fxHandler, mVideoItems, hasNum, mContentUrl + "&page=" + this.page);

        }

    }

    /**
     * A stored flag for "variety" decides whether the filter panel starts shown (the default) or
     * hidden with the back-arrow icon.
     */
    private void iniIndexView() {
        iniMainIndexView();

        final SharedPreferences pref = getSharedPreferences("indexBackBtnFlag", Context.MODE_PRIVATE);
        boolean flag = pref.getBoolean("variety", true);
        if (!flag) {
            setToppartSearchFlexible(R.drawable.channel_arrow_back_bg);
            hideLayoutIndex();
            isSearchFlexibleRigth = isSearchFlexibleRigth ? false : true;

        } else {
            setToppartSearchFlexible(R.drawable.channel_arrow_bg);
            showLayoutIndex();
        }
        // onCreate creates mIndex here, before onResume hands it to the index request.
        this.mIndex = new MainIndex();
    }

    /**
     * <p> 方法名称：initLoading
     * <p> 方法描述：初始化列表框中的内容
     */
    private void initLoading() {
        // 初始化筛选条件容器
        indexKeyList = new ArrayList<String>();

        // Filter rows are later added to this container in bindData; the null check there covers a
        // layout without it.
        indexGridViewLayout = (LinearLayout) this
                .findViewById(R.id.addviewlayout);
        mMovieGridView = (GridView) this.findViewById(R.id.movie_gridview);

        mMovieGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 删除选择项出现的黑色背景
        mDataNull = (LinearLayout) this.findViewById(R.id.data_is_null);

        mMedia = new Media();
        // A tap fetches details for the tapped title's mid into the shared mMedia; the reply in
        // bindData opens the media dialog.
        mMovieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Item item = (Item) parent.getAdapter().getItem(position);
                if (null != item) {

                    // The waiting dialog opened here is closed in bindData when the details reply
                    // comes, whether it succeeded or not.
                    Utils.startWaitingDialog(mBaseActivity);

                    String str = ConstantUtils.GET_MEDIA_DATA_URL + item.getMid();
                    new NetWorkTask().execute(VarietyActivity.this, Utils.GET_MEDIA_BY_SERVER, fxHandler, mMedia, str);
                }
            }
        });


        // Must exist before any list request, because the first request and the scroll check both
        // use it.
        hasNum = new HasNum();

        mMovieGridView.setOnScrollListener(this);
        mVideoItems = new ArrayList<IPageList>();
        LogUtil.e(TAG, "onCreate===");
        // The adapter starts on the empty list; replies later hand it the current list through
        // setList.
        mMovieGridAdapter = new MovieGridAdapter(this, mVideoItems);
        mMovieGridView.setAdapter(mMovieGridAdapter);

        mMovieGridView.setOnTouchListener(Utils.focusOnTouchListener(this,
                mSearchBox, mSearchBarRelaLayout));
    }

    /**
     * BaseActivity hook that supplies the main content view for this screen.
     */
    @Override
    protected View setCenterView() {
        return mLayoutInflater.inflate(R.layout.main_variety_activity, null);
    }

    /**
     * BaseActivity hook that supplies the view holding the filter panel.
     */
    @Override
    protected View getIndexView() {
        return mLayoutInflater.inflate(R.layout.main_movie_index, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        changeButtonVarietyImage(R.drawable.main_button_bg_press,
                R.drawable.button_variety_press, -1);
        setToppartTitleText(this.getString(R.string.navi_text_variety));

        ActivityHolder.getInstance().addActivity(this);
        // initLoading runs first so that indexKeyList, hasNum and the grid exist before
        // iniIndexView and the onResume requests.
        initLoading();

        iniIndexView();
        // Both flags are cleared here so that the onResume that follows always asks for the index.
        isLoaded_Index = false;
        isLoaded_Content = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The index is requested only until one result of type 24 has been bound. After that,
        // later resumes go straight to firstStartRequest, which does nothing once content has
        // loaded. An index without filter rows leaves sort and content null.
        if (!this.isLoaded_Index) {
            this.fxHandler.sendEmptyMessage(3);
            String url = ConstantUtils.GET_MEDIA_INDEX_DATA_URL + "variety";
            // The task fills mIndex and reports through bindData with GET_MAIN_INDEX_ITEM_DATA and
            // a Boolean result.
            new NetWorkTask().execute(this, Utils.GET_MAIN_INDEX_ITEM_DATA, this.fxHandler, mIndex, url);
        }
        if (this.isLoaded_Index && null != sort && null != content) {
            firstStartRequest();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem is one past the last visible position. With firstVisibleItem 30 and 10 items
        // visible it is 40, which equals an adapter count of 40 only when the grid's end is on
        // screen.
        lastItem = firstVisibleItem + visibleItemCount;
        System.out.println("lastItem:" + lastItem);
        LogUtil.i(TAG, "lastItem:" + lastItem);

    }

    private int lastItem = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_IDLE counts, so a new page is requested only once the fling
        // stops at the bottom, not on every scroll callback.
        if (lastItem == mMovieGridAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoaded_Page) {
            // pagenum is the number of pages on offer. With pagenum 3 and page 3 a toast says
            // there is no more data instead of sending a request.
            if (hasNum.getPagenum().intValue() != page) {

                // ---------启动滚动详细的url请求
                this.fxHandler.sendEmptyMessage(3);

                // page is advanced before the request. If the request fails, bindData(22) steps it
                // back so the next scroll asks for the same page again. No other page is asked for
                // until this one has come.
                this.page++;
                this.isLoaded_Page = false;
                new NetWorkTask().execute(this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems, hasNum, mContentUrl + "&page=" + this.page);
                Log.v(TAG, "动漫页滚动请求的详细地址" + mContentUrl + "&page=" + this.page);
                // Runs right after the request is started, before its reply arrives.
                mMovieGridAdapter.notifyDataSetChanged();
            } else {
                Utils.showToast(this, "没有数据了", Toast.LENGTH_SHORT);
            }
            LogUtil.i(TAG, "onScrollStateChanged-lastItem:" + lastItem);
        }

    }

    private LinearLayout indexGridViewLayout = null;
    private LinearLayout mDataNull = null;

    /**
     * Every reply is ignored once the activity is finishing. BaseActivity's bindData runs before
     * this class handles the result.
     */
    @Override
    public void bindData(int actionId, Object obj) {
        if (!this.isFinishing()) {

            super.bindData(actionId, obj);
            // The actionId values match the Integer codes passed to NetWorkTask: 24 is the filter
            // index, 22 is a list page, 23 is media details, and 26 carries a MediaItem.
            if (actionId == Utils.GET_MAIN_INDEX_ITEM_DATA) {
                // Only the first index to arrive is used; a resume before it came asked again.
                if ((Boolean) obj && mIndex != null && !this.isLoaded_Index) {

                    sort = mIndex.getSort();
                    content = mIndex.getMainIndexContent();
                    if (sort != null && content != null) {
                        // It is called before the filter rows are built because it needs only sort
                        // and content.
                        firstStartRequest();

                        // Each category adds, in order, a title, a spacer, a three-column option
                        // grid, a spacer, a coloured divider and a spacer.
                        for (int i = 0; i < content.size(); i++) {
                            maiIndexItemList = content.get(i).getMainIndexItemList();
                            String typeTitle = content.get(i).getTypeTitle();

                            TextView txtIndexType = new TextView(mBaseActivity);
                            txtIndexType.setTextSize(14);
                            txtIndexType.setTextColor(getBaseContext().getResources().getColorStateList(R.color.indexcolor));
                            txtIndexType.setText(typeTitle);
                            txtIndexType.setClickable(false);

                            MyGridView myGridView = new MyGridView(mBaseActivity);
                            myGridView.setNumColumns(3);
                            // The grid id is the category's position. indexGridListener uses it as
                            // the slot in indexKeyList and requesDataEncoder as the index into
                            // sort.
                            myGridView.setId(i);
                            myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            myGridView.setVerticalSpacing(5);
                            myGridView.setHorizontalSpacing(0);
                            myGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
                            myGridView.setGravity(Gravity.LEFT);// 居左对齐
                            MainIndexAdapter adapter = new MainIndexAdapter(
                                    mBaseActivity, maiIndexItemList);
                            myGridView.setAdapter(adapter);
                            // The listener gets the option count so it can reset the style of
                            // every other option in the same grid.
                            AdapterView.OnItemClickListener itemClickListener = new indexGridListener(maiIndexItemList.size());
                            myGridView.setOnItemClickListener(itemClickListener);
                            myGridView.setOnTouchListener(Utils.focusOnTouchListener(VarietyActivity.this, mSearchBox, mSearchBarRelaLayout));

                            ImageView imgSplit_one = new ImageView(
                                    mBaseActivity);
                            // The three spacers are transparent 5-pixel strips; the visible
                            // divider below is 3 pixels high.
                            imgSplit_one.setLayoutParams(new LayoutParams(
                                    LayoutParams.FILL_PARENT, 5));
                            imgSplit_one.setBackgroundColor(Color
                                    .parseColor("#00000000"));

                            ImageView imgSplit_two = new ImageView(
                                    mBaseActivity);
                            imgSplit_two.setLayoutParams(new LayoutParams(
                                    LayoutParams.FILL_PARENT, 5));
                            imgSplit_two.setBackgroundColor(Color
                                    .parseColor("#00000000"));
                            ImageView imgSplit_three = new ImageView(
                                    mBaseActivity);
                            imgSplit_three.setLayoutParams(new LayoutParams(
                                    LayoutParams.FILL_PARENT, 5));
                            imgSplit_three.setBackgroundColor(Color
                                    .parseColor("#00000000"));
                            // 加入一条分割线
                            ImageView imgSplit = new ImageView(mBaseActivity);
                            imgSplit.setBackgroundColor(Color
                                    .parseColor("#DBC6A7"));
                            imgSplit.setLayoutParams(new LayoutParams(
                                    LayoutParams.FILL_PARENT, 3));

                            if (null != indexGridViewLayout) {
                                indexGridViewLayout.addView(txtIndexType);
                                indexGridViewLayout.addView(imgSplit_one);
                                indexGridViewLayout.addView(myGridView);
                                indexGridViewLayout.addView(imgSplit_two);
                                indexGridViewLayout.addView(imgSplit);
                                indexGridViewLayout.addView(imgSplit_three);
                            }
                        } // for循环的外括号
                    }

                    // Set even when sort or content is null, so the index is not asked for again.
                    // onResume then skips firstStartRequest because of its null checks.
                    this.isLoaded_Index = true;
                    // 加载完毕结束显示滚轮
                    if (this.isLoaded_Index && this.isLoaded_Content) {
                        this.fxHandler.sendEmptyMessage(2);
                    }

                }
            } else if (actionId == Utils.MOVIE_GET_CONTENT_DATA) {
                // Cleared on failure too, so a failed page does not block later scroll requests.
                this.isLoaded_Page = true;
                if ((Boolean) obj) {

                    if (mVideoItems != null) {
                        if (mMovieGridAdapter == null) {
                            LogUtil.i(TAG, "初始化mMovieGridAdapter---------");
                            mMovieGridAdapter = new MovieGridAdapter(this, mVideoItems);
                            mMovieGridView.setAdapter(mMovieGridAdapter);
                        } else {
                            LogUtil.i(TAG, "更新mMovieGridAdapter");
                            // The adapter is pointed at whichever list the latest request created,
                            // since first, filter and scroll requests may replace mVideoItems.
                            mMovieGridAdapter.setList(mVideoItems);
                            mMovieGridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // If no list exists, an empty list and a fresh adapter are installed so
                        // the grid still has something to show.
                        LogUtil.i(TAG, "mVideoItems == null 电影没有数据加载");
                        mMovieGridAdapter = null;
                        mVideoItems = new ArrayList<IPageList>();
                        mMovieGridAdapter = new MovieGridAdapter(this, mVideoItems);
                        mMovieGridView.setAdapter(mMovieGridAdapter);

                    }

                    this.isLoaded_Content = true;
                    if (this.isLoaded_Index && this.isLoaded_Content) {
                        this.fxHandler.sendEmptyMessage(2);
                    }
                } else {
                    // This undoes the increment made before a scroll request. Page 1 is never
                    // stepped back below 1.
                    if (this.isLoaded_Index && this.page > 1) {
                        this.page--;
                    }
                }
                // The empty-data view follows the list size after every list reply, successful or
                // not.
                if (null != mVideoItems && mVideoItems.size() > 0) {
                    mDataNull.setVisibility(View.GONE);
                } else {
                    mDataNull.setVisibility(View.VISIBLE);
                }
            } else if (actionId == Utils.GET_MEDIA_BY_SERVER) {
                if ((Boolean) obj) {
                    if (mMedia != null) {
                        if (!this.isFinishing()) {
                            // isFinishing is checked again before showing the dialog.
                            mMediaShowUtil.openMediaDialog(this, mMedia);
                        }
                    }
                }
                // Closes the waiting dialog opened by the grid item click, on failure as well.
                Utils.closeWaitingDialog();
            } else if (actionId == Utils.GET_PLAY_LIST_DATA) {
                // obj is the MediaItem chosen for the mMedia loaded by the last details request.
                // Playback starts first, then both dialogs are closed.
                if (obj != null) {
                    mMediaShowUtil.startPlayerFirst(this, mMedia,
                            (MediaItem) obj);

                    Utils.closeWaitingDialog();
                    mMediaShowUtil.closeMediaDialog();
                }
            }

        }

    }

    /**
     * One instance per category grid; it records the tapped option and reloads the list with the
     * new keys.
     */
    private class indexGridListener implements AdapterView.OnItemClickListener {

        /**
         * <p> item数量
         */
        int itemCount;

        /**
         * <p> 构造函数
         *
         * @param itemCount item数量
         */
        public indexGridListener(int itemCount) {
            super();
            // Number of buttons in this grid, used to reset every one except the tapped one.
            this.itemCount = itemCount;
        }

        /**
         * The grid's id picks the category slot, and the tapped item's key replaces that slot's
         * key.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            try {
                //获取当前GridView的id号码
                int id = parent.getId();
                //获取用户选择的筛选条件的项的key
                String key = ((MainIndexItem) parent.getItemAtPosition(position)).getKey();
                Log.v(TAG, "用户选择了第" + id + "个筛选条件的" + key + "项");
                //将用户的选择的key值值维护起来
                indexKeyList.set(id, key);
            } catch (Exception e) {
                // If the id has no slot in indexKeyList, set throws. The exception is printed, and
                // the reload below still runs with the keys already stored.
                e.printStackTrace();
            }

            // 设置选中项的样式
            ((Button) view).setTextColor(getResources().getColor(R.color.white));
            // The tapped option gets white text and the selected background; the loop below
            // restores the rest.
            view.setBackgroundResource(R.drawable.main_index_btn_bg);

            // 清除其它特效
            for (int j = 0; j < itemCount; j++) {
                if (j != position) {
                    Button btn = (Button) parent.getChildAt(j);
                    btn.setBackgroundResource(0);
                    btn.setTextColor(getResources().getColor(R.color.indexitem));
                }
            }

            // Clearing the flag also lets a later onResume call firstStartRequest, which re-asks
            // page 1 with the keys chosen so far until this reply has come.
            isLoaded_Content = false;
            if (!isLoaded_Content) {
                // 筛选开始加载数据
                fxHandler.sendEmptyMessage(3);
            }

            page = 1;
            // A new list and a new adapter drop the rows of the previous filter before the new
            // page 1 arrives.
            mVideoItems = new ArrayList<IPageList>();

            //重新load列表数据
            if (mDataNull != null) {
                mDataNull.setVisibility(View.GONE);
            }
            mMovieGridAdapter = new MovieGridAdapter(VarietyActivity.this, mVideoItems);
            mMovieGridView.setAdapter(mMovieGridAdapter);

            //拼接详细数据的url请求
            String requestStr = requesDataEncoder();

            // Built the same way as in firstStartRequest, so scrolling keeps appending "&page=N"
            // to the current filter's URL.
            mContentUrl = ConstantUtils.GET_CONTENT_DATA_URL + type + requestStr + "&pagesize=" + pagesize;
            Log.v(TAG, "详细请求地址" + mContentUrl);
            new NetWorkTask().execute(VarietyActivity.this, Utils.MOVIE_GET_CONTENT_DATA, fxHandler, mVideoItems, hasNum, mContentUrl + "&page=" + page);

        }

    }


    /**
     * <p> 方法名称：requesDataEncoder
     * <p> 方法描述：请求参数编码
     *
     * @return <p> 返回类型：String
     */
    private String requesDataEncoder() {
        // Pairs each chosen key with the sort name at the same position and UTF-8-encodes the key.
        // With sort {"area","style"} and keys {"a b","c"} it returns "&area=a+b&style=c". An empty
        // indexKeyList gives an empty string.
        String requestData = "";
        try {
            if (null != indexKeyList) {
                for (int i = 0; i < indexKeyList.size(); i++) {
                    String key = indexKeyList.get(i);
                    requestData = requestData + "&" + sort[i] + "=" + URLEncoder.encode(key, "UTF-8");
                }
                Log.v(TAG, "请求参数字符串为" + requestData);
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the pairs built so far are returned.
            e.printStackTrace();
        }

        return requestData;
    }

}
