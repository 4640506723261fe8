/*
 * Builds and shows a detail dialog for one Media item. Movies get a single play and download
 * button pair; tv, cartoon and variety get an episode grid or list with a play/download toggle
 * and, for tv and cartoon, a language menu. openMediaDialog resets the per-dialog state, registers
 * an AddDownloadBroadcastReceiver, fills the shared view fields through initView and setView, and
 * wires listeners that read the mutable fields mIsPlayer, mMediaItemList, mCurrentLanguage and
 * mMoviePosition. A tap either starts playback through startPlayerFromMediaItem and
 * startPlayerFirst or hands the item to the download manager. closeMediaDialog dismisses the
 * dialog and drops its references, and the dismiss listener unregisters the receiver.
 */
package com.obrilor.video.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.download.AddDownloadBroadcastReceiver;
import com.obrilor.video.download.DownloadManager;
import com.obrilor.video.featured.ItemGridViewAdapter;
import com.obrilor.video.featured.ItemListViewAdapter;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;
import com.obrilor.video.widgets.BasicListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaShowUtil
{
    /**
     * Key of the language whose episode list is shown ("gylang", "yslang" or "yylang").
     * startPlayerFirst passes it to the player, and the selection helpers compare it with
     * mHistoryLanguage. openMediaDialog resets it to null.
     */
    public String mCurrentLanguage = "gylang";  // 当前语言
    /**
     * Language stored in play history for this media, read by notMoviePopHandler. It stays null
     * after openMediaDialog when no history entry exists, so no saved position is highlighted.
     */
    public String mHistoryLanguage = "";    // 当前历史语言
    /**
     * Index within mMediaItemList of the item handed to the player. The tap handlers set it just
     * before starting playback, and startPlayerFirst forwards it.
     */
    public int mCurrentPosInMediaItemList;
    /**
     * True when a tap plays an episode, false when it queues a download. The play/download radio
     * group toggles it, and each openMediaDialog resets it to true.
     */
    private boolean mIsPlayer = true;
    /**
     * Language keys in the order the media supplies them. Index 0 drives the first language button
     * (R.id.guoyu) and index 1 the second (R.id.yueyu).
     */
    private String[] mYuYanSort = null;
    
    public long mAPPstatTime = 0;

    /**
     * Assigned only when the media has a mid to look up in play history; closeMediaDialog clears
     * it.
     */
    private PlayHistoryDao mPlayHistoryDao = null;

    /**
     * Episode list for the current language. The adapters, the update-message tap and the episode
     * taps all read it, so changing the language means replacing this field and rebuilding the
     * adapter.
     */
    private ArrayList<MediaItem> mMediaItemList = null;

    /**
     * Listens for DownloadManager.ACTION_DOWNLOAD_ADDED while the dialog is open. Before each
     * download request the handlers tell it which grid cell or movie button to update.
     */
    public AddDownloadBroadcastReceiver mDownBroadcastReceiver;

    /**
     * Episode position saved in play history. It is used as the highlighted adapter position (when
     * languages match) and as the scroll target, and it is reset to 0 on each open.
     */
    private int mMoviePosition = 0;
    /**
     * Context of the open dialog, set by openMediaDialog and cleared by closeMediaDialog;
     * startPlayerFirst passes it to the download manager.
     */
    private Context mContext = null;

    /**
     * Map from task name to media name for episodes the download provider already has for this
     * media name. New download taps add to it, and the grid in download mode receives it through
     * setEpisode.
     */
    private HashMap<String, String> mDownloadEpisode = null;

    /**
     * Current dialog, or null when none is open. closeMediaDialog nulls it, which makes a second
     * close a no-op.
     */
    public Dialog mMediaDialog;

    private TextView mVideoName = null;
    private ImageView mVideoCovere = null;

    private TextView mVideoScore = null;
    private RatingBar mVideoRatingbar = null;
    private TextView mVideoVotenum = null;
    private TextView mVideoActorContent = null;
    private TextView mVideoDirectorContent = null;
    private TextView mVideoTypeContent = null;
    private TextView mVideoYearContent = null;
    private TextView mVideoArea = null;

    private TextView mLinearLayViedoDesContent = null;

    private Button mViedoPlay = null;
    private Button mViedoDownload = null;

    /**
     * Update-row views; setUinfo and varietyHandler hide all three when the media carries no
     * update text.
     */
    private ImageView mMediaUpdateImage = null;
    private TextView mMediaUpdateText = null;
    private TextView mMediaUpdataMessge = null;

    /**
     * Language menu row, hidden for variety, which always uses the Gylang list.
     */
    private LinearLayout mlinearLanguage = null;

    /**
     * linearGridView and gridview show tv and cartoon episodes; linearListView and basicListView
     * show variety episodes. setListView switches their visibility.
     */
    private LinearLayout linearGridView = null;
    private LinearLayout linearListView = null;
    private GridView gridview = null;
    private BasicListView basicListView = null;

    private TextView mVideoActorTag = null;
    private TextView mVideoDirectorTag = null;

    /**
     * Play/download toggle. The two buttons swap the same pair of background drawables so the
     * checked mode looks selected.
     */
    private RadioGroup mainr = null;
    private RadioButton player = null;
    private RadioButton download = null;
    
    /**
     * Registered on the dialog only after show in openMediaDialog; the error path in
     * openMediaDialog calls it directly because it is not attached yet.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // If unregisterReceiver throws IllegalArgumentException, the exception is printed and
            // the field keeps its value, because the assignment below is skipped.
            try
            {
                // The dismiss message arrives after closeMediaDialog has cleared mContext, so the
                // dialog's own context (a wrapper of the same activity) unregisters.
                if (mDownBroadcastReceiver != null)
                {
                    ((Dialog) dialog).getContext().unregisterReceiver(mDownBroadcastReceiver);
                }
                mDownBroadcastReceiver = null;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    };    
    
    // Imageloader begin

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows R.drawable.pic until the cover loads, caches to disc, does no scaling, and decodes as
     * RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic)
            .cacheOnDisc().imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

    // Imageloader end

    /**
     * 获取已经缓存的剧集信息
     * 
     * @param media
     */
    private void getDownloadEpisode(Media media)
    {
        // A null media or a null name leaves mDownloadEpisode unchanged.
        if (media != null)
        {
            if (media.getName() != null)
            {
                mDownloadEpisode = FSApplication.getInstance().getDownloadManager().getProvider()
                        .getDownloadEpisode(media.getName());
            }
        }
    }

    /**
     * A tap on the update message acts on the last item of mMediaItemList. With 12 episodes it
     * picks index 11. In play mode that item is played. In download mode the media cover is copied
     * onto it and it is queued for download.
     */
    private void handleMediaUpdateMessgeOnClick(final Context context, final Media media)
    {
        if (mIsPlayer && mMediaItemList != null)
        {
            // An empty list gives -1, which fails the range check below, so nothing happens.
            mCurrentPosInMediaItemList = mMediaItemList.size() - 1;
            if (mMediaItemList != null && mCurrentPosInMediaItemList >= 0
                    && mCurrentPosInMediaItemList < mMediaItemList.size())
            {
                MediaItem item = mMediaItemList.get(mCurrentPosInMediaItemList);
                startPlayerFromMediaItem(context,media,item);
            }
        }
        else
        {
            if (mMediaItemList != null)
            {
                mCurrentPosInMediaItemList = mMediaItemList.size() - 1;
                if (mCurrentPosInMediaItemList >= 0 && mCurrentPosInMediaItemList < mMediaItemList.size())
                {
                    MediaItem item = mMediaItemList.get(mCurrentPosInMediaItemList);
                    if (item != null)
                    {
                        // The download manager receives the item itself, so the cover URL must be
                        // set on it before queuing.
                        item.setPicture(media.getPicture());
                        FSApplication.getInstance().getDownloadManager().download(item, context);
                    }
                }
            }
        }
    }

    /**
     * The position parameter shadows the field of the same name; only the play branch copies it
     * into the field.
     */
    private void handleOnItemClick(final Context context, final Media media, AdapterView<?> parent, View view,
            final int mCurrentPosInMediaItemList)
    {
        if (mIsPlayer)
        {
            // The item comes from the adapter currently set on the view that was tapped, so it
            // follows any language or mode change that rebuilt the adapter.
            MediaItem item = (MediaItem) parent.getAdapter().getItem(mCurrentPosInMediaItemList);
            this.mCurrentPosInMediaItemList = mCurrentPosInMediaItemList; // Record
                                                                          // current
                                                                          // position
                                                                          // in
                                                                          // mMediaItemList
            
            startPlayerFromMediaItem(context,media,item); // jump to next activity
        }
        else
        {
            // Taps on views the adapter has disabled do nothing in download mode.
            if (view.isEnabled())
            {
                MediaItem item = (MediaItem) parent.getAdapter().getItem(mCurrentPosInMediaItemList);
                item.setPicture(media.getPicture());
                // Recording the task name here lets a download-mode adapter built later with this
                // map see the episode as requested.
                if (mDownloadEpisode != null)
                {
                    mDownloadEpisode.put(item.getTaskname(), item.getMedianame());
                }
                // The receiver updates this grid cell, not the movie button, when the
                // download-added broadcast arrives.
                mDownBroadcastReceiver.setView(view);
                mDownBroadcastReceiver.setmType(media.getMtype());
                mDownBroadcastReceiver.setmViedoDownload(null);
                // setBtnBg is called only when the item has a non-empty download URL.
                if(!Utils.isEmpty(item.getDurl())){
                    mDownBroadcastReceiver.setBtnBg();
                }
                FSApplication.getInstance().getDownloadManager().download(item, context);

            }
        }
    }

   

    /**
     * Looks up views that both detail layouts share. It must run after setContentView, otherwise
     * findViewById returns views from no layout.
     */
    private void initPublicView()
    {
        mVideoName = (TextView) mMediaDialog.findViewById(R.id.linearLayVideoName);
        mVideoCovere = (ImageView) mMediaDialog.findViewById(R.id.videoCover);

        mVideoScore = (TextView) mMediaDialog.findViewById(R.id.videoScore);
        mVideoRatingbar = (RatingBar) mMediaDialog.findViewById(R.id.videoRatingbar);
        mVideoVotenum = (TextView) mMediaDialog.findViewById(R.id.videoVotenum);
        mVideoActorContent = (TextView) mMediaDialog.findViewById(R.id.videoActorContent);
        mVideoDirectorContent = (TextView) mMediaDialog.findViewById(R.id.videoDirectorContent);

        mVideoTypeContent = (TextView) mMediaDialog.findViewById(R.id.videoTypeContent);
        mVideoYearContent = (TextView) mMediaDialog.findViewById(R.id.videoYearContent);
        mVideoArea = (TextView) mMediaDialog.findViewById(R.id.videoArea);

        mLinearLayViedoDesContent = (TextView) mMediaDialog.findViewById(R.id.linearLayViedoDesContent);
    }

    /**
     * Picks the layout by media type and caches its views. Types other than tv, cartoon, variety
     * and movie set no layout and leave the fields untouched.
     */
    private void initView(final Context context, String type)
    {
        if ("tv".equals(type) || "cartoon".equals(type) || "variety".equals(type))
        {
            mMediaDialog.setContentView(R.layout.video_detail_other);
            initPublicView();
            mMediaUpdateImage = (ImageView) mMediaDialog.findViewById(R.id.media_btn_update_image);
            mMediaUpdateText = (TextView) mMediaDialog.findViewById(R.id.media_btn_update_text);
            mMediaUpdataMessge = (TextView) mMediaDialog.findViewById(R.id.media_updata_messge);
            mlinearLanguage = (LinearLayout) mMediaDialog.findViewById(R.id.linearLanguage);

            linearGridView = (LinearLayout) mMediaDialog.findViewById(R.id.linearGridView);
            linearListView = (LinearLayout) mMediaDialog.findViewById(R.id.linearListView);
            gridview = (GridView) mMediaDialog.findViewById(R.id.gridview);
            basicListView = (BasicListView) mMediaDialog.findViewById(R.id.itemListView);

            mVideoActorTag = (TextView) mMediaDialog.findViewById(R.id.videoActorTag);
            mVideoDirectorTag = (TextView) mMediaDialog.findViewById(R.id.videoDirectorTag);
            // --------------------------------------
            mainr = (RadioGroup) mMediaDialog.findViewById(R.id.main_radio);
            player = (RadioButton) mMediaDialog.findViewById(R.id.featured_popupwindow_player);
            download = (RadioButton) mMediaDialog.findViewById(R.id.featured_popupwindow_download);
        }
        else if ("movie".equals(type))
        {
            mMediaDialog.setContentView(R.layout.video_detail_movie);
            initPublicView();
            mViedoPlay = (Button) mMediaDialog.findViewById(R.id.viedoPlay);
            mViedoDownload = (Button) mMediaDialog.findViewById(R.id.viedoDownload);
        }
    }

    /**
     * A movie is treated as one item, the first entry of the Gylang list, for both the
     * download-state check and the two buttons.
     */
    private void moviePopHandler(final Context context, final Media mMedia)
    {
        // option movie
        initView(context,mMedia.getMtype());
        setView(mMedia);
        // On an empty list get(0) throws IndexOutOfBoundsException. openMediaDialog catches it,
        // unregisters the receiver and closes the dialog.
        MediaItem item = mMedia.getGylang().get(0);
        // If the item's hashid is already on the download list, the download button starts
        // disabled with the "已下载" label.
        if (FSApplication.getInstance().getDownloadManager().getProvider().IsOnDownloadList(item.getHashid()))
        {
            mViedoDownload.setEnabled(false);
            mViedoDownload.setText("已下载");
            mViedoDownload.setTextColor(Color.parseColor("#88604b"));
        }
        // The receiver updates the movie button rather than a grid cell.
        mDownBroadcastReceiver.setmViedoDownload(mViedoDownload);
        mDownBroadcastReceiver.setView(null);

        mViedoPlay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ArrayList<MediaItem> list = null;
                if (mMedia != null)
                {
                    list = mMedia.getGylang();
                }
                if (list != null)
                {
                    MediaItem item = list.get(0);
                    // A movie always plays index 0, so the position passed to the player is 0.
                    mCurrentPosInMediaItemList = 0;
                    startPlayerFromMediaItem(context,mMedia,item);
                }
            }
        });

        // Unlike the play button, this handler checks each step for null, so a null list or item
        // simply does nothing.
        mViedoDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<MediaItem> list = null;
                String type = null;
                if (mMedia != null)
                {
                    list = mMedia.getGylang();
                    type = mMedia.getMtype();
                }
                MediaItem mediaItem = null;
                if (list != null)
                {
                    mediaItem = list.get(0);
                }
                if (mediaItem != null)
                {
                    if (mDownloadEpisode != null)
                    {
                        mDownloadEpisode.put(mediaItem.getTaskname(), mediaItem.getMedianame());
                    }

                    // The receiver is pointed at this button right before the request, so the
                    // broadcast that follows updates it.
                    if (mDownBroadcastReceiver != null)
                    {
                        mDownBroadcastReceiver.setView(null);
                        mDownBroadcastReceiver.setmType(type);
                        mDownBroadcastReceiver.setmViedoDownload(mViedoDownload);
                        if(!Utils.isEmpty(mediaItem.getDurl())){
                            mDownBroadcastReceiver.setBtnBg();
                        }
                    }
                    // The cover is copied onto the item before it is queued, as in the episode
                    // handlers.
                    mediaItem.setPicture(mMedia != null ? mMedia.getPicture() : null);
                    FSApplication.getInstance().getDownloadManager().download(mediaItem, context);
                }
            }
        });

    }

    /**
     * Used when the media lists two or more languages. Only the first two keys of mYuYanSort get a
     * button, one on each RadioButton.
     */
    private void mutiLanguageInTvAndAnim(final Context context, final Media mMedia, RadioGroup mRadioGroup,
            RadioButton guYuBtn, RadioButton yueYuBtn)
    {// option 多语言
     // set listener for languages here
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup checkGroup, int checkWho)
            {
                // Re-selects the episode list for the checked button and rebuilds the grid
                // adapter.
                switchLanguage(context,mMedia,guYuBtn,yueYuBtn,checkWho);
            }

        });

        // Loads the list for mYuYanSort[0] before the grid adapter is built below, so the grid
        // starts on the first language.
        setSwitchLanguageInfo(mMedia, guYuBtn, yueYuBtn);
        // set media update information
        if (mMediaItemList != null && mMediaItemList.size() > 0)
        {
            // The update-message listener is attached only when the list has at least one item,
            // because the handler acts on its last entry.
            mMediaUpdataMessge.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    handleMediaUpdateMessgeOnClick(context,mMedia);
                }
            });
        }

        // gridview -------------------------------
        setGridviewSelection(context);

        // One listener serves both modes because handleOnItemClick reads mIsPlayer when the tap
        // happens.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleOnItemClick(context,mMedia,parent,view,position);
            }
        });
    }

    /**
     * Handles tv, cartoon and variety. Play history is read before the views are built so that
     * mMoviePosition and mHistoryLanguage are ready when the adapters are created.
     */
    private void notMoviePopHandler(final Context context, final Media media, final String type)
    {
        // option tv,anim,variety
        // set view in MediaShowPop
        // set menu listener
        String mid = media.getMid();
        if (mid != null)
        {
            mPlayHistoryDao = PlayHistoryDao.getInstance();
            // History is keyed by the media's mid; with no entry the position stays 0 and the
            // history language stays null.
            PlayHistoryInfo info = mPlayHistoryDao.findByHashid(mid);
            if (info != null)
            {
                mMoviePosition = info.getMovie_position();
                mHistoryLanguage = info.getLanguage();
            }

        }

        // player 、download switch
        initView(context,type);
        // setView also caches the radio buttons and sets their backgrounds, so it must run before
        // the toggle listener uses player and download.
        setView(media);
        mainr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup checkGroup, int checkWho)
            {
                switchPlayOrDownload(context,type,checkWho);
            }
        });

        // Variety shows one list and no language menu; tv and cartoon build the language menu and
        // the grid.
        if ("variety".equals(type))
        {
            // option variety
            varietyHandler(context,media);
        }
        else
        {
            // option tv anim
            tvAndAnimeHandler(context,media);
        }
    }

    /**
     * Joins the categories with a trailing space each and passes both the array and the joined
     * text, with limit 15, to Utils.cutStringLength, then shows the result. A null or empty array
     * shows "暂无".
     */
    private void setCates(Media media)
    {
        // set tag information
        StringBuilder cateBuffer = new StringBuilder();
        String[] cateArray = media.getCates();
        if (cateArray != null && cateArray.length > 0)
        {
            for (int i = 0; i < cateArray.length; i++)
            {
                cateBuffer.append(cateArray[i] + " ");
            }

            String finParamsCates = Utils.cutStringLength(cateArray, cateBuffer.toString(), 15);
            mVideoTypeContent.setText(finParamsCates);

        }
        else
        {
            mVideoTypeContent.setText("暂无");
        }
    }

    /**
     * Writes hosts into the actor field, which the variety layout relabels "主持：". It uses the same
     * joining as setCates but with a limit of 10.
     */
    private void setCompere(Media media)
    {
        StringBuilder compereBuffer = new StringBuilder();
        String[] compereArray = media.getCompere();
        if (compereArray != null && compereArray.length > 0)
        {
            for (int i = 0; i < compereArray.length; i++)
            {
                compereBuffer.append(compereArray[i] + " ");
            }

            String finParamsCompere = Utils.cutStringLength(compereArray, compereBuffer.toString(), 10);
            mVideoActorContent.setText(finParamsCompere);

        }
        else
        {
            mVideoActorContent.setText("暂无");
        }
    }

    /**
     * Same joining and limit 15 as setCates, written to the director field.
     */
    private void setDirector(Media media)
    {
        StringBuilder directsBuffer = new StringBuilder();
        String[] directsArray = media.getDirector();
        if (directsArray != null && directsArray.length > 0)
        {
            for (int i = 0; i < directsArray.length; i++)
            {
                directsBuffer.append(directsArray[i] + " ");
            }

            String finParamsDire = Utils.cutStringLength(directsArray, directsBuffer.toString(), 15);
            mVideoDirectorContent.setText(finParamsDire);

        }
        else
        {
            mVideoDirectorContent.setText("暂无");
        }
    }

    /**
     * The saved position is highlighted only when the history language equals the current one. For
     * example, history "yslang" at position 5 while showing "gylang" builds the adapter with 0,
     * but the grid still scrolls to 5 because setSelection uses mMoviePosition unconditionally.
     */
    private void setGridviewSelection(final Context context)
    {
        ItemGridViewAdapter itemGridViewAdapter;

        if (mHistoryLanguage != null && mHistoryLanguage.equals(mCurrentLanguage))
        {
            itemGridViewAdapter = new ItemGridViewAdapter(context, mMediaItemList, mMoviePosition);
        }
        else
        {
            itemGridViewAdapter = new ItemGridViewAdapter(context, mMediaItemList, 0);
        }
        itemGridViewAdapter.setPlayer(mIsPlayer);
        gridview.setAdapter(itemGridViewAdapter);
        gridview.setSelection(mMoviePosition); // Move scroll bar to
                                               // mMoviePosition
    }

    /**
     * Joins actors with two spaces rather than one before trimming to 15 through
     * Utils.cutStringLength.
     */
    private void setLactor(Media media)
    {
        StringBuilder lactorbuffer = new StringBuilder();
        String[] lactolArray = media.getLactor();
        if (lactolArray != null && lactolArray.length > 0)
        {
            for (int i = 0; i < lactolArray.length; i++)
            {
                lactorbuffer.append(lactolArray[i] + "  ");
            }
            String finParamslactor = Utils.cutStringLength(lactolArray, lactorbuffer.toString(), 15);
            mVideoActorContent.setText(finParamslactor);
        }
        else
        {
            mVideoActorContent.setText("暂无");
        }

    }

    /**
     * Chooses the credits shown and which episode container is visible, by media type.
     */
    private void setListView(Media media)
    {
        // 分类子类名称为variety，存在说明为综艺，否则为其他
        // 只有综艺节目显示主持，类型
        if ("variety".equals(media.getMtype()))
        {
            // set compere
            mVideoActorTag.setText("主持：");
            mVideoDirectorTag.setText("类型：");

            // Variety hides the director row, so the later setDirector call fills a field that is
            // not shown.
            mMediaDialog.findViewById(R.id.linearLayDirector).setVisibility(View.GONE); // hide
                                                                                        // mVideoDirectValue

            setCompere(media);

            // Variety hides the grid container and shows the list.
            linearGridView.setVisibility(View.GONE);
            basicListView.setVisibility(View.VISIBLE);

        }
        else if ("movie".equals(media.getMtype()))
        {
            // 分类子类名称为movie，存在说明为电影
            // set lactor if type is movie
            setLactor(media);
        }
        else
        {
            // tv and cartoon show the grid and hide the list container.
            gridview.setVisibility(View.VISIBLE);
            linearListView.setVisibility(View.GONE);

            // show lactor and director if type is not variety
            mVideoActorTag.setText("主演：");
            mVideoDirectorTag.setText("导演：");

            setLactor(media);

        }
    }

    /**
     * List counterpart of setGridviewSelection, used only for variety. It applies the same
     * language check before highlighting the saved position.
     */
    private void setListViewSelection(final Context context)
    {
        ItemListViewAdapter itemListViewAdapter;

        if (mHistoryLanguage != null && mHistoryLanguage.equals(mCurrentLanguage))
            itemListViewAdapter = new ItemListViewAdapter(context, mMediaItemList, mMoviePosition);
        else
            itemListViewAdapter = new ItemListViewAdapter(context, mMediaItemList, 0);

        itemListViewAdapter.setPlayer(mIsPlayer);
        basicListView.setAdapter(itemListViewAdapter);
        itemListViewAdapter.isEnabled(mMoviePosition);
        basicListView.setSelection(mMoviePosition);
    }

    /**
     * Fills the fields common to both layouts, using "暂无" as the placeholder for missing text.
     * initView must have cached the views first.
     */
    private void setPublicView(Media media)
    {
        String name = media.getName();

        if (name != null && name.length() > 0)
        {
            mVideoName.setText(name);
        }
        else
        {
            mVideoName.setText("暂无");
        }

        // Fix name end

        // Fix cover begin
        imageLoader.displayImage(media.getPicture(), mVideoCovere, options);
        // Fix cover end

        // Fix score begin
        String score = media.getKarma();
        // A missing karma shows "0".
        if (score != null && score.length() > 0)
        {
            mVideoScore.setText(score);
        }
        else
        {
            mVideoScore.setText("0");
        }

        mVideoRatingbar.setNumStars(5);
        mVideoRatingbar.setEnabled(false);
        // Used only when getStars does not parse. For example, "3.5" gives 3.5, while null
        // (NullPointerException) or non-numeric text (NumberFormatException) keeps 4.5.
        float rating = (float) 4.5; // default rating 4.5
        try
        {
            rating = Float.valueOf(media.getStars());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mVideoRatingbar.setRating(rating);

        // Fix score end

        // Fix votenum begin
        String votenum = media.getVotenum();

        // Only null gets the placeholder; an empty string is shown as is.
        if (votenum != null)
        {
            mVideoVotenum.setText(votenum);
        }
        else
        {
            mVideoVotenum.setText("暂无");
        }

        // Fix votenum end

        // videoActorContent and videoDirectorContent 统一用videoActorContent
        // show gridview or listview

        setListView(media);

        // Fix vido director begin

        setDirector(media);

        // End vido director begin

        // Fix type begin

        setCates(media);

        // Fix type end

        // Fix year and area begin

        // mapping rinfo field to mVideoYearContent
        String year = media.getRinfo();
        // The year field shows the media's rinfo text.
        if (year != null && year.length() > 0)
        {
            mVideoYearContent.setText(year);
        }
        else
        {
            mVideoYearContent.setText("暂无");
        }

        // The area field is hidden for every media type.
        mVideoArea.setVisibility(View.GONE);

        // Fix year and area end

        // Fix media description begin

        String info = media.getPlots();
        if (info != null && info.length() > 0)
        {
            mLinearLayViedoDesContent.setText(media.getPlots());
        }
        else
        {
            mLinearLayViedoDesContent.setText("暂无");
        }

        // Fix media description end
    }

    /**
     * mYuYanSort[0] chooses the starting list, language key, first button label and update text.
     * mYuYanSort[1] only labels the second button. This relies on the caller having checked for at
     * least two keys. A key outside the three known ones leaves the list and labels unchanged.
     */
    private void setSwitchLanguageInfo(Media media, RadioButton guYuBtn, RadioButton yueYuBtn)
    {
        // init language os array
        // 国语
        if ("gylang".equals(mYuYanSort[0]))
        {
            mMediaItemList = media.getGylang();
            mCurrentLanguage = "gylang";
            guYuBtn.setText("国语");

            // 设置更新消息
            setUinfo(media.getGyUinfo());
        }

        // 原声
        if ("yslang".equals(mYuYanSort[0]))
        {
            mMediaItemList = media.getYslang();
            mCurrentLanguage = "yslang";
            guYuBtn.setText("原声");

            // 设置更新消息
            setUinfo(media.getYsUinfo());
        }

        // 粤语
        if ("yylang".equals(mYuYanSort[0]))
        {
            mMediaItemList = media.getYylang();
            mCurrentLanguage = "yylang";
            guYuBtn.setText("粤语");

            // 设置更新消息
            setUinfo(media.getYyUinfo());
        }

        // 国语
        if ("gylang".equals(mYuYanSort[1]))
        {

            yueYuBtn.setText("国语");
        }

        // 原声
        if ("yslang".equals(mYuYanSort[1]))
        {

            yueYuBtn.setText("原声");
        }

        // 粤语
        if ("yylang".equals(mYuYanSort[1]))
        {

            yueYuBtn.setText("粤语");
        }
    }

    /**
     * Hides the update image, label and message when the text is null, empty or "null" after
     * trimming; otherwise shows the text in the message view.
     */
    private void setUinfo(String uInfo)
    {
        if (uInfo == null || TextUtils.isEmpty(uInfo) || "null".equals(uInfo.trim()))
        { // 当不存在更新信息时 屏蔽更新信息图标和文字
            mMediaUpdateImage.setVisibility(View.GONE);
            mMediaUpdateText.setVisibility(View.GONE);
            mMediaUpdataMessge.setVisibility(View.GONE);
        }
        else
        {
            mMediaUpdataMessge.setText(uInfo);
        }
    }

    /**
     * For episode types it looks up the same views initView cached, removes the list highlight
     * with a transparent selector, and sets the toggle backgrounds from mIsPlayer. For movies it
     * looks up the two buttons again.
     */
    private void setView(Media media)
    {
        if ("tv".equals(media.getMtype()) || "cartoon".equals(media.getMtype())
                || "variety".equals(media.getMtype()))
        {
            setPublicView(media);

            mMediaUpdateImage = (ImageView) mMediaDialog.findViewById(R.id.media_btn_update_image);
            mMediaUpdateText = (TextView) mMediaDialog.findViewById(R.id.media_btn_update_text);
            mMediaUpdataMessge = (TextView) mMediaDialog.findViewById(R.id.media_updata_messge);
            mlinearLanguage = (LinearLayout) mMediaDialog.findViewById(R.id.linearLanguage);

            linearGridView = (LinearLayout) mMediaDialog.findViewById(R.id.linearGridView);
            linearListView = (LinearLayout) mMediaDialog.findViewById(R.id.linearListView);
            gridview = (GridView) mMediaDialog.findViewById(R.id.gridview);
            basicListView = (BasicListView) mMediaDialog.findViewById(R.id.itemListView);
            mVideoActorTag = (TextView) mMediaDialog.findViewById(R.id.videoActorTag);
            mVideoDirectorTag = (TextView) mMediaDialog.findViewById(R.id.videoDirectorTag);

            // ColorDrawable(0) is fully transparent, so pressed or selected cells show no selector
            // highlight.
            gridview.setSelector(new ColorDrawable(0));
            basicListView.setSelector(new ColorDrawable(0));
            
            if (mIsPlayer)
            {
                player.setBackgroundResource(R.drawable.media_play_btn);
                download.setBackgroundResource(R.drawable.media_down_btn);
            }
            else
            {
                player.setBackgroundResource(R.drawable.media_down_btn);
                download.setBackgroundResource(R.drawable.media_play_btn);
            }

        }
        else if ("movie".equals(media.getMtype()))
        {
            setPublicView(media);
            mViedoPlay = (Button) mMediaDialog.findViewById(R.id.viedoPlay);
            mViedoDownload = (Button) mMediaDialog.findViewById(R.id.viedoDownload);
        }

    }

    /**
     * Used when the media lists exactly one language. The language menu is hidden, and the single
     * key picks the list, language key and update text.
     */
    private void singleLanguageInTvAndAnmi(final Context context, final Media mMedia, RadioGroup mRadioGroup, RadioButton guYuBtn,
            RadioButton yueYuBtn)
    {
        mRadioGroup.setVisibility(View.GONE);
        // 国语
        if ("gylang".equals(mYuYanSort[0]))
        {
            mMediaItemList = mMedia.getGylang();
            guYuBtn.setText("国语");
            mCurrentLanguage = "gylang";
            // 设置更新消息
            setUinfo(mMedia.getGyUinfo());
        }

        // 原声
        else if ("yslang".equals(mYuYanSort[0]))
        {
            mMediaItemList = mMedia.getYslang();
            mCurrentLanguage = "yslang";
            guYuBtn.setText("原声");

            // 设置更新消息
            setUinfo(mMedia.getYsUinfo());
        }

        // 粤语
        else if ("yylang".equals(mYuYanSort[0]))
        {
            mMediaItemList = mMedia.getYylang();
            mCurrentLanguage = "yylang";
            // For yylang the label goes on the second button, while gylang and yslang label the
            // first; the group is hidden in either case.
            yueYuBtn.setText("粤语");

            // 设置更新消息
            setUinfo(mMedia.getYyUinfo());
        }

        // set media update information
        if (mMediaItemList != null && mMediaItemList.size() > 0)
        {
            // As in the multi-language case, the update listener is attached only for a non-empty
            // list.
            mMediaUpdataMessge.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    handleMediaUpdateMessgeOnClick(context,mMedia);
                }

            });
        }

        // gridview -------------------------------
        setGridviewSelection(context);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleOnItemClick(context,mMedia,parent,view,position);
            }
        });
    }

    /**
     * Plays only when item, context and media are all non-null and the item has a purl or mpurl.
     * Otherwise it shows the default player error toast and keeps the dialog open.
     */
    private void startPlayerFromMediaItem(Context context, Media media, MediaItem item)
    {
        if (item!=null && context!=null && media!=null)
        {
            if(Utils.isEmpty(item.getPurl()) && Utils.isEmpty(item.getMpurl()))
            {
                Toast.makeText(context, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The player starts before the dialog closes because startPlayerFirst reads
                // mContext, which closeMediaDialog sets to null.
                startPlayerFirst(context, media, item); // jump to next activity
                closeMediaDialog();
            }
        }
        else
        {
            Toast.makeText(context, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first button (R.id.guoyu) maps to mYuYanSort[0] and the second (R.id.yueyu) to
     * mYuYanSort[1]. The list, language key, label and update text are replaced, then the grid
     * adapter is rebuilt so the saved-position check runs against the new language.
     */
    private void switchLanguage(final Context context, final Media media,
            RadioButton guYuBtn, RadioButton yueYuBtn, int checkId)
    {
        // switch the episode list to the checked language
        if (checkId == R.id.guoyu)
        {
            // 国语
            if ("gylang".equals(mYuYanSort[0]))
            {
                mMediaItemList = media.getGylang();
                mCurrentLanguage = "gylang";
                guYuBtn.setText("国语");
                // 设置更新消息
                setUinfo(media.getGyUinfo());
            }

            // 原声
            if ("yslang".equals(mYuYanSort[0]))
            {
                mMediaItemList = media.getYslang();
                mCurrentLanguage = "yslang";
                guYuBtn.setText("原声");

                // 设置更新消息
                setUinfo(media.getYsUinfo());
            }

            // 粤语
            if ("yylang".equals(mYuYanSort[0]))
            {
                mMediaItemList = media.getYylang();
                mCurrentLanguage = "yylang";
                guYuBtn.setText("粤语");

                // 设置更新消息
                setUinfo(media.getYyUinfo());

            }

            setGridviewSelection(context);

        }
        else if (checkId == R.id.yueyu)
        {
            // 国语
            if ("gylang".equals(mYuYanSort[1]))
            {
                mMediaItemList = media.getGylang();
                mCurrentLanguage = "gylang";
                yueYuBtn.setText("国语");

                // 设置更新消息
                setUinfo(media.getGyUinfo());
            }

            // 原声
            if ("yslang".equals(mYuYanSort[1]))
            {
                mMediaItemList = media.getYslang();
                mCurrentLanguage = "yslang";
                yueYuBtn.setText("原声");

                // 设置更新消息
                setUinfo(media.getYsUinfo());
            }

            // 粤语
            if ("yylang".equals(mYuYanSort[1]))
            {
                mMediaItemList = media.getYylang();
                mCurrentLanguage = "yylang";
                yueYuBtn.setText("粤语");
                // 设置更新消息
                setUinfo(media.getYyUinfo());
            }

            setGridviewSelection(context);

        }
    }

    /**
     * Switching modes rebuilds the adapter for the current list instead of changing the old one.
     * Play mode highlights the saved position; download mode starts at 0 with the download flag
     * set.
     */
    private void switchPlayOrDownload(final Context context, final String type, int checkId)
    {
        switch (checkId)
        {
        // player
            case R.id.featured_popupwindow_player:
                // The tap listeners are not replaced; they read this flag on each tap.
                mIsPlayer = true;
                player.setBackgroundResource(R.drawable.media_play_btn);
                download.setBackgroundResource(R.drawable.media_down_btn);

                // update grid view
                if ("variety".equals(type))
                {
                    ItemListViewAdapter itemListViewAdapter = new ItemListViewAdapter(context,
                            mMediaItemList, mMoviePosition);
                    itemListViewAdapter.setPlayer(mIsPlayer);
                    basicListView.setAdapter(itemListViewAdapter);

                }
                else
                {
                    ItemGridViewAdapter itemGridViewAdapter = new ItemGridViewAdapter(context,
                            mMediaItemList, mMoviePosition);
                    itemGridViewAdapter.setPlayer(mIsPlayer);
                    gridview.setAdapter(itemGridViewAdapter);

                }

                break;
            // download
            case R.id.featured_popupwindow_download:
                mIsPlayer = false;
                player.setBackgroundResource(R.drawable.media_down_btn);
                download.setBackgroundResource(R.drawable.media_play_btn);

                // update grid view
                if ("variety".equals(type))
                {
                    ItemListViewAdapter itemListViewAdapter = new ItemListViewAdapter(context,
                            mMediaItemList, 0);
                    itemListViewAdapter.setPlayer(mIsPlayer);
                    itemListViewAdapter.setDownload(true);

                    basicListView.setAdapter(itemListViewAdapter);
                }
                else
                {
                    ItemGridViewAdapter itemGridViewAdapter = new ItemGridViewAdapter(context,
                            mMediaItemList, 0);
                    itemGridViewAdapter.setPlayer(mIsPlayer);
                    itemGridViewAdapter.setDownload(true);
                    // Only the grid receives the episode map; the variety list adapter does not.
                    itemGridViewAdapter.setEpisode(mDownloadEpisode);
                    gridview.setAdapter(itemGridViewAdapter);
                }

                break;
        }
    }

    /**
     * A null or empty language list leaves the menu, the update message and the grid without
     * listeners.
     */
    private void tvAndAnimeHandler(final Context context, Media media)
    {
        // get languages here
        mYuYanSort = media.getYuYanSort();
        if (mYuYanSort != null && mYuYanSort.length > 0)
        {
            // Length 1 takes the single-language path, and length 2 or more takes the two-button
            // path.
            int languageCount = mYuYanSort.length;

            RadioGroup mRadioGroup = (RadioGroup) mMediaDialog.findViewById(R.id.yuyanMenu);
            RadioButton guYuBtn = (RadioButton) mMediaDialog.findViewById(R.id.guoyu);
            RadioButton yueYuBtn = (RadioButton) mMediaDialog.findViewById(R.id.yueyu);

            if (languageCount > 1)
            {
                mutiLanguageInTvAndAnim(context,media,mRadioGroup,guYuBtn,yueYuBtn);
            } 
            // handle one language here.
            else if (languageCount <= 1)
            {
                singleLanguageInTvAndAnmi(context,media,mRadioGroup,guYuBtn, yueYuBtn);
            }
        }
    }

    /**
     * Walks the view tree depth first and clears each background drawable's callback. A null view
     * does nothing, and any exception is printed rather than thrown.
     */
    public static void unbindDrawables(View view)
    {
        try
        {
            if (view != null)
            {
                if (view.getBackground() != null)
                {
                    view.getBackground().setCallback(null);
                }
                if (view instanceof ViewGroup)
                {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Variety always plays the Gylang list and hides the language menu. Unlike setUinfo, the
     * "null" check here does not trim the text.
     */
    private void varietyHandler(final Context context, final Media mMedia)
    {
        // set update information

        String uInfo = mMedia.getUinfo();
        if (uInfo == null || TextUtils.isEmpty(uInfo) || "null".equals(uInfo))
        { // 当不存在更新信息时 屏蔽更新信息图标和文字
            mMediaUpdateImage.setVisibility(View.GONE);
            mMediaUpdateText.setVisibility(View.GONE);
            mMediaUpdataMessge.setVisibility(View.GONE);
        }
        else
        {
            mMediaUpdataMessge.setText(uInfo);
        }

        mlinearLanguage.setVisibility(View.GONE); // hide
                                                  // language menu

        mCurrentLanguage = "gylang";
        mMediaItemList = mMedia.getGylang();

        // set media update information
        mMediaUpdataMessge.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                handleMediaUpdateMessgeOnClick(context,mMedia);
            }
        });

        // listview -------------------------------
        setListViewSelection(context);

        // Routes list taps through the same handler as the grid, so play and download behave the
        // same way.
        basicListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleOnItemClick(context,mMedia,parent,view,position);
            }
        });
    }

    /**
     * Only the layout that was set has a root, so one unbindDrawables call receives null and
     * returns at once. Nulling mMediaDialog makes a second call do nothing.
     */
    public void closeMediaDialog()
    {
        if (mMediaDialog != null)
        {
            mMediaDialog.dismiss();
            unbindDrawables(mMediaDialog.findViewById(R.id.video_detail_other));
            unbindDrawables(mMediaDialog.findViewById(R.id.video_detail_movie));
            mMediaDialog.setOnDismissListener(null);
            mMediaDialog = null;
            mPlayHistoryDao = null;
            mContext = null;
            
            mMediaItemList = null;
        }
    }

    /**
     * A null media does nothing. State from any earlier dialog is reset before building, so mode,
     * languages and saved position do not carry over from one media to the next.
     */
    public void openMediaDialog(final Context context, Media media)
    {
        try
        {
            if (media != null)
            {
                mContext = context;
                // get downloaded episode
                getDownloadEpisode(media);
                mMediaDialog = new Dialog(context, R.style.media_dialog);
                mMediaDialog.setCanceledOnTouchOutside(true);

                // Determine type

                String type = media.getMtype();
                mIsPlayer = true;
                mHistoryLanguage = null;
                mCurrentLanguage = null;
                mMoviePosition = 0; // reset most position to 0
                
                // create broadcast receiver
                mDownBroadcastReceiver = new AddDownloadBroadcastReceiver();
                // The receiver is registered before the type handlers run because they configure
                // it with the view or button to update.
                context.registerReceiver(mDownBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_ADDED));

                // Any other type gets no content view, but the empty dialog is still shown below.
                if ("tv".equals(type) || "cartoon".equals(type) || "variety".equals(type))
                {
                    notMoviePopHandler(context,media,type);
                }
                else if ("movie".equals(type))
                {
                    moviePopHandler(context,media);
                }
                if (mMediaDialog != null)
                {
                    if (!mMediaDialog.isShowing())
                    {
                        mMediaDialog.show();
                    }
                    // The dismiss listener is attached after show. Any exception thrown while
                    // building the dialog is printed and the dialog is skipped.
                    mMediaDialog.setOnDismissListener(dismissListener);
                }
            }

        }
        catch (Exception e)
        {
            // The dismiss listener is not attached yet on this path, so it is called directly to
            // unregister the receiver before the dialog is closed.
            e.printStackTrace();
            if (mMediaDialog != null)
            {
                dismissListener.onDismiss(mMediaDialog);
            }
            closeMediaDialog();
        }
    }

    /**
     * Needs a non-null item with a purl or mpurl. It calls the download manager's
     * startAndPauseDownload with mContext and false, then launches the player with
     * mCurrentLanguage and mCurrentPosInMediaItemList, so those fields must be set first.
     */
    public void startPlayerFirst(final Context context,final Media media,final MediaItem item)
    {
        // check params first
        if (item==null && context!=null){
            Toast.makeText(context, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(Utils.isEmpty(item.getPurl()) && Utils.isEmpty(item.getMpurl()))
            {
                Toast.makeText(context, R.string.player_error_default_text, Toast.LENGTH_SHORT).show();
            }
            else
            {
                FSApplication.getInstance().getDownloadManager().startAndPauseDownload(mContext,false);
                // jump to next activity
                StartVideoPlayerUtils.startVideoPlayerFirst(context, media, item, mCurrentLanguage, mCurrentPosInMediaItemList);
                
            }
        }
    }
    
    
}
