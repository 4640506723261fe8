/*
 * Runs the home "featured" screen: a looping picture gallery that advances on its own every six
 * seconds with a row of position dots under it, and five poster grids of recommended titles with
 * headings. onResume starts background loads for each part that has not yet loaded, and bindData
 * receives each result by task id, refreshes the adapters and sets the matching loaded flag, so a
 * failed load is retried on the next resume. The private Handler mhandler drives the gallery by
 * re-posting MSG_UPDATE while isalive is set; touch, pause, stop and destroy cancel or restart
 * that cycle. Tapping a poster or the centered gallery picture fetches that title into the shared
 * mMedia, and bindData then opens it in a media dialog or starts playback.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.IBindData;
import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.domain.FeaturedTagItem;
import com.obrilor.video.domain.FlowItem;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.movie.MovieGridAdapter;
import com.obrilor.video.report.BootTrackUploadReporter;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;

/**
 * Screen activity that also acts as the IBindData receiver: every network task started here passes
 * this activity and fxHandler, and the result comes back through bindData under the same task id.
 */
public class FeaturedActivity extends BaseActivity implements IBindData {
    private static final String TAG = "FeaturedActivity";
    /**
     * What values mhandler handles: MSG_UPDATE advances the gallery by one picture,
     * SET_SCROLLING_TOTAL hides the dots beyond the item count.
     */
    private static final int MSG_UPDATE = 1;
    private static final int SET_SCROLLING_TOTAL = 2;
    /**
     * The five grids and their heading TextViews come in matched sets; heading i is filled from
     * mediaTagItems entry i in bindData, in the order premiere, movie, tv, animation, variety.
     */
    private GridView mNetworkPremiereGridview;
    private GridView mMovieGridview;
    private GridView mTvGridview;
    private GridView mAnimationGridview;
    private GridView mVarietyGridview;
    private TextView featured_network_premiere;
    private TextView featured_movie;
    private TextView featured_tv;
    private TextView featured_animation;
    private TextView featured_variety;

    /**
     * Each adapter is built in initData over the list field of the same category and reset to that
     * same list in bindData, so the lists must stay the instances handed to the loading task.
     */
    private MovieGridAdapter mNetworkPremiereGridAdapter;
    private MovieGridAdapter mMovieGridAdapter;
    private MovieGridAdapter mTvGridAdapter;
    private MovieGridAdapter mAnimationGridAdapter;
    private MovieGridAdapter mVarietyGridAdapter;
    private ArrayList<IPageList> mNetworkPremiereItems;
    private ArrayList<IPageList> mMovieItems;
    private ArrayList<IPageList> mTvItems;
    private ArrayList<IPageList> mAnimationItems;
    private ArrayList<IPageList> mVarietyItems;
    /**
     * Shared target for every "fetch one title" request, from both the grids and the gallery;
     * bindData reads it back for GET_MEDIA_BY_SERVER and GET_PLAY_LIST_DATA, so a later request
     * overwrites what an earlier one filled.
     */
    private Media mMedia;

    /**
     * 大图相册
     */
    private GalleryFlow mGalleryFlow;
    /**
     * Scrolled back to the top in each onResume.
     */
    private ScrollView mScrollview;
    private GalleryImageAdapter mGalleryImageAdapter;
    /**
     * 推荐视频List对象集合
     */
    private ArrayList<IPageList> mGalleryFlowItems;

    /**
     * Category headings from the recommend-list request; bindData reads indexes 0 to 4 whenever
     * the list is non-empty.
     */
    private ArrayList<FeaturedTagItem> mediaTagItems;

    /**
     * Eight dot slots under the gallery: in slot i the button is shown for the selected picture
     * and the image view for the others. All start GONE in initViews, so a slot only appears once
     * setPoint or setScrollingTotal touches it.
     */
    private ImageButton mImageButton1;
    private ImageButton mImageButton2;
    private ImageButton mImageButton3;
    private ImageButton mImageButton4;
    private ImageButton mImageButton5;
    private ImageButton mImageButton6;
    private ImageButton mImageButton7;
    private ImageButton mImageButton8;

    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;
    private ImageView mImageView5;
    private ImageView mImageView6;
    private ImageView mImageView7;
    private ImageView mImageView8;

    /**
     * Set by startScrollingDelay and cleared by canceScrollingDelaye and onStop; MSG_UPDATE
     * re-arms itself only while it is true.
     */
    private boolean isalive = true;

    /**
     * Copy of the gallery list size taken after the gallery loads; while it is 0, MSG_UPDATE moves
     * nothing and stops the cycle.
     */
    private int count_drawble = 0;

