/*
 * Reacts to MediaPlayer info events for the player activity. Buffering start records the position
 * where playback stalled, and buffering end hides the buffer view and reports the stall. An
 * unknown-info event triggers a single decoder switch, and other codes are only logged.
 */
package com.obrilor.video.videoplayer;

import android.media.MediaPlayer;

import com.obrilor.video.util.LogUtil;

public class OnInfoInterfaceImpl implements VideoPlayerActivity.OnInfoInterface{
	private static final String TAG = "OnInfoInterfaceImpl";
	private VideoPlayerActivity mVideoPlayer;

	@Override
	public boolean onInfo(VideoPlayerActivity videoPlayer,int what, int extra) {
		// Returns true whenever the activity is non-null, whatever the code, and false otherwise.
		boolean isVideoInfo = false;
		mVideoPlayer = videoPlayer;
		if (mVideoPlayer != null) {
			switch (what) {
		        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
		            LogUtil.e(TAG, "--MEDIA_INFO_BAD_INTERLEAVING--");
		            break;
		        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		            LogUtil.e(TAG, "--结束缓冲---MEDIA_INFO_BUFFERING_END----");
		            // Both buffering branches do their work only when isStrutUseNew is set;
		            // otherwise they only log.
		            if (mVideoPlayer.isStrutUseNew) {
		            	if (mVideoPlayer.mCurSurfaceView != null && mVideoPlayer.mPlayReportData != null) {
	                        //End Buffer 的时候应该停掉loading 动画的
		            		if (mVideoPlayer.mCurSurfaceView.isPrepared()) {
		            			mVideoPlayer.hidePlayBuffeView();
		            		}
		    		            	// Before onPrepared has run, the stall report is skipped and
		    		            	// the method returns true early.
		    		            	if (!mVideoPlayer.isPrepared) { // 这时onPrepared还没成功 所以上报播放卡住，没有意义
		    		    		            return true;
		    		    		        } 
		    		    		        mVideoPlayer.reportPlayStuck();
		    		            	if (mVideoPlayer.mCurSurfaceView.isPrepared()) {
		    		            		mVideoPlayer.hidePlayBuffeView();
		    		    	}
		            	} else {
		            		return true;
		            	}
		            }
		            break;
		        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		            LogUtil.e(TAG, "-开始缓冲----MEDIA_INFO_BUFFERING_START---");
		            if (mVideoPlayer.isStrutUseNew) {
		            	 if (mVideoPlayer.mCurSurfaceView != null) {
		            		 // The position recorded here at buffering start pairs with the
		            		 // reportPlayStuck call at buffering end.
		            		 mVideoPlayer.setPlayStuck(mVideoPlayer.mCurSurfaceView.getCurrentPosition());
		            	}
		            }
		            break;
		        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
		            LogUtil.e(TAG, "--MEDIA_INFO_METADATA_UPDATE--");
		            break;
		        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
		            LogUtil.e(TAG, "--MEDIA_INFO_NOT_SEEKABLE--");
		            break;
		        case MediaPlayer.MEDIA_INFO_UNKNOWN: 
		            LogUtil.e(TAG, "--MEDIA_INFO_UNKNOWN--");
		            // isMediaInfoUnknownSwitchDecoder stays set even if the restart fails, so a
		            // repeated unknown-info code is only logged. The switch sets the decoder flag
		            // to false and posts MESSAGE_SYSDECODE_NOTSUPPORT, the same way onError does.
		            boolean needSysDecode = PlayerDecoderManager.isNeedSysDecoder();
		            //这个消息在一次的播放期间，只保证处理一次
		            if (needSysDecode && !mVideoPlayer.isMediaInfoUnknownSwitchDecoder) {
		            	mVideoPlayer.isMediaInfoUnknownSwitchDecoder = true; //不论播放是否成功
		                LogUtil.e(TAG, "--MEDIA_INFO_UNKNOWN--里面");
		                //此处更改播放的解码器
		                PlayerDecoderManager.setNeedSysDecoder(!needSysDecode);
		                //再次播放
		                mVideoPlayer.mHandler.removeMessages(HandlerInterfaceImpl.MESSAGE_SYSDECODE_NOTSUPPORT);
		                mVideoPlayer.sendMsgDelay(HandlerInterfaceImpl.MESSAGE_SYSDECODE_NOTSUPPORT, null, 0);
		            }
		            break;
		        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
		            LogUtil.e(TAG, "--MEDIA_INFO_VIDEO_TRACK_LAGGING--, extra is " + extra);
		            break;
		        default:
		            break;
		    }
			isVideoInfo = true;
		}
		return isVideoInfo;
	}
}
