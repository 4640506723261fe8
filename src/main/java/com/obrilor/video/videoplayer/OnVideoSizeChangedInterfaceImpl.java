/*
 * Only logs on each size change: the decoder flag, the MediaPlayer's video dimensions and the
 * width and height passed in. No player state changes.
 */
package com.obrilor.video.videoplayer;

import android.media.MediaPlayer;

import com.obrilor.video.util.LogUtil;

public class OnVideoSizeChangedInterfaceImpl implements VideoPlayerActivity.OnVideoSizeChangedInterface {
	private static final String TAG = "OnVideoSizeChanged";

	@Override
	public void onVideoSizeChanged(VideoPlayerActivity activity,MediaPlayer mp, int width, int height) {
	     LogUtil.e(TAG, "***onVideoSizeChanged()*****mIsNeedSysDecode==*"+PlayerDecoderManager.isNeedSysDecoder());
	     LogUtil.e(TAG, "onVideoSizeChanged, vwidth = "+mp.getVideoWidth()+
	             " vheight = "+mp.getVideoHeight()+" width = "+width+" height = "+height);
	}
}
