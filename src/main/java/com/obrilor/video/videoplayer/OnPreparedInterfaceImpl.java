/*
 * Handles the player's prepared event and the first-buffer timeout dialog. onPrepared marks the
 * activity prepared and hides the loading view. It then calls onTrulyPrepared, which clears
 * isReplayed, seeks to a saved position during background playing and issues the play command.
 * showBufferOverTimeDialog opens at most one timeout dialog at a time, gated by isTipOverTime and
 * a 60000 ms window since mFirstStartTime. Each public method first stores its activity argument
 * in mVideoPlayer.
 */
package com.obrilor.video.videoplayer;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;

import com.obrilor.video.R;
import com.obrilor.video.util.Constant;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public class OnPreparedInterfaceImpl implements VideoPlayerActivity.OnPreparedInterface{

	private static final String TAG = "OnPreparedImpl";
	private VideoPlayerActivity mVideoPlayer;
	
	@Override
	public void onPrepared(VideoPlayerActivity videoPlayer,MediaPlayer mp) {
		Utils.isPlayerCrashSystem = false;
		mVideoPlayer = videoPlayer;
		if (mVideoPlayer != null) {
			// isPrepared is what OnInfoInterfaceImpl checks before reporting a stall.
			mVideoPlayer.isPrepared = true;
            mVideoPlayer.isCanPlayNextToas = true; // 环境ok 可以播放了
            mVideoPlayer.hidePlayLoadingView();
            if (mp != null) {
                onTrulyPrepared(mp);
            }
		}
	}
	
	protected void onTrulyPrepared(MediaPlayer mp) {
	    if(mVideoPlayer == null) {
	        return;
	    }
	    LogUtil.e(TAG, " ********onTrulyPrepared, mPrepared is "+mVideoPlayer.isPrepared+"*****mIsNeedSysDecode==*"+PlayerDecoderManager.isNeedSysDecoder());
       if (mVideoPlayer.isPrepared) {
           // Clearing isReplayed lets onError use its restart-then-ask path again after a later
           // error.
           mVideoPlayer.isReplayed = false;//表示可以重新播放了

           // A seek happens only while Constant.isBackgroundPlaying is set and mSavedPosition is
           // positive. For example, with a saved position of 42000, OBRILOR_SEEK is sent with
           // "42000" before play.
           int seekToPosition = (Constant.isBackgroundPlaying) ? mVideoPlayer.mSavedPosition : 0;
           if(seekToPosition > 0) { // 跳到保存的播放位置
               Log.d(TAG, "MEDIA Seeking to saved position : " + seekToPosition);
               mVideoPlayer.obrilorCall(PlayerCommand.OBRILOR_SEEK, Integer.toString(seekToPosition));
           }
           LogUtil.i(TAG, "**********onTrulyPrepared()********mStartPlayback==*"+ mVideoPlayer.mStartPlayback);
           // Play is issued when mStartPlayback is set or playback has not started yet. Any seek
           // above is always sent first.
           if(mVideoPlayer.mStartPlayback || !mVideoPlayer.isStarted) {
               mVideoPlayer.obrilorCall(PlayerCommand.OBRILOR_PLAY, "onTrulyPrepared");//视频开始播放
           }
       }
   }

	@Override
	public void hideBufferOverTimeDialog(VideoPlayerActivity videoPlayer) {
		mVideoPlayer = videoPlayer;
		//超时关闭提示对话框
        if (mVideoPlayer != null && mVideoPlayer.mDialog != null) {
            mVideoPlayer.mDialog.dismiss();
            mVideoPlayer.mDialog = null;
        }
	}

	/**
	 * Runs only once 1 * 60 * 1000 = 60000 ms have passed since mFirstStartTime, no timeout tip is
	 * pending, and the view is still unprepared.
	 */
	@Override
	public void showBufferOverTimeDialog(VideoPlayerActivity videoPlayer) {
		mVideoPlayer = videoPlayer;
		//第一次观看-超过1分钟-弹出对话框
        if(mVideoPlayer != null && mVideoPlayer.mCurSurfaceView != null 
        		&& System.currentTimeMillis() - mVideoPlayer.mFirstStartTime >= 1 * 60 * 1000
                && !mVideoPlayer.isTipOverTime ) {
            if ( !mVideoPlayer.mCurSurfaceView.isPrepared()) {
            	 // Setting the flag stops repeated calls from reopening the dialog. The OK button
            	 // clears it again and resets mFirstStartTime, starting a new 60000 ms window.
            	 mVideoPlayer.isTipOverTime = true;//此处，只走一次 
                 mVideoPlayer.hideBufferOverTimeDialog();
                 mVideoPlayer.mBuilder = mVideoPlayer.getBuilderInstance();

                 mVideoPlayer.mBuilder.setTitle(R.string.tip); 
                 if(!mVideoPlayer.isNetAvailable){ //没有网络连接
                	 
                	 mVideoPlayer.mBuilder.setMessage(R.string.first_buffer_net_error);
                }else { //假如网络一直没有断开的
                	mVideoPlayer.mBuilder.setMessage(R.string.bufferovertime);
                }
                 
                 mVideoPlayer.mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) { // 确定
                    	 mVideoPlayer.mFirstStartTime = System.currentTimeMillis();// 加载超时后点击确定后 把时间初始化
                    	 mVideoPlayer.isTipOverTime = false; // 加载超时后点击确定后 初始化从新计算加载时间
                         if (dialog != null) {
                             dialog.dismiss();
                         }
                     }
                 });
                 mVideoPlayer.mBuilder.setNegativeButton(R.string.player_exit, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) { // 退出 关闭视频播放
							// isBack ensures the exit report is sent once. If the first buffer
							// never succeeded, PLAY_REPORT_FIRST_OVER_TIME_AND_EXIT is recorded
							// and reported before the activity finishes.
							if (!mVideoPlayer.isBack) {
								mVideoPlayer.isBack = true;	
	                    	    Utils.isPlayerCrashSystem = false;
	                    	    mVideoPlayer.isTipOverTime = true;
	                         	if (mVideoPlayer.firstBufferOk != PlayerConstant.PLAY_REPORT_PLAY_SUCCESS) {
	                             	mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_FIRST_OVER_TIME_AND_EXIT;
	                             	mVideoPlayer.mPlayReportData.setOk( mVideoPlayer.firstBufferOk);
	 		    		        	PlayerReportInfo.getInstance().setFirstBufferEndTime( System.currentTimeMillis());
	 		    		           	mVideoPlayer.mCurSurfaceView.playFristBufferReport( mVideoPlayer.mPlayReportData);
	                            }
							}
                    	    
                            mVideoPlayer.finish();
                            if(mVideoPlayer.mDialog != null) {//拿到activity里面的mDialog
                            	mVideoPlayer.mDialog.dismiss();
                            	mVideoPlayer.mDialog = null;
                            }
                     }
                 });

                 if (mVideoPlayer.mBuilder != null) {
                	 mVideoPlayer.mDialog = mVideoPlayer.mBuilder.create(); 
                     // Without window focus, the dialog is created but not shown, and
                     // isTipOverTime stays true, so it is not offered again until the flag is
                     // cleared.
                     if (mVideoPlayer.hasWindowFocus() && mVideoPlayer.mDialog != null) {
                    	 mVideoPlayer.mDialog.show();
                     }
                 }
            }
         }
	}

}
