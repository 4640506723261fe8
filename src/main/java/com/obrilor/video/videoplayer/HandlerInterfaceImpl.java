/*
 * Handles the messages posted to VideoPlayerActivity's mHandler and the broadcast actions its
 * receiver passes in. PROGRESS_CHANGED is a once-per-second tick that posts itself again. On each
 * tick it saves resume data while offline, refreshes duration and position, shows the rate and
 * buffer-timeout dialog for network URIs, and warns when the next video is near.
 * MESSAGE_SYSDECODE_NOTSUPPORT swaps decoders by releasing one and starting the other. The screen
 * and connectivity actions update isNetAvailable and isLockScreen, and pause or resume playback
 * through obrilorCall. releaseHandlerMessage clears pending ticks and decoder-switch messages.
 */
package com.obrilor.video.videoplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Message;
import android.widget.Toast;

import com.obrilor.video.R;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public class HandlerInterfaceImpl implements VideoPlayerActivity.HandlerInterface {
    private static final String TAG = "HandlerInterfaceImpl";

    public static final int PROGRESS_CHANGED = 1009;
    public static final int MESSAGE_SYSDECODE_NOTSUPPORT = 1008;
    public static final int MESSAGE_FADEIN = 1007;
    public static final int CHECK_UPDATE_PAUSE_PLAY = 1010;
    public static final int SHOW_MEDIA_CONTROLLER = 1011;

    @Override
    public void handleMessageImpl(VideoPlayerActivity player, Message msg) {
	if (player == null) {
	    return;
	}
	switch (msg.what) {

	case PROGRESS_CHANGED: {
	    // 无网络且首次缓冲未完成时，保存当前播放信息
	    if (!player.isNetAvailable && player.mPreferences != null
		    && player.firstBufferOk != PlayerConstant.PLAY_REPORT_PLAY_SUCCESS
		    && player.firstBufferOk != PlayerConstant.PLAY_REPORT_FIRST_PLAY_ERROR_EXIT
		    && player.firstBufferOk != PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_OTHER_APP
		    && player.mCurSurfaceView != null && player.mCurSurfaceView.isComeFromSelf()
		    && Utils.isNetworkUri(player.mCurSurfaceView.getCurrentUri())) {

		// These values are rewritten to preferences on every tick while the offline condition
		// above holds.
		SharedPreferences.Editor editor = player.mPreferences.edit();
		if (editor != null) {
		    int bpos = player.mCurSurfaceView.getSeekToHistory();
		    // Milliseconds since the first buffer started; for example, if buffering began 4500 ms
		    // ago, 4500 is stored.
		    long time = System.currentTimeMillis() - PlayerReportInfo.getInstance().getFirstBufferStartTime();
		    String ih = player.mCurSurfaceView.getHid();
		    editor.putBoolean("isnotnet", true);
		    editor.putLong("time", time);
		    editor.putInt("bpos", bpos);
		    editor.putString("ih", ih);
		    editor.commit();
		}
	    }

	    if (player.mCurSurfaceView != null) {
		if (player.mCurSurfaceView != null && player.mCurSurfaceView.isNetURI()) {
		    player.showCurrentRate();
		    player.showBufferOverTimeDialog();
		}

		if (player.mCurSurfaceView.isPrepared() && !player.isBack) {
		    player.mDuration = player.mCurSurfaceView.getDuration();
		    int currentPostion = player.mCurSurfaceView.getCurrentPosition();

		    // isStrutUseNew, set by initSDK, picks how stalls are handled on this tick.
		    if (player.isStrutUseNew) {
			if (!player.isPlaying()) {
			    player.hidePlayBuffeView();
			}
		    } else {
			player.judgeStuck(currentPostion);
		    }

		    // A position of 1000 ms or less is not stored, so mCurrentPosition keeps its previous
		    // value near the start of the video.
		    if (currentPostion > 1000) {
			player.mCurrentPosition = currentPostion;
		    }
		}

		if (player.mCurSurfaceView != null && player.mCurSurfaceView.isPrepared()
			&& player.mCurSurfaceView.canPlayNext()) {
		    // The remaining time must be above 0 and at most 20000 ms. For example, a duration of
		    // 600000 and a position of 585000 leave 15000, which shows the toast. Clearing
		    // isCanPlayNextToas makes later ticks skip it.
		    if (player.mDuration - player.mCurrentPosition > 0
			    && (player.mDuration - player.mCurrentPosition) <= 20000) {
			if (player.isCanPlayNextToas) {
			    player.isCanPlayNextToas = false;
			    Utils.showToast(player, "即将播放下一个视频", Toast.LENGTH_LONG);
			}
		    }
		}
		// Removing the tick before posting it again keeps only one tick pending. The loop stops
		// once isBack is set or isProgressChanged is false.
		if (!player.isBack && player.isProgressChanged) {
		    player.mHandler.removeMessages(PROGRESS_CHANGED);
		    player.mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
		}
	    }
	}
	    break;

	case CHECK_UPDATE_PAUSE_PLAY:
	    if (player.mCurSurfaceView != null) {
		player.mCurSurfaceView.checkUpdatePausePlay();
	    }
	    break;

	case SHOW_MEDIA_CONTROLLER:
	    if (player.mCurSurfaceView != null) {
		player.mCurSurfaceView.showtMediaController();;
	    }

	    break;

	case MESSAGE_SYSDECODE_NOTSUPPORT:
	    if (player != null) {
		// Duplicate pending switch requests are dropped first, so one switch runs per message
		// handled.
		player.mHandler.removeMessages(MESSAGE_SYSDECODE_NOTSUPPORT);
		player.showPlayLoadingView();
		// The decoder that is not needed is released before the other is initialised and started,
		// so the two never run at the same time.
		if (PlayerDecoderManager.isNeedSysDecoder()) {
		    player.obrilorDecoderRelease();
		    player.systemDecoderInit();
		    player.doSysDecodePlay();
		} else {
		    player.systemDecoderRelease();
		    player.obrilorDecoderInit();
		    player.doObrilorDecodePlay();
		}
	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    public void checkNetworkAndLockScreen(VideoPlayerActivity player, String action) {

	if (action == null || player == null) {
	    return;
	}
	LogUtil.i(TAG, "action==" + action);
	if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

	    // Status 1 and 2 both count as connected; any other value marks the network as
	    // unavailable.
	    if (PlayerUtils.getNetworkStatus(player) == 1) {
		player.isNetAvailable = true;
	    } else if (PlayerUtils.getNetworkStatus(player) == 2) {
		player.isNetAvailable = true;
	    } else {
		player.isNetAvailable = false;
		if (player.mCurSurfaceView != null) {
		    boolean isFromSelf = player.mCurSurfaceView.isComeFromSelf();
		    boolean isNetURL = player.mCurSurfaceView.isNetURI();

		    // The outage toast appears only for playback started from this app on a non-network
		    // URI.
		    if (isFromSelf && !isNetURL) {
			Toast.makeText(player, player.getString(R.string.net_outage_tip), Toast.LENGTH_LONG).show();
		    }
		}
	    }
	} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {  // 屏幕关闭
	    player.isLockScreen = true;
	    // Playback is paused only if it is running, so a paused video stays paused.
	    if (player.isPlaying()) {
		player.obrilorCall(PlayerCommand.OBRILOR_PAUSE, "");
	    }
	} else if (action.equals(Intent.ACTION_SCREEN_ON)) { // 屏幕打开
	    // The screen turning on keeps the lock flag set; only ACTION_USER_PRESENT clears it.
	    player.isLockScreen = true;
	} else if (action.equals(Intent.ACTION_USER_PRESENT)) { // 用户解锁
	    player.isLockScreen = false;
	    // OBRILOR_PLAY is sent on unlock only when the view is prepared and mStartPlayback is
	    // true. Screen-off sends OBRILOR_PAUSE only while playing.
	    if (player.mCurSurfaceView != null && player.mCurSurfaceView.isPrepared() && player.mStartPlayback
		    && !player.isLockScreen) {
		player.obrilorCall(PlayerCommand.OBRILOR_PLAY, "ACTION_USER_PRESENT ");
	    }

	}

    }

    @Override
    public void releaseHandlerMessage(VideoPlayerActivity player) {
	if (player == null) {
	    return;
	}
	// Each hasMessages check only guards its removal. Afterwards none of these three message types
	// can run against the released player.
	if (player.mHandler.hasMessages(PROGRESS_CHANGED)) {
	    player.mHandler.removeMessages(PROGRESS_CHANGED);
	}
	if (player.mHandler.hasMessages(MESSAGE_SYSDECODE_NOTSUPPORT)) {
	    player.mHandler.removeMessages(MESSAGE_SYSDECODE_NOTSUPPORT);
	}

	if (player.mHandler.hasMessages(CHECK_UPDATE_PAUSE_PLAY)) {
	    player.mHandler.removeMessages(CHECK_UPDATE_PAUSE_PLAY);
	}
    }

}
