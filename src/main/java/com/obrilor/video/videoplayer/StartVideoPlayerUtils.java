/*
 * Builds Intents that open VideoPlayerActivity for four entry points: a first click on a media
 * item, a play-history entry, an offline download and a short video. Serializable objects go into
 * a Bundle, and plain values go in as extras under the key constants declared here. The movie and
 * first-click paths look up a saved PlayHistoryInfo through PlayHistoryDao.findByHashid using the
 * item's mid, and combine it with the new details before sending. None of these intents sets
 * FLAG_ACTIVITY_NEW_TASK, so the context passed in has to be able to start an activity without it,
 * such as an Activity.
 */
package com.obrilor.video.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.DRdata;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;

public class StartVideoPlayerUtils {
    /**
     * Key strings the player reads extras under. Changing a value changes what the activity
     * receives; note that BY_PLAY_HISTORY_KEY's value is spelled "by_play_histoty_key".
     */
    public static final String MEDIA_KEY = "media_key";
    public static final String VIDEONAME = "videoname";
    public static final String ENTERTAINMEN_DRDATA = "entertainment_drdata";
    public static final String PLAY_HISTORY_KEY = "play_history_info_key";
    public static final String DOWNLOAD_KEY = "download_key";
    public static final String VIDEO_LANGUAGE = "isLanguage";
    public static final String VIDEO_CURRENT_POSITION = "position";
    public static final String PLAY_LOADING_KEY = "play_loading_key";
    public static final String BY_PLAY_HISTORY_KEY = "by_play_histoty_key";

    /**
     * Compared with Media.getMtype(). Of these, the methods below test only VIDEO_TYPE_MOVIE.
     */
    public static final String VIDEO_TYPE_MOVIE = "movie";
    public static final String VIDEO_TYPE_TV = "tv";
    public static final String VIDEO_TYPE_LIVE = "live";
    public static final String VIDEO_TYPE_CARTOON = "cartoon";
    public static final String VIDEO_TYPE_VARIETY = "variety";
    public static final String VIDEO_TYPE_SPORTS = "sports";
    public static final String VIDEO_TYPE_ENTERTAINMENT = "entertainment";

    /**
     * 用点击的信息设置historyinfo信息
     * 
     * @param clickInfo
     * @param historyInfo
     */
    private static void setHistoryInfo(final MediaItem clickInfo,
            final PlayHistoryInfo historyInfo) {
        if ((clickInfo != null) && (historyInfo != null)) {
            historyInfo.setMid(clickInfo.getMid());
            historyInfo.setMedianame(clickInfo.getMedianame());
            historyInfo.setHashid(clickInfo.getHashid());
            historyInfo.setTaskname(clickInfo.getTaskname());
            historyInfo.setFsp(clickInfo.getFsp());
            historyInfo.setPlayList(clickInfo.getPlayList());
            historyInfo.setPurl(clickInfo.getPurl());
            historyInfo.setMpurl(clickInfo.getMpurl());
            historyInfo.setDurl(clickInfo.getDurl());
        }
    }

