/*
 * Carries the player state that PlayListDialog.setPlayListData copies into the dialog in one call:
 * the context, video view, player helper, media, current and history language, and episode index.
 * It has no logic beyond getters, setters and a toString for logging, and each setter stores the
 * reference it is given.
 */
package com.obrilor.video.videoplayer;

import android.content.Context;

import com.obrilor.player.widget.FSVideoView;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.PlayData;

import java.util.ArrayList;

public class PlayListData {

    private Context context;
    private FSVideoView fsVideoView;
    private VideoPlayerActivity videoPlayer;

    private PlayerHelper playerHelper;
    private Media media = null;

    /**
     * Null until set. The dialog's two-language grid calls equals on it, so it must be set for
     * such media.
     */
    private String currentLanguage = null;

    /**
     * Index of the current episode. The dialog marks and scrolls to it and compares it with tapped
     * indexes.
     */
    private int position;

    private ArrayList<PlayData> moviePlayList = null;

    /**
     * Starts empty rather than null. The dialog replaces it with the play-history value when it
     * opens.
     */
    private String historyLanguage = "";

    public Context getContext() {
        return context;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public FSVideoView getFsVideoView() {
        return fsVideoView;
    }

    public String getHistoryLanguage() {
        return historyLanguage;
    }

    public Media getMedia() {
        return media;
    }

    public ArrayList<PlayData> getMoviePlayList() {
        return moviePlayList;
    }

    public PlayerHelper getPlayerHelper() {
        return playerHelper;
    }

    public int getPosition() {
        return position;
    }

    public VideoPlayerActivity getVideoPlayer() {
        return videoPlayer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setFsVideoView(FSVideoView fsVideoView) {
        this.fsVideoView = fsVideoView;
    }

    public void setHistoryLanguage(String historyLanguage) {
        this.historyLanguage = historyLanguage;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setMoviePlayList(ArrayList<PlayData> moviePlayList) {
        this.moviePlayList = moviePlayList;
    }

    public void setPlayerHelper(PlayerHelper playerHelper) {
        this.playerHelper = playerHelper;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideoPlayer(VideoPlayerActivity videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Prints every field except playerHelper; the context, view and activity appear through their
     * own toString.
     */
    @Override
    public String toString() {
        return "PlayListData [context=" + context + ", fsVideoView="
                + fsVideoView + ", videoPlayer=" + videoPlayer + ", Media="
                + media + ", currentLanguage=" + currentLanguage + ", position="
                + position + ", moviePlayList=" + moviePlayList
                + ", historyLanguage=" + historyLanguage + "]";
    }

}
