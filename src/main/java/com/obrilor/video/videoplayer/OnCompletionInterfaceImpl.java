/*
 * Runs when a video ends. It saves the viewing history, records FINISHED_PLAYING as the quit
 * reason, and then either reports the play duration and starts the next video, or ends playback.
 * Playback started from this app simply finishes the activity, while other playback gets a dialog
 * offering exit or entry to StartActivity.
 */
package com.obrilor.video.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obrilor.video.R;
import com.obrilor.video.start.StartActivity;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.boottrack.TrackRecord;

public class OnCompletionInterfaceImpl implements VideoPlayerActivity.OnCompletionInterface {
    private static final String TAG = "OnCompletionInterfaceImpl";

    /**
     * Set on each onCompletion call, so onCompletionDialog and its button listeners act on the
     * most recent activity.
     */
    private VideoPlayerActivity mVideoPlayer;

    @Override
    public void onCompletion(VideoPlayerActivity player, MediaPlayer mp) {
	this.mVideoPlayer = player;
	if (mVideoPlayer == null || player.mCurSurfaceView == null) {
	    return;
	}

	// History is saved before the quit reason and duration report, and before playNext can replace
	// the current item.
	player.mCurSurfaceView.updataHistory();

	player.readyForQuit(PlayerReportInfo.PlayerQuitReason.FINISHED_PLAYING);// 1 返回键 0播放完成

	// The duration is reported before playNext, so it covers the video that just ended.
	if (player.mCurSurfaceView.canPlayNext()) {
	    player.reportPlayDuration();
	    player.mCurSurfaceView.playNext();
	} else {
	    // 判断是否来自于外部调用该程序进行播放
	    if (player.mCurSurfaceView.isComeFromSelf()) {
		player.finish();
	    } else {
		onCompletionDialog();
	    }
	    if (LogUtil.isDEBUG()) {
	    }
	}
    }

    protected void onCompletionDialog() {

	LogUtil.i(TAG, "OnCompletionDialog()=============");

	if (mVideoPlayer != null) {
	    try {
		mVideoPlayer.mBuilder = mVideoPlayer.getBuilderInstance();
		if (mVideoPlayer.mBuilder != null) {
		    mVideoPlayer.mBuilder.setTitle(mVideoPlayer.getString(R.string.tip));
		    // onCompletion calls this only when isComeFromSelf is false, so in that path the
		    // message and both buttons are always added.
		    if (mVideoPlayer.mCurSurfaceView != null && !mVideoPlayer.mCurSurfaceView.isComeFromSelf()) {
                mVideoPlayer.mBuilder.setMessage(mVideoPlayer.getString(R.string.player_completionr_text));
		    mVideoPlayer.mBuilder.setPositiveButton(mVideoPlayer.getString(R.string.player_exit),
                    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    if (mVideoPlayer.mDialog != null) {
				mVideoPlayer.mDialog.dismiss();
			    }
			    mVideoPlayer.mDialog = null;
			    mVideoPlayer.finish();
			}
		    });
		    mVideoPlayer.mBuilder.setNegativeButton(mVideoPlayer.getString(R.string.player_sure_enter),
                    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    if (mVideoPlayer.mDialog != null) {
				mVideoPlayer.mDialog.dismiss();
			    }
			    mVideoPlayer.mDialog = null;
			    Intent intent = new Intent();
			    intent.setClass(mVideoPlayer, StartActivity.class);
			    // The flag value marks StartActivity as opened from the native player.
			    intent.setFlags(TrackRecord.BootType.NATIVE_PLAYER);
			    mVideoPlayer.startActivity(intent);
			    mVideoPlayer.finish();
			}
		    });
		    }
		}
		mVideoPlayer.mDialog = mVideoPlayer.mBuilder.create();
		// Touching outside does not close the dialog, so one of the two buttons has to be used.
		mVideoPlayer.mDialog.setCanceledOnTouchOutside(false);
		if (!mVideoPlayer.mDialog.isShowing()) {
                            // If show fails, the builder and dialog references are cleared so that
                            // a later call builds them again.
                            try {
                                mVideoPlayer.mDialog.show();
                            } catch (Exception e) {
                                mVideoPlayer.mBuilder = null;
                                mVideoPlayer.mDialog = null;
                                e.printStackTrace();
                            }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

}
