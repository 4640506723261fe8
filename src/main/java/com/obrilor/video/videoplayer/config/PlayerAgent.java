/*
 * getPlayerClass always returns VideoPlayerActivity as the Activity class that plays video.
 */
package com.obrilor.video.videoplayer.config;

import android.app.Activity;

import com.obrilor.video.videoplayer.VideoPlayerActivity;

public class PlayerAgent {
    public static Class< ? extends Activity> getPlayerClass() {
        return VideoPlayerActivity.class;// 默认
    }
}
