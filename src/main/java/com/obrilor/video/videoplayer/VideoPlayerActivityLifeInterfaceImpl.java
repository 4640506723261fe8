/*
 * Runs the video player activity's lifecycle and key handling on its behalf: each callback takes
 * the activity, reads and changes its fields directly, and does nothing when the activity is null.
 * onSaveInstanceState pauses playback, writes position and playing state into the Bundle and
 * raises the shared Constant.isBackgroundPlaying flag; onRestoreInstanceState reads them back, and
 * onResume uses them with the prepared state to restart playback. onStop uses that flag to report
 * an UNDER_BACKGROUND quit and mark the first buffer as interrupted, and finish later sends that
 * mark through finishReport before releasing the player. State is shared through the activity's
 * fields and static flags in PlayerConstant, Constant and Utils.
 */
package com.obrilor.video.videoplayer;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obrilor.video.util.Constant;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public class VideoPlayerActivityLifeInterfaceImpl implements VideoPlayerActivity.VideoPlayerActivityLifeInterface{

    /**
     * Written as both the stall result and the drag-stall result when the activity finishes while
     * a stall is still open, so those reports record a failed recovery.
     */
    private static final int DRAGBUFFEROKFAILED=-1;
    private static final  String TAG="VideoPlayerActivityLifeInterfaceImpl";

    /**
     * 退出时候处理
     * @param videoPlayerActivity
     */
    private void finishReport(VideoPlayerActivity videoPlayerActivity){
        if(videoPlayerActivity.firstBufferOk == PlayerConstant.PLAY_REPORT_DEFAULT){
            videoPlayerActivity.firstBufferOk = PlayerConstant.PLAY_REPORT_FIRST_PLAY_ERROR_EXIT;
            videoPlayerActivity.mPlayReportData.setOk( videoPlayerActivity.firstBufferOk);
            PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
            PlayerConstant.isFirstBufferReport = false;
            videoPlayerActivity.mCurSurfaceView.playFristBufferReport( videoPlayerActivity.mPlayReportData);

        }

        if(videoPlayerActivity.firstBufferOk == PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_OTHER_APP){
            videoPlayerActivity.mPlayReportData.setOk( videoPlayerActivity.firstBufferOk);
            PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
            PlayerConstant.isFirstBufferReport = false;
            videoPlayerActivity.mCurSurfaceView.playFristBufferReport( videoPlayerActivity.mPlayReportData);
        }

    }
    /*
  * @see android.app.Activity#finish()
  */
    @Override
    public void finish(VideoPlayerActivity videoPlayerActivity) {
        // isBack is set first so that onKeyDown will not run readyForQuit and finish again. With a
        // surface view, history is saved, then the first-buffer, play-time and any open stall
        // reports are sent through mCurSurfaceView, and playerRelease(true) comes last, after all
        // of them.
        if(videoPlayerActivity!=null) {
            LogUtil.e(TAG, "******finish()*****mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
            Utils.isPlayerCrashSystem = false;
            videoPlayerActivity.isBack = true;
            if (videoPlayerActivity.mCurSurfaceView != null) {
                videoPlayerActivity.mCurSurfaceView.updataHistory();

                finishReport(videoPlayerActivity);
                videoPlayerActivity.mCurSurfaceView.playTimeReport(videoPlayerActivity.mPlayReportData);
                if (PlayerConstant.isPlayStuck) {
                    // A stall is reported only if one is open (startStuckTime > 0) and the first
                    // buffer succeeded. Stall time is now minus its start: a stall starting at
                    // 10,000 ms with finish at 13,500 ms gives stktm 3,500. Resetting
                    // startStuckTime to 0 keeps the same stall from being reported twice.
                    if (videoPlayerActivity.startStuckTime > 0
                            && videoPlayerActivity.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS) {
                        long stkTime = System.currentTimeMillis()
                                - videoPlayerActivity.startStuckTime;
                        long averageRate = videoPlayerActivity.mCurSurfaceView.getAverageRateSpeed(
                                videoPlayerActivity.mRateBytesStart,
                                videoPlayerActivity.startStuckTime);
                        videoPlayerActivity.mPlayReportData
                                .setStuckBufferOk(DRAGBUFFEROKFAILED);
                        videoPlayerActivity.mPlayReportData.setStkres(DRAGBUFFEROKFAILED);
                        videoPlayerActivity.mPlayReportData
                                .setStktm(stkTime);
                        videoPlayerActivity.mPlayReportData.setDrate(averageRate);
                        videoPlayerActivity.mCurSurfaceView.playStuckReport(videoPlayerActivity.mPlayReportData);
                        videoPlayerActivity.startStuckTime = 0;
                    }
                }

                if (PlayerConstant.isDragToStuck) {
                    // The drag stall follows the same rule as the stall above. Drag, start and
                    // buffer positions are copied only when a media controller exists; otherwise
                    // those fields keep whatever the report data already held.
                    if (videoPlayerActivity.startDragStuckTime > 0
                            && videoPlayerActivity.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS) {
                        long dragStkTime = System.currentTimeMillis()
                                - videoPlayerActivity.startDragStuckTime;
                        videoPlayerActivity.mPlayReportData
                                .setDragStuckBufferOk(DRAGBUFFEROKFAILED);
                        videoPlayerActivity.mPlayReportData.setBtm(dragStkTime);
                        if(videoPlayerActivity.mediaController != null) {
                            videoPlayerActivity.mPlayReportData.setDpos(videoPlayerActivity.mediaController.getDpos());
                            videoPlayerActivity.mPlayReportData.setSpos(videoPlayerActivity.mediaController.getSpos());
                            videoPlayerActivity.mPlayReportData.setBpos(videoPlayerActivity.mediaController.getBpos());
                        }
                        videoPlayerActivity.mCurSurfaceView.playDragBufferReport(videoPlayerActivity.mPlayReportData);
                        videoPlayerActivity.startDragStuckTime = 0;
                    }
                }

                videoPlayerActivity.mCurSurfaceView.playerRelease(true);

            }
        }
    }



    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy(VideoPlayerActivity videoPlayerActivity) {
        // Clears the shared background and crash flags and unregisters the network and lock-screen
        // listeners. A popup is dismissed and dropped only while it is showing; one that exists
        // but is hidden keeps its reference.
        if(videoPlayerActivity!=null) {
            LogUtil.e(TAG, "-----onDestroy()---------");
            Constant.isBackgroundPlaying = false;
            Utils.isPlayerCrashSystem = false;
            videoPlayerActivity.unregisterNetworkAndLockScreen();

            if (videoPlayerActivity.mPlayLoadingPopup != null
                    && videoPlayerActivity.mPlayLoadingPopup.isShowing()) {
                videoPlayerActivity.mPlayLoadingPopup.dismiss();
                videoPlayerActivity.mPlayLoadingPopup = null;
            }

            if (videoPlayerActivity.mPlayBufferPopup != null
                    && videoPlayerActivity.mPlayBufferPopup.isShowing()) {
                videoPlayerActivity.mPlayBufferPopup.dismiss();
                videoPlayerActivity.mPlayBufferPopup = null;
            }

            videoPlayerActivity.mPlayReportData = null;

            videoPlayerActivity.mViewFlipper = null;
            videoPlayerActivity.mBackButton =null;
        }
    }

    @Override
    public boolean onKeyDown(VideoPlayerActivity videoPlayerActivity, int keyCode, KeyEvent event) {

        // Each handled key returns true so the platform does not act on it again; any other key,
        // or a null activity, returns false.
        if(videoPlayerActivity!=null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the first press acts (repeat count 0), and only once per activity
                    // because of isBack; held-down repeats and later presses are still consumed.
                    if (event != null && event.getRepeatCount() == 0) {
                        if (!videoPlayerActivity.isBack) {
                            videoPlayerActivity.isBack = true;
                            videoPlayerActivity.readyForQuit(PlayerReportInfo.PlayerQuitReason.QUIT_BY_USER);
                            videoPlayerActivity.finish();
                        }
                    }
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    videoPlayerActivity.getPlayerMediaController().volumeDown();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    videoPlayerActivity.getPlayerMediaController().volumeUp();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Headset hook and media play/pause share the same toggle.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    videoPlayerActivity.togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    videoPlayerActivity.stop();
                    return true;

            }
        }
        return false;
    }

    @Override
    public void onPause(VideoPlayerActivity videoPlayerActivity) {
        if(videoPlayerActivity!=null) {
            // Pending fade-in messages are dropped. A position is kept only when the activity is
            // not finishing and the position is above 0, so a player reporting 0 does not
            // overwrite an earlier saved position.
            if(videoPlayerActivity.mHandler!=null){
                videoPlayerActivity.mHandler.removeMessages(HandlerInterfaceImpl.MESSAGE_FADEIN);
            }
            LogUtil.e(TAG, "-----onPause()---------");
            if (videoPlayerActivity.mCurSurfaceView != null) {
                videoPlayerActivity.mCurSurfaceView.updataHistory();
            }
            if (!videoPlayerActivity.isFinishing()) {
                if (videoPlayerActivity.mCurSurfaceView != null) {
                    int pos = videoPlayerActivity.mCurSurfaceView.getCurrentPosition();
                    if (pos > 0) {
                        videoPlayerActivity.mSavedPosition = pos;
                    }

                }
            }
            LogUtil.i(TAG, "**********onPause()********mStartPlayback==*" + videoPlayerActivity.mStartPlayback);
        }
    }
    @Override
    public void onRestoreInstanceState(VideoPlayerActivity videoPlayerActivity,Bundle savedInstanceState) {
        if(videoPlayerActivity!=null) {
            // Reads the "position" and "isPlaying" keys that onSaveInstanceState writes; missing
            // keys give 0 and false. The background flag is raised only when a position above 0
            // comes back.
            videoPlayerActivity.mSavedPosition = savedInstanceState.getInt("position");
            videoPlayerActivity.mStartPlayback = savedInstanceState.getBoolean("isPlaying");
            Constant.isBackgroundPlaying = videoPlayerActivity.mSavedPosition > 0 ? true : false;
            LogUtil.e(TAG, "*****MEDIA onRestoreInstanceState: " + videoPlayerActivity.mSavedPosition + " startPlayback=" + videoPlayerActivity.mStartPlayback+"*****mIsNeedSysDecode==*"+ PlayerDecoderManager.isNeedSysDecoder());
        }
    }


    @Override
    public void onResume(final VideoPlayerActivity videoPlayerActivity) {
        Utils.isPlayerCrashSystem = false;
        if(videoPlayerActivity!=null) {

            //播放端第一次播放不成功的情况下 播放端第一次恢复播放
            if (videoPlayerActivity.firstBufferOk != PlayerConstant.PLAY_REPORT_PLAY_SUCCESS
                    && (System.currentTimeMillis() - PlayerReportInfo
                    .getInstance().getFirstBufferStartTime() > 2000)
                    && (!videoPlayerActivity.isLockScreen)) {
                PlayerReportInfo.getInstance().setFirstBufferStartTime(
                        System.currentTimeMillis());
            }


            LogUtil.e(TAG, "-----onResume()---------");
            if (videoPlayerActivity.mCurSurfaceView != null) {
                // An unprepared player shows the loading view. A prepared player that never
                // started, or one that mStartPlayback marks as playing before the save, is played,
                // but a locked screen suppresses both play branches. mFirstStartTime and the
                // buffer-overtime flag are reset whenever a surface view exists.
                if (!videoPlayerActivity.mCurSurfaceView.isPrepared()) {
                    videoPlayerActivity.showPlayLoadingView();
                } else if (videoPlayerActivity.mCurSurfaceView.isPrepared()
                        && !videoPlayerActivity.isStarted && !videoPlayerActivity.isLockScreen) {
                    videoPlayerActivity.obrilorCall(PlayerCommand.OBRILOR_PLAY, "onResume--!videoPlayer.isStarted");
                } else if (videoPlayerActivity.mCurSurfaceView.isPrepared()
                        && videoPlayerActivity.mStartPlayback && !videoPlayerActivity.isLockScreen) {
                    videoPlayerActivity.obrilorCall(PlayerCommand.OBRILOR_PLAY, "onResume--videoPlayer.mStartPlayback");
                }

                videoPlayerActivity.mFirstStartTime = System.currentTimeMillis();
                videoPlayerActivity.setIsBufferOverTime(false);
            }

            // Set true here and false in onStop.
            videoPlayerActivity.isProgressChanged=true;
            // mHandler must be non-null here. Any pending PROGRESS_CHANGED is removed first, so
            // only one message stays queued.
            videoPlayerActivity.mHandler.removeMessages(HandlerInterfaceImpl.PROGRESS_CHANGED);
            videoPlayerActivity.sendMsgDelay(HandlerInterfaceImpl.PROGRESS_CHANGED,"",0);
        }
    }

    @Override
    public void onSaveInstanceState(VideoPlayerActivity videoPlayerActivity,Bundle outState) {
        if(videoPlayerActivity!=null) {
            LogUtil.e(TAG, "*****onSaveInstanceState()*****mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
            // 已保存过且当前未播放时保留之前的播放状态
            if (!videoPlayerActivity.isSaveInstanceState || videoPlayerActivity.isPlaying()) {
                videoPlayerActivity.isSaveInstanceState = true;
                videoPlayerActivity.mStartPlayback = videoPlayerActivity.isPlaying();
            }
            videoPlayerActivity.setIsBufferOverTime(true);
            if (videoPlayerActivity.mCurSurfaceView != null) {
                videoPlayerActivity.mCurSurfaceView.updataHistory();
            }

            // Pauses only if playback was on. The position is read after the pause and kept only
            // when above 0.
            if (videoPlayerActivity.mStartPlayback) {
                videoPlayerActivity.obrilorCall(PlayerCommand.OBRILOR_PAUSE, "");
            }

            if (videoPlayerActivity.mCurSurfaceView != null) {
                int pos = videoPlayerActivity.mCurSurfaceView.getCurrentPosition();
                if (pos > 0) {
                    videoPlayerActivity.mSavedPosition = pos;
                }

            }
            // With this set, onStop calls readyForQuit(UNDER_BACKGROUND) and may mark the first
            // buffer as interrupted by another app.
            Constant.isBackgroundPlaying = true;
            videoPlayerActivity.isPrepared = false;
            LogUtil.i(TAG, "*****MEDIA onSaveInstanceState: " + videoPlayerActivity.mSavedPosition);
            // These keys must match the ones onRestoreInstanceState reads.
            outState.putInt("position", videoPlayerActivity.mSavedPosition);
            outState.putBoolean("isPlaying", videoPlayerActivity.mStartPlayback);
        }
    }

    @Override
    public void onStart(VideoPlayerActivity videoPlayerActivity) {
        if(videoPlayerActivity!=null) {
            videoPlayerActivity.doUploadReport();
            videoPlayerActivity.upLoadPreFirBuf();
        }
    }


    @Override
    public void onStop(VideoPlayerActivity videoPlayerActivity) {
        if(videoPlayerActivity!=null) {
            LogUtil.e(TAG, "*****onStop()***mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
            // The false here pairs with the true set in onResume. With the background flag raised,
            // any first buffer that has not succeeded is marked
            // PLAY_REPORT_FIRST_PLAY_AND_OTHER_APP, which finishReport sends at finish.
            videoPlayerActivity.isProgressChanged=false;
            if (Constant.isBackgroundPlaying) {
                videoPlayerActivity.readyForQuit(PlayerReportInfo.PlayerQuitReason.UNDER_BACKGROUND);
                if (videoPlayerActivity.firstBufferOk != PlayerConstant.PLAY_REPORT_PLAY_SUCCESS) {
                    videoPlayerActivity.firstBufferOk = PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_OTHER_APP;
                }
            }
        }

    }
}