    /**
     * Adapter position the auto-advance selects next; it only grows, and since onItemSelected
     * takes it modulo the list size, the adapter evidently serves positions far beyond the number
     * of items.
     */
    public int currentIndex = 0;

    /**
     * Written by the gallery touch listener on any non-UP event; nothing here reads it.
     */
    private int unselecteIndex = 0;

    /**
     * 大图轮播，时间间隔 6s
     */
    private int time = 6000;

    /**
     * 自动触发选中的位置
     */
    private int autoSelectedPoint = 0;

    /**
     * 手动点击点击的位置
     */
    private int clickPoint = 0;

    /**
     * 驱动大图相册自动轮播
     */
    private Handler mhandler = new Handler() {
        // Runs on the thread whose Looper the Handler was built on; MSG_UPDATE messages are only
        // posted by startScrollingDelay with the six-second delay.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // No items means nothing to rotate: the message is consumed without
                    // re-posting, so the cycle ends until something calls startScrollingDelay
                    // again.
                    if (count_drawble != 0) {
                        LogUtil.i(TAG, "defaultIndex=" + currentIndex + " count_drawble --" + count_drawble);
                        // One step forward in the adapter, e.g. from 300 to 301; the selection
                        // listener then maps the new position onto a dot.
                        currentIndex++;
                        mGalleryFlow.setSelection(currentIndex);

                        // Cancelling first removes any other pending MSG_UPDATE, so at most one
                        // step is ever queued however often this path and the touch listener
                        // restart the timer.
                        if (isalive) {
                            canceScrollingDelaye();
                            startScrollingDelay();
                        }
                    }

                    break;
                // Only hides surplus dots; it needs the gallery list to be filled already.
                case SET_SCROLLING_TOTAL:
                    setScrollingTotal();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by all five grids: the tapped cell's adapter item is read as an Item, so every grid
     * adapter must hold Item objects.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the adapter of the grid that was tapped, so one listener serves every grid
            // without knowing which it is.
            Item item = (Item) parent.getAdapter().getItem(position);
            Utils.startWaitingDialog(BaseActivity.mBaseActivity);
            String mediaUrl = ConstantUtils.GET_MEDIA_DATA_URL + item.getMid();
            // Result arrives in bindData under GET_MEDIA_BY_SERVER, which closes the waiting
            // dialog opened just above and opens mMedia in the media dialog.
            new NetWorkTask().execute(FeaturedActivity.this, Utils.GET_MEDIA_BY_SERVER, fxHandler, mMedia, mediaUrl);
        }
    };

    /**
     * State of setFristPosition kept across calls: position starts at 1 so the first call
     * searches, and once it reaches 0 every later call returns at once; offset keeps the distance
     * already stepped back.
     */
    int position = 1;
    int offset = 0;

    /**
     * 设置第一个首页中间的位置
     */
    private void setFristPosition() {
        // Finds the largest adapter index at or below Utils.POSITION that is a whole multiple of
        // the item count, so the gallery starts far from both ends yet on the first item, matching
        // dot 0.
        if ((mGalleryFlowItems != null) && (mGalleryFlowItems.size() > 0)) {
            if (position != 0) {
                // Steps back one index per call until the remainder is 0. Example with 3 items: if
                // Utils.POSITION % 3 is 2, calls with offset 0 and 1 fail, offset 2 gives
                // remainder 0 and currentIndex becomes Utils.POSITION - 2.
                position = (Utils.POSITION - offset) % mGalleryFlowItems.size();

                if (position == 0) {
                    currentIndex = Utils.POSITION - offset;
                    Log.i(TAG, "defaultIndex=================" + currentIndex);
                } else {
                    // Recursion depth is at most the item count minus one, because one of any
                    // count consecutive indexes is divisible by the count.
                    offset++;
                    setFristPosition();
                }
            }
        }
    }

    /**
     * initViews must run before initData, since initData attaches adapters to the views it looks
     * up; both need the layout from setCenterView to be in place already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()======");
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 初始化文件目录
        Utils.initCacheFile(FeaturedActivity.this);

        // Highlights the featured tab and sets the title in the shared top bar;
        // hideToppartSearchFlexible then adjusts that bar's search area.
        changeButtonFeaturedImage(R.drawable.main_button_bg_press, R.drawable.button_main_press, -1);
        setToppartTitleText(getString(R.string.navi_text_main));

        hideToppartSearchFlexible();

        initViews();
        initData();
        // Registers this activity with the ActivityHolder singleton.
        ActivityHolder.getInstance().addActivity(this);

        // 上传启动上报
        uploadStartAppReport();
    }

    /**
     * 启动跟踪进行中时上传启动上报
     */
    private void uploadStartAppReport() {
        // Uploads the start record only while the singleton reporter says tracking is in progress;
        // otherwise onCreate sends nothing.
        if (BootTrackUploadReporter.getInstance().isInTracking()) {
            BootTrackUploadReporter.getInstance().uploadRecord(this, true);
        }
    }

    @Override
    protected View getIndexView() {
        // Returns null.
        return null;
    }

    @Override
    protected View setCenterView() {
        // Supplies main_featured_activity inflated with no parent as this screen's center content.
        return mLayoutInflater.inflate(R.layout.main_featured_activity, null);
    }

    /***
     * 初始化UI控件
     */
    private void initViews() {
        LogUtil.i(TAG, "initViews()======");
        // All lookups cast directly, so a layout without any of these ids or with other view types
        // fails here.
        mScrollview = (ScrollView) this.findViewById(R.id.feature_scrollview);

        mImageButton1 = (ImageButton) this.findViewById(R.id.image_button1);
        mImageButton2 = (ImageButton) this.findViewById(R.id.image_button2);
        mImageButton3 = (ImageButton) this.findViewById(R.id.image_button3);
        mImageButton4 = (ImageButton) this.findViewById(R.id.image_button4);
        mImageButton5 = (ImageButton) this.findViewById(R.id.image_button5);
        mImageButton6 = (ImageButton) this.findViewById(R.id.image_button6);
        mImageButton7 = (ImageButton) this.findViewById(R.id.image_button7);
        mImageButton8 = (ImageButton) this.findViewById(R.id.image_button8);
        // Dots stay hidden until the gallery item count is known; setPoint and setScrollingTotal
        // then show the slots that apply.
        mImageButton1.setVisibility(View.GONE);
        mImageButton2.setVisibility(View.GONE);
        mImageButton3.setVisibility(View.GONE);
        mImageButton4.setVisibility(View.GONE);
        mImageButton5.setVisibility(View.GONE);
        mImageButton6.setVisibility(View.GONE);
        mImageButton7.setVisibility(View.GONE);
        mImageButton8.setVisibility(View.GONE);

        mImageView1 = (ImageView) this.findViewById(R.id.image_view1);
        mImageView2 = (ImageView) this.findViewById(R.id.image_view2);
        mImageView3 = (ImageView) this.findViewById(R.id.image_view3);
        mImageView4 = (ImageView) this.findViewById(R.id.image_view4);
        mImageView5 = (ImageView) this.findViewById(R.id.image_view5);
        mImageView6 = (ImageView) this.findViewById(R.id.image_view6);
        mImageView7 = (ImageView) this.findViewById(R.id.image_view7);
        mImageView8 = (ImageView) this.findViewById(R.id.image_view8);
        mImageView1.setVisibility(View.GONE);
        mImageView2.setVisibility(View.GONE);
        mImageView3.setVisibility(View.GONE);
        mImageView4.setVisibility(View.GONE);
        mImageView5.setVisibility(View.GONE);
        mImageView6.setVisibility(View.GONE);
        mImageView7.setVisibility(View.GONE);
        mImageView8.setVisibility(View.GONE);

        // The gallery listeners set here are defined further down as fields; field initializers
        // run before onCreate, so they are already assigned.
        mGalleryFlow = (GalleryFlow) this.findViewById(R.id.newImageGallery);
        mGalleryFlow.setOnItemClickListener(onItemClickListenerGalleryFlow);
        mGalleryFlow.setOnItemSelectedListener(onItemSelectedListenerGalleryFlow);
        // Pictures other than the selected one are drawn at 20% opacity.
        mGalleryFlow.setUnselectedAlpha(0.2f);
        // 触摸时重启轮播计时，收起搜索框焦点和软键盘
        mGalleryFlow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On release the auto-advance resumes from the position the adapter recorded as
                // current, so the next step follows where the user left the gallery instead of
                // jumping back.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    currentIndex = GalleryImageAdapter.mCurrentposition;
                    LogUtil.i(TAG, "===ACTION_UP==currentIndex==" + currentIndex);

                    canceScrollingDelaye();
                    startScrollingDelay();

                } else {
                    // Every other event, DOWN and MOVE included, also restarts the six-second
                    // wait, so the gallery does not advance while a finger is on it.
                    unselecteIndex = GalleryImageAdapter.mCurrentposition;
                    LogUtil.i(TAG, "===ACTION_other==unselecteIndex==" + unselecteIndex);

                    canceScrollingDelaye();
                    startScrollingDelay();
                }

                // mSearchBox and mSearchBarRelaLayout come from the base activity; a touch on the
                // gallery takes focus off the search box and restores its plain background and
                // hint.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mSearchBox != null) {
                        mSearchBox.clearFocus();
                        mSearchBarRelaLayout.setBackgroundResource(R.drawable.search_bar_bg);
                        if (mSearchBox.getText() != null && ("".equals(mSearchBox.getText().toString().trim()))) {
                            mSearchBox.setHint("请输入影片名");
                        }

                        if (mSearchBox.getText() != null) {
                            mSearchBox.setHint("请输入影片名");
                        }
                    }

                }

                // Hides the soft keyboard from whatever view holds focus, on every touch event,
                // not only DOWN.
                InputMethodManager inputMethodManager = (InputMethodManager) FeaturedActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    View currentFocus = FeaturedActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Not consuming the event lets the gallery still scroll, select and report clicks.
                return false;
            }
        });

        // Found as MyGridView but stored as GridView; the cast needs the layout to declare these
        // grids as MyGridView.
        mNetworkPremiereGridview = (MyGridView) this.findViewById(R.id.featured_network_premiere_gridview);
        mMovieGridview = (MyGridView) this.findViewById(R.id.featured_movie_gridview);
        mTvGridview = (MyGridView) this.findViewById(R.id.featured_tv_gridview);
        mAnimationGridview = (MyGridView) this.findViewById(R.id.featured_animation_gridview);
        mVarietyGridview = (MyGridView) this.findViewById(R.id.featured_variety_gridview);

        // A transparent selector removes the pressed or selected highlight on grid cells.
        mNetworkPremiereGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mMovieGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTvGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAnimationGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mVarietyGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        featured_network_premiere = (TextView) this.findViewById(R.id.featured_network_premiere);
        featured_movie = (TextView) this.findViewById(R.id.featured_movie);
        featured_tv = (TextView) this.findViewById(R.id.featured_tv);
        featured_animation = (TextView) this.findViewById(R.id.featured_animation);
        featured_variety = (TextView) this.findViewById(R.id.featured_variety);

        mNetworkPremiereGridview.setOnItemClickListener(itemClickListener);
        mMovieGridview.setOnItemClickListener(itemClickListener);
        mTvGridview.setOnItemClickListener(itemClickListener);
        mAnimationGridview.setOnItemClickListener(itemClickListener);
        mVarietyGridview.setOnItemClickListener(itemClickListener);

        // Each grid gets its own listener from Utils, built with the same search box and bar, so
        // touching a grid also deals with the search box.
        mNetworkPremiereGridview.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
        mMovieGridview.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
        mTvGridview.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
        mAnimationGridview.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));
        mVarietyGridview.setOnTouchListener(Utils.focusOnTouchListener(this, mSearchBox, mSearchBarRelaLayout));

    }

    /**
     * Set only in bindData after a successful result and checked by onResume, so each part loads
     * once and a failed part is requested again on the next resume.
     */
    private boolean isLoaded_Gallery = false;
    private boolean isLoaded_Featured = false;

    /***
     * 初始化数据
     */
    private void initData() {
        LogUtil.i(TAG, "加载初始化");

        // 大图相删轮播资源
        mGalleryFlowItems = new ArrayList<IPageList>();
        // The gallery adapter starts on an empty list; the loading task gets this same list in
        // onResume.
        mGalleryImageAdapter = new GalleryImageAdapter(this, mGalleryFlowItems);
        mGalleryFlow.setAdapter(mGalleryImageAdapter);

        mediaTagItems = new ArrayList<FeaturedTagItem>();

        mNetworkPremiereItems = new ArrayList<IPageList>();
        mMovieItems = new ArrayList<IPageList>();
        mTvItems = new ArrayList<IPageList>();
        mAnimationItems = new ArrayList<IPageList>();
        mVarietyItems = new ArrayList<IPageList>();

        mNetworkPremiereGridAdapter = new MovieGridAdapter(this, mNetworkPremiereItems);
        mMovieGridAdapter = new MovieGridAdapter(this, mMovieItems);
        mTvGridAdapter = new MovieGridAdapter(this, mTvItems);
        mAnimationGridAdapter = new MovieGridAdapter(this, mAnimationItems);
        mVarietyGridAdapter = new MovieGridAdapter(this, mVarietyItems);

        mNetworkPremiereGridview.setAdapter(mNetworkPremiereGridAdapter);
        mMovieGridview.setAdapter(mMovieGridAdapter);
        mTvGridview.setAdapter(mTvGridAdapter);
        mAnimationGridview.setAdapter(mAnimationGridAdapter);
        mVarietyGridview.setAdapter(mVarietyGridAdapter);

        // Empty Media that every title lookup passes as its target.
        mMedia = new Media();

        isLoaded_Gallery = false;
        isLoaded_Featured = false;
    }

    /**
     * 绑定数据到UI视图上
     * @param task 当前任务id
     * @param result 任务的数据返回结果
     */
    @Override
    public void bindData(int task, Object result) {
        // Results that arrive while the activity is finishing are dropped, so no view or dialog is
        // touched on a closing screen.
        if (!isFinishing()) {
            super.bindData(task, result);
            if (task == Utils.REM_GET_ACTIVITY_GALLERYFLOW_BY_SERVER) {
                // result must be a non-null Boolean on this branch and the next two; a null would
                // throw on unboxing.
                if ((Boolean) result) {
                    // The null and null-adapter cases rebuild the gallery from scratch; the normal
                    // path keeps the adapter and only swaps its list and redraws.
                    if (mGalleryFlowItems != null) {
                        if (mGalleryImageAdapter == null) {
                            LogUtil.i(TAG, "初始化GalleryFlow推荐列表 ");
                            mGalleryImageAdapter = new GalleryImageAdapter(this, mGalleryFlowItems);
                            mGalleryFlow.setAdapter(mGalleryImageAdapter);
                        } else {
                            LogUtil.i(TAG, "更新GalleryFlow推荐列表 ");
                            mGalleryImageAdapter.setList(mGalleryFlowItems);
                            mGalleryImageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Falls back to an empty list so the size read below and the selection
                        // listener work on zero items.
                        LogUtil.i("mRecGalleryVideoItems == null alleryFlow推荐没有数据加载");
                        mGalleryImageAdapter = null;
                        mGalleryFlowItems = new ArrayList<IPageList>();
                        mGalleryImageAdapter = new GalleryImageAdapter(this, mGalleryFlowItems);
                        mGalleryFlow.setAdapter(mGalleryImageAdapter);
                    }
                    // Both result branches set their flag and then test both, so the
                    // SET_SCROLLING_TOTAL message goes out exactly once, from whichever load
                    // finishes second.
                    isLoaded_Gallery = true;
                    if (isLoaded_Gallery && isLoaded_Featured) {
                        fxHandler.sendEmptyMessage(SET_SCROLLING_TOTAL);
                    }

                    /**
                     * 如果第一个位置不是首页中间位置，那么设置成首页中间位置
                     */
                    setFristPosition();

                    /**
                     * Gallery 设置默认选中项
                     */
                    mGalleryFlow.setSelection(currentIndex);

                    // Taken after setFristPosition and the initial selection; MSG_UPDATE reads it
                    // to decide whether to keep rotating, and setFristPosition, having found the
                    // start index, leaves it fixed for later results.
                    count_drawble = mGalleryFlowItems.size();

                    // Starts the six-second cycle from the start position without removing any
                    // MSG_UPDATE already queued.
                    startScrollingDelay();// 开始轮播

                }
            } else if (task == Utils.REM_GET_ACTIVITY_RECOMMEND_LIST_BY_SERVER) {
                if ((Boolean) result) {

                    // Adapters and headings are refreshed only when at least one category came
                    // back non-empty; if all are empty the grids keep their current content, yet
                    // the part still counts as loaded below.
                    if (((mNetworkPremiereItems != null) && (mNetworkPremiereItems.size() > 0))
                                    || ((mMovieItems != null) && (mMovieItems.size() > 0))
                                    || ((mTvItems != null) && (mTvItems.size() > 0))
                                    || ((mAnimationItems != null) && (mAnimationItems.size() > 0))
                                    || ((mVarietyItems != null) && (mVarietyItems.size() > 0))) {

                        LogUtil.i(TAG, "更新推荐列表数据");
                        mNetworkPremiereGridAdapter.setList(mNetworkPremiereItems);
                        mMovieGridAdapter.setList(mMovieItems);
                        mTvGridAdapter.setList(mTvItems);
                        mAnimationGridAdapter.setList(mAnimationItems);
                        mVarietyGridAdapter.setList(mVarietyItems);

                        mNetworkPremiereGridAdapter.notifyDataSetChanged();
                        mMovieGridAdapter.notifyDataSetChanged();
                        mTvGridAdapter.notifyDataSetChanged();
                        mAnimationGridAdapter.notifyDataSetChanged();
                        mVarietyGridAdapter.notifyDataSetChanged();

                        // Once any tag exists, indexes 0 to 4 are read, so the list must then hold
                        // at least five entries or get throws.
                        if ((mediaTagItems != null) && (mediaTagItems.size() > 0)) {
                            featured_network_premiere.setText(mediaTagItems.get(0).getMediaTag());
                            featured_movie.setText(mediaTagItems.get(1).getMediaTag());
                            featured_tv.setText(mediaTagItems.get(2).getMediaTag());
                            featured_animation.setText(mediaTagItems.get(3).getMediaTag());
                            featured_variety.setText(mediaTagItems.get(4).getMediaTag());
                        }
                    }
                    // Set even when every list was empty, so an empty answer is not requested
                    // again by onResume.
                    isLoaded_Featured = true;
                    if (isLoaded_Gallery && isLoaded_Featured) {
                        fxHandler.sendEmptyMessage(SET_SCROLLING_TOTAL);
                    }

                    // The icon row is shown only after a successful recommend-list result.
                    findViewById(R.id.icon_linear_text).setVisibility(View.VISIBLE);
                }
            } else if (task == Utils.GET_MEDIA_BY_SERVER) {
                // Closed before checking the result, so a failed lookup still removes the dialog
                // the click opened.
                Utils.closeWaitingDialog();
                if ((Boolean) result) {
                    // Rechecks the finishing state because the dialog needs a live activity
                    // window.
                    if ((mMedia != null) && (!FeaturedActivity.this.isFinishing())) {
                        mMediaShowUtil.openMediaDialog(FeaturedActivity.this, mMedia);
                    }
                }
            } else if (task == Utils.GET_PLAY_LIST_DATA) {
                // Expects a MediaItem; it is played together with the mMedia filled by the earlier
                // lookup, and only afterwards are the waiting dialog and the media dialog closed.
                if (result != null) {
                    MediaItem item = (MediaItem) result;
                    mMediaShowUtil.startPlayerFirst(FeaturedActivity.this, mMedia, item);
                    Utils.closeWaitingDialog();
                    mMediaShowUtil.closeMediaDialog();
                }
            }
        }
    }

    /***
     * 重置返回按钮开关
     */
    private void resetBackBtn() {
        // Private preferences file "indexBackBtnFlag"; all four category flags are set to true.
        SharedPreferences indexBackBtnFlag = getSharedPreferences("indexBackBtnFlag", MODE_PRIVATE);
        SharedPreferences.Editor indexBackBtnFlagEditor = indexBackBtnFlag.edit();
        indexBackBtnFlagEditor.putBoolean("movie", true);
        indexBackBtnFlagEditor.putBoolean("series", true);
        indexBackBtnFlagEditor.putBoolean("variety", true);
        indexBackBtnFlagEditor.putBoolean("animation", true);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; the result is ignored.
        indexBackBtnFlagEditor.commit();
    }

    /**
     * onDestory 销毁当前界面后
     */
    @Override
    protected void onDestroy() {
        // Resets the back-button flags and removes any pending gallery step, so mhandler never
        // selects on a gallery after the screen is gone.
        super.onDestroy();

        resetBackBtn();

        canceScrollingDelaye();
    }

    /**
     * 关闭首页滚动
     */
    private void canceScrollingDelaye() {
        // Clearing isalive only matters for a step already running; removing the message stops the
        // next one from arriving at all.
        isalive = false;
        mhandler.removeMessages(MSG_UPDATE);
    }

    /**
     * 开启首页滚动
     */
    private void startScrollingDelay() {
        // Sets isalive and queues one MSG_UPDATE after time ms (6000, so 6 seconds); it does not
        // remove earlier messages, which is why the handler and the touch listener cancel first.
        isalive = true;
        mhandler.sendEmptyMessageDelayed(MSG_UPDATE, time);
    }

    /**
     * onPause 暂停当前界面后
     */
    @Override
    protected void onPause() {
        // No gallery steps while the screen is not in the foreground; onResume restarts them.
        canceScrollingDelaye();
        Utils.closeWaitingDialog();
        super.onPause();
    }

    /***
     * onResume 显示当前 界面后
     */
    @Override
    protected void onResume() {
        // Each request first posts a what=3 message to fxHandler and then starts the loading task
        // with the lists it should fill.
        super.onResume();

        if (!isLoaded_Gallery) {
            fxHandler.sendEmptyMessage(3);
            // Gets the same gallery list the adapter was built on; bindData re-reads the field
            // after a success.
            new NetWorkTask().execute(this, Utils.REM_GET_ACTIVITY_GALLERYFLOW_BY_SERVER, fxHandler,
                            mGalleryFlowItems);
        }
        if (!isLoaded_Featured) {
            fxHandler.sendEmptyMessage(3);
            // The five category lists and the tag list go in the same order that bindData maps
            // them onto grids and headings.
            new NetWorkTask().execute(this, Utils.REM_GET_ACTIVITY_RECOMMEND_LIST_BY_SERVER, fxHandler, mNetworkPremiereItems,
                            mMovieItems, mTvItems, mAnimationItems, mVarietyItems, mediaTagItems);
        }

        // Restarts rotation after a pause only if a gallery has loaded and has items; on the very
        // first resume the gallery result starts it instead.
        if ((mGalleryFlowItems != null) && (mGalleryFlowItems.size() > 0) && isLoaded_Gallery) {
            isalive = true;
            startScrollingDelay();
        }

        // Brings the page back to the top on every return to this screen.
        mScrollview.smoothScrollTo(0, 0);
    }

    /***
     * onStop 停止显示当前界面
     */
    @Override
    protected void onStop() {
        // Only clears the flag; the message queued before it was already removed in onPause.
        isalive = false;
        super.onStop();
    }

    /***
     * 大图相册的轮播滚动点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListenerGalleryFlow = new AdapterView.OnItemClickListener() {
        // A tap opens a title only when it hits the picture that is currently selected; a tap on
        // any other picture does nothing here.
        public void onItemClick(AdapterView parent, View v, int positions, long id) {
            clickPoint = positions;
            LogUtil.i(TAG, "===---onItemClickListener=点击的位置=positions=" + clickPoint);

            if (clickPoint == autoSelectedPoint && mGalleryFlowItems != null && mGalleryFlowItems.size() > 0) {
                // The gallery adapter must hold FlowItem objects; the lookup result reaches
                // bindData under GET_MEDIA_BY_SERVER, exactly as a grid tap does.
                FlowItem item = (FlowItem) parent.getAdapter().getItem(positions);
                Utils.startWaitingDialog(mBaseActivity);
                String mediaUrl = ConstantUtils.GET_MEDIA_DATA_URL + item.getMid();
                new NetWorkTask().execute(FeaturedActivity.this, Utils.GET_MEDIA_BY_SERVER, fxHandler, mMedia,
                                mediaUrl);
            }
        }
    };

    /**
     * 大图相册的选中事件，更新位置指示点
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListenerGalleryFlow = new AdapterView.OnItemSelectedListener() {
        // Called for automatic steps and user scrolling alike, so autoSelectedPoint always holds
        // the last selected adapter position, which the click listener compares against.
        public void onItemSelected(AdapterView<?> parent, View v, int positions, long id) {

            autoSelectedPoint = positions;
            LogUtil.i(TAG, "===onItemSelectedListener===自动选择的位置=positions" + autoSelectedPoint);
            if (mGalleryFlowItems != null) {
                int position = 0;
                if (mGalleryFlowItems.size() == 0) {
                    position = 0;
                } else {
                    // Maps the adapter position onto a dot index, e.g. with 5 items position 12
                    // gives dot 2.
                    position = (autoSelectedPoint) % (mGalleryFlowItems.size());
                }
                LogUtil.i(TAG, "===onItemSelectedListener==焦点位置设置为=setPoint()==position=" + position);
                setPoint(position);
            }
        }

        // Intentionally empty: the dots keep their last state.
        public void onNothingSelected(AdapterView<?> parent) {

        }

        // Called only when mGalleryFlowItems is non-null. Only counts 2 to 8 have a branch; with
        // 0, 1 or more than 8 items nothing changes, so the dots stay as they were, GONE from
        // initViews at the start.
        private void setPoint(int position) {

            // In each branch slot i shows its button when i equals position and its plain image
            // otherwise; the idle side is set INVISIBLE rather than GONE so the slot keeps its
            // width and the row does not shift.
            if (mGalleryFlowItems.size() == 2) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }
            } else if (mGalleryFlowItems.size() == 3) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                // With 3 items position is always 0 to 2, so this always takes the else side and
                // removes slot 4.
                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.GONE);
                    mImageView4.setVisibility(View.GONE);
                }
            } else if (mGalleryFlowItems.size() == 4) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.INVISIBLE);
                    mImageView4.setVisibility(View.VISIBLE);
                }

                // Same for 4 items: position is at most 3, so slot 5 is always removed.
                if (position == 4) {
                    mImageButton5.setVisibility(View.VISIBLE);
                    mImageView5.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton5.setVisibility(View.GONE);
                    mImageView5.setVisibility(View.GONE);
                }
            } else if (mGalleryFlowItems.size() == 5) {
                // From 5 items on, this method touches only the first count slots;
                // setScrollingTotal hides the higher ones.
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.INVISIBLE);
                    mImageView4.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    mImageButton5.setVisibility(View.VISIBLE);
                    mImageView5.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton5.setVisibility(View.INVISIBLE);
                    mImageView5.setVisibility(View.VISIBLE);
                }
            } else if (mGalleryFlowItems.size() == 6) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.INVISIBLE);
                    mImageView4.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    mImageButton5.setVisibility(View.VISIBLE);
                    mImageView5.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton5.setVisibility(View.INVISIBLE);
                    mImageView5.setVisibility(View.VISIBLE);
                }

                if (position == 5) {
                    mImageButton6.setVisibility(View.VISIBLE);
                    mImageView6.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton6.setVisibility(View.INVISIBLE);
                    mImageView6.setVisibility(View.VISIBLE);
                }
            } else if (mGalleryFlowItems.size() == 7) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.INVISIBLE);
                    mImageView4.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    mImageButton5.setVisibility(View.VISIBLE);
                    mImageView5.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton5.setVisibility(View.INVISIBLE);
                    mImageView5.setVisibility(View.VISIBLE);
                }

                if (position == 5) {
                    mImageButton6.setVisibility(View.VISIBLE);
                    mImageView6.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton6.setVisibility(View.INVISIBLE);
                    mImageView6.setVisibility(View.VISIBLE);
                }

                if (position == 6) {
                    mImageButton7.setVisibility(View.VISIBLE);
                    mImageView7.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton7.setVisibility(View.INVISIBLE);
                    mImageView7.setVisibility(View.VISIBLE);
                }
            } else if (mGalleryFlowItems.size() == 8) {
                if (position == 0) {
                    mImageButton1.setVisibility(View.VISIBLE);
                    mImageView1.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton1.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                if (position == 1) {
                    mImageButton2.setVisibility(View.VISIBLE);
                    mImageView2.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton2.setVisibility(View.INVISIBLE);
                    mImageView2.setVisibility(View.VISIBLE);
                }

                if (position == 2) {
                    mImageButton3.setVisibility(View.VISIBLE);
                    mImageView3.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton3.setVisibility(View.INVISIBLE);
                    mImageView3.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
                    mImageButton4.setVisibility(View.VISIBLE);
                    mImageView4.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton4.setVisibility(View.INVISIBLE);
                    mImageView4.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    mImageButton5.setVisibility(View.VISIBLE);
                    mImageView5.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton5.setVisibility(View.INVISIBLE);
                    mImageView5.setVisibility(View.VISIBLE);
                }

                if (position == 5) {
                    mImageButton6.setVisibility(View.VISIBLE);
                    mImageView6.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton6.setVisibility(View.INVISIBLE);
                    mImageView6.setVisibility(View.VISIBLE);
                }

                if (position == 6) {
                    mImageButton7.setVisibility(View.VISIBLE);
                    mImageView7.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton7.setVisibility(View.INVISIBLE);
                    mImageView7.setVisibility(View.VISIBLE);
                }

                if (position == 7) {
                    mImageButton8.setVisibility(View.VISIBLE);
                    mImageView8.setVisibility(View.INVISIBLE);
                } else {
                    mImageButton8.setVisibility(View.INVISIBLE);
                    mImageView8.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * 设置大图相册滚动
     */
    private void setScrollingTotal() {

        // Removes the dot slots beyond the item count for 5 to 7 items; with 8 every slot is used,
        // and with 4 or fewer setPoint already handles the extra slot.
        if (mGalleryFlowItems != null && mGalleryFlowItems.size() > 4) {
            int itemSize = mGalleryFlowItems.size();
            // Example: 6 items leave slots 1 to 6 to setPoint and remove slots 7 and 8 with GONE,
            // so they take no space in the row.
            if (itemSize == 5) {
                mImageButton6.setVisibility(View.GONE);
                mImageButton7.setVisibility(View.GONE);
                mImageButton8.setVisibility(View.GONE);

                mImageView6.setVisibility(View.GONE);
                mImageView7.setVisibility(View.GONE);
                mImageView8.setVisibility(View.GONE);
            } else if (itemSize == 6) {
                mImageButton7.setVisibility(View.GONE);
                mImageButton8.setVisibility(View.GONE);

                mImageView7.setVisibility(View.GONE);
                mImageView8.setVisibility(View.GONE);
            } else if (itemSize == 7) {
                mImageButton8.setVisibility(View.GONE);
                mImageView8.setVisibility(View.GONE);
            }
        }
    }
}