    /**
     * 启动播放器
     * 播放历史已经存在mid时使用已保存的播放历史
     * 
     * @param context
     * @param media
     * @param playHistory
     * @param position
     */
    public static void startVideoPlayerByMovie(final Context context,
            final Media media, PlayHistoryInfo playHistory, final int position) {

        final PlayHistoryDao mPlayHistoryDao = PlayHistoryDao.getInstance();
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(MEDIA_KEY, media);
        // This extra is placed on the intent directly. The later putExtras merges the bundle in
        // alongside it, because the keys differ.
        intent.putExtra(VIDEO_CURRENT_POSITION, position);

        final PlayHistoryInfo savedHistory = mPlayHistoryDao.findByHashid(playHistory.getMid());
        
        if(savedHistory!=null){
            savedHistory.setPlayList(playHistory.getPlayList());
            playHistory = savedHistory;
        }
        else
            playHistory.setPlayList(playHistory.getPlayList());
            
        bundle.putSerializable(PLAY_HISTORY_KEY, playHistory);

        // The loading marker is added only when no saved record was found.
        if(savedHistory ==null){
           intent.putExtra(PLAY_LOADING_KEY, "play_history_loading");
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动播放器：我离线下载的视频-开始播放
     * 
     * @param context
     * @param playdata
     */
    public static void startVideoPlayerByPlayData(final Context context,
            final PlayData playdata) {
        if ((playdata != null) && (context != null)) {
            final Intent intent = new Intent(context, VideoPlayerActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putSerializable(DOWNLOAD_KEY, playdata);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 启动播放器：点击历史记录中的视频
     * 传递PlayHistory到VideoPlayerActivity
     */
    public static void startVideoPlayerByPlayHistory(final Context context,
            final Media media, PlayHistoryInfo playHster, final MediaItem clickInfo) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);

        if (VIDEO_TYPE_MOVIE.equals(media.getMtype())) {
            playHster.setPlayList(clickInfo.getPlayList());
            playHster.setMpurl(clickInfo.getMpurl());
            final Bundle bundle = new Bundle();
            intent.putExtra(PLAY_LOADING_KEY, "play_history_loading");
            intent.putExtra(BY_PLAY_HISTORY_KEY, "by_play_history");
            bundle.putSerializable(MEDIA_KEY, media);
            bundle.putSerializable(PLAY_HISTORY_KEY, playHster);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            playHster.setPlayList(clickInfo.getPlayList());
            playHster.setMpurl(clickInfo.getMpurl());
            final Bundle bundle = new Bundle();
            bundle.putSerializable(MEDIA_KEY, media);
            bundle.putSerializable(PLAY_HISTORY_KEY, playHster);
            intent.putExtra(PLAY_LOADING_KEY, "play_history_loading");
            intent.putExtra(BY_PLAY_HISTORY_KEY, "by_play_history");
            // Only non-movie history passes the saved language and movie_position as separate
            // extras.
            intent.putExtra(VIDEO_LANGUAGE, playHster.getLanguage());
            intent.putExtra(VIDEO_CURRENT_POSITION, playHster.getMovie_position());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 启动播放器：播放短视频
     * 
     * @param context
     * @param videoName
     * @param drdata
     */
    public static void startVideoPlayerByShortVideo(final Context context,
            final String videoName, final DRdata drdata) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ENTERTAINMEN_DRDATA, drdata);
        if (videoName != null) {
            bundle.putString(VIDEONAME, videoName);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 第一次进入播放器，用点击的信息设置historyinfo信息
     * 
     * @param context
     * @param media
     * @param clickInfo
     * @param language
     * @param position
     */
    public static void startVideoPlayerFirst(final Context context,
            final Media media, final MediaItem clickInfo, final String language,
            final int position) {

        final PlayHistoryDao mPlayHistoryDao = PlayHistoryDao.getInstance();

        if (VIDEO_TYPE_MOVIE.equals(media.getMtype())) {
            // 电影第一次进入播放器，设置点击的信息的historyinfo信息
            PlayHistoryInfo historyInfo = mPlayHistoryDao.findByHashid(clickInfo.getMid());
            final Intent intent = new Intent(context, VideoPlayerActivity.class);
            if (historyInfo != null) {
                setHistoryInfo(clickInfo, historyInfo);
            } else {
                historyInfo = new PlayHistoryInfo();
                setHistoryInfo(clickInfo, historyInfo);
            }
            final Bundle bundle = new Bundle();
            bundle.putSerializable(MEDIA_KEY, media);
            bundle.putSerializable(PLAY_HISTORY_KEY, historyInfo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            // 非电影第一次进入播放器，设置点击的信息的historyinfo信息
            PlayHistoryInfo historyInfo = mPlayHistoryDao.findByHashid(clickInfo.getMid());
            final Intent intent = new Intent(context, VideoPlayerActivity.class);
            if (historyInfo != null) {
                setHistoryInfo(clickInfo, historyInfo);
            } else {
                historyInfo = new PlayHistoryInfo();
                setHistoryInfo(clickInfo, historyInfo);
            }
            final Bundle bundle = new Bundle();
            bundle.putSerializable(MEDIA_KEY, media);
            bundle.putSerializable(PLAY_HISTORY_KEY, historyInfo);
            intent.putExtras(bundle);
            // Only the non-movie branch passes the chosen language and position. Movies start with
            // neither extra.
            intent.putExtra(VIDEO_LANGUAGE, language);
            intent.putExtra(VIDEO_CURRENT_POSITION, position);
            context.startActivity(intent);
        }
    }

}
