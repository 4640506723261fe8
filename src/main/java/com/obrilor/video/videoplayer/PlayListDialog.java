/*
 * Shows an episode picker over the player and acts on the chosen item. A caller sets state with
 * setPlayListData and then calls openPlayList. Opening reads the saved language from play history
 * and builds the dialog. It then sets the play or download tab and fills either a plain list for
 * variety media or a grid with up to two language buttons. In play mode, a pick updates position
 * and language, hands them to PlayerHelper and restarts the FSVideoView. In download mode, a pick
 * queues the item with the application's download manager.
 */
package com.obrilor.video.videoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.player.widget.FSVideoView;
import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.download.AddDownloadBroadcastReceiver;
import com.obrilor.video.featured.PlayerItemGridViewAdapter;
import com.obrilor.video.featured.PlayerItemListViewAdapter;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.widgets.BasicListView;

import java.util.ArrayList;

public class PlayListDialog {

    private String TAG = "PlayListDialog";
    private FSVideoView mFsVideoView;
    private VideoPlayerActivity mVideoPlayer;
    private PlayerHelper mPlayerHelper;

    private Media mMedia = null;

    private String mCurrentLanguage = null;

    /**
     * Index of the current episode in mItems. It is compared with tapped indexes, used to mark and
     * scroll adapters, and moved on a successful play start or a grid download tap.
     */
    private int position;

    /**
     * Reset to null and reloaded from play history on each open, so the value from setPlayListData
     * does not reach the adapters.
     */
    private String mHistoryLanguage = "";

    private Context mContext;

    protected PlayHistoryDao mPlayHistoryDao = null;

    /**
     * Items the views show: the current language's items for tv and cartoon, set through
     * setMediaUpdataMessage, or the gylang list for variety.
     */
    private ArrayList<MediaItem> mItems = null;

    /**
     * Language keys of the media. Index 0 is bound to the guoyu button and index 1 to the yueyu
     * button; entries after 1 are not used.
     */
    private String mYuYanSort[] = null;

    private ImageView mMediaUpdateImage = null;

    private TextView mMediaUpdateText = null;

    private TextView mMediaUpdataMessge = null;

    private LinearLayout mlinearLanguage = null;

    private LinearLayout linearGridView = null;

    private LinearLayout linearListView = null;

    private GridView gridview = null;

    private BasicListView basicListView = null;

    private RadioGroup mainr = null;

    private RadioButton player = null;

    private RadioButton download = null;

    private Dialog mMediaDialog;

    /**
     * True while the play tab is checked. setPlayButtonStatus refreshes it, and adapters and click
     * handlers read it to choose between playing and downloading.
     */
    private boolean isPlayer = true;

    /**
     * Replaced by a new instance on every open. Download taps hand it the tapped view and media
     * type before queueing.
     */
    public AddDownloadBroadcastReceiver mDownBroadcastReceiver;

    /**
     * Leaves mHistoryLanguage null when the media has no mid or no history record, which later
     * makes the grid mark index 0.
     */
    private void getHistoryLanguage() {

        mHistoryLanguage = null;
        String mid = mMedia.getMid();
        if (mid != null) {
            mPlayHistoryDao = PlayHistoryDao.getInstance();
            PlayHistoryInfo dbInfo = mPlayHistoryDao.findByHashid(mid);
            if (dbInfo != null) {
                mHistoryLanguage = dbInfo.getLanguage();
            }
        }
    }

