/*
 * Stores the latest buffering percentage in the activity's mPercent, and ignores a null activity.
 */
package com.obrilor.video.videoplayer;

import android.media.MediaPlayer;

public class OnBufferingUpdateInterfaceImpl implements VideoPlayerActivity.OnBufferingUpdateInterface {

    @Override
    public void onBufferingUpdate(VideoPlayerActivity player, MediaPlayer mp, int percent) {
	if (player != null) {
	    player.mPercent = percent;
	}
    }

}