    // item点击事件
    private void handlerOnitemClick(AdapterView<?> parent, View view,
            int gridViewPosition) {
        // In play mode, tapping the episode already playing only closes the dialog; any other
        // index goes through startPlayerFromPlayList.
        if (isPlayer) {
            if (position == gridViewPosition) {
                mMediaDialog.dismiss();
                mMediaDialog = null;
            } else {
                startPlayerFromPlayList(
                        (MediaItem) parent.getAdapter().getItem(
                                gridViewPosition), gridViewPosition);
            }
        } else {
            // In download mode, only enabled views are queued, and the receiver gets the view and
            // media type before the download starts.
            if (view.isEnabled()) {

                mDownBroadcastReceiver.setView(view);
                mDownBroadcastReceiver.setmType( mMedia.getMtype()); 

                MediaItem mediaItem = (MediaItem) parent.getAdapter().getItem(
                        gridViewPosition);
                // The item carries the media's picture into the download manager.
                mediaItem.setPicture(mMedia.getPicture());
                FSApplication.getInstance().getDownloadManager()
                        .download(mediaItem, mContext);
            }

        }

    }

    private void handlerTvAndAnimationPlayerList() {

        mYuYanSort = mMedia.getYuYanSort();
        // With no language list, the grid gets no adapter and no click handler.
        if (mYuYanSort != null) {

            final int length = mYuYanSort.length;
            final RadioGroup yuyanMenu = (RadioGroup) mMediaDialog
                    .findViewById(R.id.yuyanMenu);
            final RadioButton radioButtonguoyu = (RadioButton) mMediaDialog
                    .findViewById(R.id.guoyu);
            final RadioButton radioButtonyueyu = (RadioButton) mMediaDialog
                    .findViewById(R.id.yueyu);
            // With two or more languages, only entries 0 and 1 are offered. With one, the menu is
            // hidden and the plain click handler is used.
            if (length > 1) {
                // The listener is set before the check below, so checking fires switchLanguage.
                // Because the checked button matches mCurrentLanguage (e.g. current equals entry 0
                // and guoyu is checked), isSwitch is false and nothing is rebuilt.
                yuyanMenu
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    RadioGroup radioGroup, int id) {
                                switchLanguage(gridview, id);
                            }
                        });

                // Loads mItems for the current language before setGridView reads them.
                setMediaUpdataMessage(mMedia.getLangAgent(mCurrentLanguage));

                // mCurrentLanguage must be non-null here. If it matches neither entry, no button
                // is checked, the checked id is -1, and a grid tap then takes entry 1 as the
                // language.
                if (mCurrentLanguage.equals(mYuYanSort[0])) {
                    yuyanMenu.check(R.id.guoyu);
                } else if (mCurrentLanguage.equals(mYuYanSort[1])) {
                    yuyanMenu.check(R.id.yueyu);
                }
                radioButtonguoyu.setText(intoChinese(mYuYanSort[0]));
                radioButtonyueyu.setText(intoChinese(mYuYanSort[1]));

                setMediaUpdataMessgeOnClick();

                setGridView();
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        setGredViewOnItemOnClick(yuyanMenu, parent, view,
                                position);
                    }
                });
            } else if (length <= 1) {
                yuyanMenu.setVisibility(View.GONE);
                setMediaUpdataMessage(mMedia
                        .getLangAgent(mYuYanSort[0]));
                setMediaUpdataMessgeOnClick();
                setGridView();
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        handlerOnitemClick(parent, view, position);
                    }
                });
            }

        }

    }

    /**
     * Variety media use the gylang items in a list with no language menu. setMediaUpdataMessage is
     * not called, so the update text is not filled here.
     */
    private void handlerVarietyPlayerList() {
        mItems = mMedia.getGylang();
        setItemListViewAdapter();
        setMediaUpdataMessgeOnClick();
        basicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                handlerOnitemClick(parent, view, position);
            }
        });
    }

    /**
     * Only tv, cartoon and variety media get a new dialog with its views looked up. Each open
     * replaces the previous dialog and view references.
     */
    private void initView() {

        // 初始化布局数据
        if ("tv".equals(mMedia.getMtype())
                || "cartoon".equals(mMedia.getMtype())
                || "variety".equals(mMedia.getMtype())) {
            mMediaDialog = new Dialog(mContext, R.style.player_dialog_list);
            mMediaDialog.setCanceledOnTouchOutside(true);
            mMediaDialog.setContentView(R.layout.play_video_detail);
            WindowManager.LayoutParams lp = mMediaDialog.getWindow()
                    .getAttributes();
            // An alpha of 0.95 leaves the window slightly see-through.
            lp.alpha = 0.95f; // 设置透明度
            mMediaDialog.getWindow().setAttributes(lp);

            mMediaUpdateImage = (ImageView) mMediaDialog
                    .findViewById(R.id.media_btn_update_image);
            mMediaUpdateText = (TextView) mMediaDialog
                    .findViewById(R.id.media_btn_update_text);
            mMediaUpdataMessge = (TextView) mMediaDialog
                    .findViewById(R.id.media_updata_messge);

            mlinearLanguage = (LinearLayout) mMediaDialog
                    .findViewById(R.id.linearLanguage);
            linearGridView = (LinearLayout) mMediaDialog
                    .findViewById(R.id.linearGridView);
            linearListView = (LinearLayout) mMediaDialog
                    .findViewById(R.id.linearListView);
            gridview = (GridView) mMediaDialog.findViewById(R.id.gridview);
            basicListView = (BasicListView) mMediaDialog
                    .findViewById(R.id.itemListView);
            mainr = (RadioGroup) mMediaDialog.findViewById(R.id.main_radio);
            player = (RadioButton) mMediaDialog
                    .findViewById(R.id.featured_popupwindow_player);
            download = (RadioButton) mMediaDialog
                    .findViewById(R.id.featured_popupwindow_download);

            // With a transparent selector, pressed items show no highlight.
            gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            basicListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Maps the keys gylang, yslang and yylang to button labels; any other key is logged and yields
     * an empty label.
     */
    private String intoChinese(String yslang) {
        String language = "";
        if ("gylang".equals(yslang)) {
            language = "国语";
        } else if ("yslang".equals(yslang)) {
            language = "原声";
        } else if ("yylang".equals(yslang)) {
            language = "粤语";
        } else {
            LogUtil.e(TAG, "Unsupport language str: " + yslang);
        }

        return language;
    }

    // 剧集弹出框
    private void openPlayListDialog() {
        if (mMedia != null) {
            // History must be read before adapters are built, because the grid adapter compares it
            // with the current language. initView must come before setPlayButtonStatus, which uses
            // the tab views.
            getHistoryLanguage();
            initView();
            setPlayButtonStatus();
            // Switching tabs reruns setPlayButtonStatus and rebuilds the adapter so the items
            // reflect the new mode.
            mainr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    setPlayButton(checkedId);
                }

            });

            // 综艺剧集
            if ("variety".equals(mMedia.getMtype())) {
                handlerVarietyPlayerList();
            }
            // 电视剧及动漫剧集
            else {
                handlerTvAndAnimationPlayerList();
            }
            // A receiver is registered on every open that builds the dialog. The dismiss listener
            // set below unregisters it.
            registerDownLoadReceiver();
            // The dismiss listener is set after registration. Every way the dialog closes,
            // including a tap outside, unregisters the receiver.
            setMediaDialogDismiss();
            if (mMediaDialog != null) {
                if (!mMediaDialog.isShowing()) {
                    mMediaDialog.show();
                }
            }
        }
    }

    /**
     * The helper gets the new index and language before the view is reset. The activity reports
     * the duration of the episode being left before the new item starts.
     */
    private void playListData() {
        if (mPlayerHelper != null) {
            mPlayerHelper.setPosition(position);
            mPlayerHelper.setLanguage(mCurrentLanguage);
        }
        // Without a video view, only the helper is updated; nothing is reported or restarted.
        if (mFsVideoView != null) {
            if (mVideoPlayer != null) {
                mVideoPlayer.readyForQuit(PlayerReportInfo.PlayerQuitReason.EPISODES_SWITCH);
                mVideoPlayer.reportPlayDuration();
            }
            mFsVideoView.resetData();
            mFsVideoView.playListItem();
        }
    }

    private void registerDownLoadReceiver() {
        // Listens only for the com.obrilor.video.download action; each call registers a fresh
        // receiver with the context.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.obrilor.video.download");
        mDownBroadcastReceiver = new AddDownloadBroadcastReceiver();
        mContext.registerReceiver(mDownBroadcastReceiver, mFilter);
    }

    /**
     * Rebuilds the adapter for the current tab so it sees the new isPlayer value; it does not
     * rewire click listeners.
     */
    private void setAdapter() {
        if ("variety".equals(mMedia.getMtype())) {
            setItemListViewAdapter();
        } else {
            setItemGridViewAdapter();
        }
    }

    private void setGredViewOnItemOnClick(final RadioGroup yuyanMenu,
            AdapterView<?> parent, View view, int position) {
        if (isPlayer) {
            // The language comes from the checked button, not from the grid. For example, if
            // current is entry 1 and guoyu is checked, isSwitchLanguage is true and
            // mCurrentLanguage becomes entry 0.
            final int id = yuyanMenu.getCheckedRadioButtonId();
            boolean isSwitchLanguage = false;
            if (id == R.id.guoyu) {
                isSwitchLanguage = mYuYanSort[1].equals(mCurrentLanguage);
                mCurrentLanguage = mYuYanSort[0];
            } else {
                isSwitchLanguage = mYuYanSort[0].equals(mCurrentLanguage);
                mCurrentLanguage = mYuYanSort[1];
            }

            LogUtil.i(TAG, "isSwitchLanguage = " + isSwitchLanguage);

            // The same index in the same language only closes the dialog; the same index in the
            // other language restarts playback.
            if (this.position == position && !isSwitchLanguage) {
                mMediaDialog.dismiss();
                mMediaDialog = null;
            } else {
                MediaItem mediaItem = (MediaItem) parent.getAdapter().getItem(
                        position);
                startPlayerFromPlayList(mediaItem, position);
            }
        } else {
            if (view.isEnabled()) {

                mDownBroadcastReceiver.setView(view);
                mDownBroadcastReceiver.setmType( mMedia.getMtype());  

                MediaItem mediaItem = (MediaItem) parent.getAdapter().getItem(
                        position);
                // A download tap also moves position, which the update-message click and later
                // selections use.
                this.position = position;

                mediaItem.setPicture(mMedia.getPicture());
                FSApplication.getInstance().getDownloadManager()
                        .download(mediaItem, mContext);
            }
        }

    }

    private void setGridView() {
        // The adapter marks position and setSelection scrolls to it, so mItems must already be
        // loaded.
        PlayerItemGridViewAdapter adapter = new PlayerItemGridViewAdapter(
                mContext, mItems, position);
        adapter.setPlayer(isPlayer);
        gridview.setAdapter(adapter);

        gridview.setSelection(position);

    }

    private void setItemGridViewAdapter() {
        // The saved position is marked only when history and current language agree. If history is
        // null or differs, the grid marks index 0 and does not scroll.
        if (mHistoryLanguage != null && mHistoryLanguage.equals(mCurrentLanguage)) {
            PlayerItemGridViewAdapter adapter = new PlayerItemGridViewAdapter(mContext, mItems,
                    position);
            adapter.setPlayer(isPlayer);
            gridview.setAdapter(adapter);
         } else {
            PlayerItemGridViewAdapter adapter = new PlayerItemGridViewAdapter(mContext, mItems, 0);
            adapter.setPlayer(isPlayer);
            gridview.setAdapter(adapter);
         }
    }

    private void setItemListViewAdapter() {
        PlayerItemListViewAdapter adapter = null;
        // Either branch passes position, so the list marks and scrolls to the current episode
        // whatever the history language.
        if(mHistoryLanguage != null && mHistoryLanguage.equals(mCurrentLanguage)){
            adapter = new PlayerItemListViewAdapter(mContext, mItems, position);
        }else {
            adapter = new PlayerItemListViewAdapter(mContext, mItems, position);
        }
        adapter.setPlayer(isPlayer);
        basicListView.setAdapter(adapter);
        basicListView.setSelection(position);
    }

    private void setMediaDialogDismiss() {
        mMediaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDownBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mDownBroadcastReceiver);
                }
            }
        });
    }

    /**
     * Replaces mItems with this language's items as a side effect. An empty text or the text
     * "null" hides the image, the label and the message; any other text shows them.
     */
    private void setMediaUpdataMessage(Media.LangAgent langAgent) {
        mItems = langAgent.getMediaItems();
        String sysmsg = langAgent.getUinfo();
        if (sysmsg != null && !TextUtils.isEmpty(sysmsg)
                && !("null".equals(sysmsg.trim()))) {
            mMediaUpdataMessge.setText(sysmsg);
            mMediaUpdateImage.setVisibility(View.VISIBLE);
            mMediaUpdateText.setVisibility(View.VISIBLE);
            mMediaUpdataMessge.setVisibility(View.VISIBLE);
        } else {
            mMediaUpdateImage.setVisibility(View.GONE);
            mMediaUpdateText.setVisibility(View.GONE);
            mMediaUpdataMessge.setVisibility(View.GONE);

        }
    }

    private void setMediaUpdataMessgeOnClick() {
        // The click handler is wired only when items exist; with none, tapping the message does
        // nothing.
        if (mItems != null && mItems.size() > 0) {
            mMediaUpdataMessge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlayer) {
                        // In play mode, the tap jumps to the last item (e.g. with 10 items and
                        // position 3, it starts index 9). At the last item, it only closes the
                        // dialog.
                        if (position == mItems.size() - 1) {
                            mMediaDialog.dismiss();
                            mMediaDialog = null;
                        } else {
                            int lastItem = mItems.size() - 1;
                            if (lastItem >= 0 && lastItem < mItems.size()) {
                                MediaItem mediaItem = mItems.get(lastItem);
                                startPlayerFromPlayList(mediaItem, lastItem);
                            }
                        }
                    } else {
                        // In download mode, it queues the item at position, which must be within
                        // mItems.
                        MediaItem mediaItem = mItems.get(position);
                        mediaItem.setPicture(mMedia.getPicture());
                        FSApplication.getInstance().getDownloadManager()
                                .download(mediaItem, mContext);
                    }
                }
            });
        }
    }

    private void setPlayButton(int checkid) {
        // Both tabs take the same steps. setPlayButtonStatus reads the new state from the group
        // rather than from checkid.
        switch (checkid) {
        case R.id.featured_popupwindow_player:
            setPlayButtonStatus();
            setAdapter();
            break;
        case R.id.featured_popupwindow_download:
            setPlayButtonStatus();
            setAdapter();
            break;
        }
    }

    private void setPlayButtonStatus() {
        // Any checked id other than the play tab, including -1 for none, means download mode.
        if (mainr.getCheckedRadioButtonId() == R.id.featured_popupwindow_player) {
            isPlayer = true;
        } else {
            isPlayer = false;
        }
        if (isPlayer) {
            player.setTextColor(mContext.getResources().getColor(R.color.white));
            download.setTextColor(mContext.getResources().getColor(
                    R.color.radio_button));
            player.setBackgroundResource(R.drawable.list_play_btn);
            download.setBackgroundResource(R.drawable.list_down_btn);

        } else {
            player.setBackgroundResource(R.drawable.list_down_btn);
            download.setBackgroundResource(R.drawable.list_play_btn);
            player.setTextColor(mContext.getResources().getColor(
                    R.color.radio_button));
            download.setTextColor(mContext.getResources().getColor(
                    R.color.white));
        }

        // Variety media show only the list; other types show the language row and the grid.
        if ("variety".equals(mMedia.getMtype())) {
            mlinearLanguage.setVisibility(View.GONE);
            linearGridView.setVisibility(View.GONE);
            linearListView.setVisibility(View.VISIBLE);
        } else {
            mlinearLanguage.setVisibility(View.VISIBLE);
            linearGridView.setVisibility(View.VISIBLE);
            linearListView.setVisibility(View.GONE);
        }
    }

    private void startPlayerFromPlayList(MediaItem mediaItem, int position) {

        if (mediaItem != null && mContext != null) {

            LogUtil.i(TAG, "mediaItem.getPurl() = " + mediaItem.getPurl());
            // An item needs at least one of purl or mpurl. With neither, a toast is shown and the
            // dialog stays open.
            if (Utils.isEmpty(mediaItem.getPurl())
                    && Utils.isEmpty(mediaItem.getMpurl())) {
                Toast.makeText(mContext, R.string.player_error_default_text,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Position is stored before playListData, which passes it to the helper.
                this.position = position;
                playListData();
                if (mMediaDialog != null) {
                    mMediaDialog.dismiss();
                    mMediaDialog = null;
                }
            }
        } else {
            // A null item or context lands here.
            Toast.makeText(mContext, R.string.player_error_default_text,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void switchLanguage(GridView gridView, int id) {

        // Does not change mCurrentLanguage; only a grid tap commits the language.
        String language = mCurrentLanguage;
        boolean isSwitch = false;

        if (id == R.id.guoyu) {
            language = mYuYanSort[0];
            isSwitch = mYuYanSort[1].equals(mCurrentLanguage);
        } else {
            language = mYuYanSort[1];
            isSwitch = mYuYanSort[0].equals(mCurrentLanguage);
        }

        // Rebuilds only on a real change. For example, if current is entry 0 and yueyu is checked,
        // entry 1's items replace mItems, and because current is still entry 0 the adapter marks
        // position. If current is entry 1 and guoyu is checked, entry 0's adapter marks no
        // position.
        if (isSwitch) {
            Media.LangAgent langAgent = mMedia.getLangAgent(language);
            setMediaUpdataMessage(langAgent);
            ArrayList<MediaItem> langItems = langAgent
                    .getMediaItems();
            PlayerItemGridViewAdapter adapter = null;
            if (mCurrentLanguage.equals(mYuYanSort[0])) {
                adapter = new PlayerItemGridViewAdapter(mContext,
                        langItems, position);
            } else {
                adapter = new PlayerItemGridViewAdapter(mContext,
                        langItems);
            }
            adapter.setPlayer(isPlayer);
            gridView.setAdapter(adapter);

            gridView.setSelection(position);
        }

    }

    public void openPlayList() {
        // Needs both a media and a context. Any exception from building or showing the dialog is
        // printed and swallowed.
        if (mMedia != null && mContext != null) {

            try {
                openPlayListDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayListData(PlayListData listData) {
        // A null argument leaves every field unchanged.
        if (listData != null) {
           
            mPlayerHelper = listData.getPlayerHelper();

            mContext = listData.getContext();
            mFsVideoView = listData.getFsVideoView();

            // The activity is taken from the context only when the context is a
            // VideoPlayerActivity. Otherwise mVideoPlayer keeps its previous value, and
            // playListData skips reporting while it is null.
            if (mContext instanceof VideoPlayerActivity) {
                mVideoPlayer = (VideoPlayerActivity) mContext;
            }

            mMedia = listData.getMedia();
            mCurrentLanguage = listData.getCurrentLanguage();
            position = listData.getPosition();
            // Overwritten by getHistoryLanguage when the dialog opens.
            mHistoryLanguage = listData.getHistoryLanguage();
        }
    }
}
