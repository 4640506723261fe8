/*
 * Abstract base activity for video playback. It builds the player through a PlayerLifeInterface
 * helper and forwards each MediaPlayer event from the current FSVideoView to abstract handle
 * methods that subclasses implement. onCreate runs its steps in a fixed order: choose the decoder,
 * read CPU info, set up the window, build the views, set the surface view, then start either
 * system or obrilor decoding. The protected fields are state shared with subclasses and with the
 * helper classes, which read and write them directly.
 */
package com.obrilor.video.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrilor.player.widget.FSVideoView;
import com.obrilor.player.widget.MediaController;
import com.obrilor.video.R;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public abstract class BasePlayerActivity extends Activity {
    protected static final String TAG = "BasePlayerActivity";

    protected int mPercent = 0;

    protected int sdkVersionInt = 0;

    /**
     * Starts at PLAY_REPORT_DEFAULT; HandlerInterfaceImpl compares it with the success and
     * error-exit codes to decide whether to save offline resume data.
     */
    protected int firstBufferOk = PlayerConstant.PLAY_REPORT_DEFAULT;
    protected int repalyNum = 0;

    protected int mDuration = 0;
    protected int mCurrentPosition = 0;
    protected int mSavedPosition = 0;
    protected int mErrorType = 0;

    protected long startStuckTime = 0;
    protected long startDragStuckTime = 0;

    protected long mBufferStartTime = 0;
    protected long mFirstStartTime = 0;

    protected boolean mStartPlayback = true;
    protected boolean isStarted = false;
    protected boolean isPrepared = false;
    protected boolean isCanPlayNextToas = true;
    protected boolean isLockScreen = false;
    protected boolean isReplayed = false;
    protected boolean isNetAvailable = true;
    protected boolean isBack = false;
    protected boolean isProgressChanged = true;
    protected boolean isTipOverTime = false;

    protected int mScreenWidth;
    protected int mScreenHeight;

    protected FSVideoView mObrilorSurfaceView;
    protected FSVideoView mSystemSurfaceView;

    /**
     * Points at either mObrilorSurfaceView or mSystemSurfaceView, and isUseSystemSurfaceView
     * compares against them by reference. Every event listener is attached to this view.
     */
    protected FSVideoView mCurSurfaceView;
    protected PopupWindow mPlayLoadingPopup = null;
    protected PopupWindow mPlayBufferPopup = null;
    protected FrameLayout mVideoPlayer = null;
    protected SharedPreferences mPreferences = null;

    protected PlayerReportInfo mPlayReportData;

    protected long mRateBytesStart = 0;

    protected LayoutInflater mLayoutInflater = null;

    protected ViewFlipper mViewFlipper;

    protected TextView mFileName;
    protected Button mBackButton;
    protected MediaController mediaController = null;

    protected boolean isRDError = false;
    protected boolean isStrutUseNew = true;
    protected boolean isSaveInstanceState = false;

    protected boolean playerDecoding = true;
    protected boolean isMediaInfoUnknownSwitchDecoder = false;

    protected TextView mediacontrollerLoadingInfo;
    protected TextView mediacontrolleBufferInfo;
    protected TextView mediacontrollerLoadingHistory;

    /**
     * Created in onCreate. Every wrapper method below checks it for null and does nothing before
     * it exists.
     */
    private PlayerLifeInterface mPlayerLifeCallback;
    protected Dialog mDialog;
    protected AlertDialog.Builder mBuilder;

    protected VideoPlayerActivity.NetworkAndLockScreenCheckReceiver mCheckReceiver;

    protected static final int VIDEOPLAYER_NETWORK_BLOCK = 300;
    protected static final int VIDEOPLAYER_NETWORK_NONBLOCK = 301;
    protected static final int VIDEOPLAYER_NETWORK_BREAK = 302;

    public static interface PlayerLifeInterface {
	public void initWindows(BasePlayerActivity player);

	public void initView(BasePlayerActivity player);

	public void setSeufaceView(BasePlayerActivity player);

	public void obrilorDecoderInit(BasePlayerActivity player);

	public void systemDecoderInit(BasePlayerActivity player);

	public void obrilorDecoderRelease(BasePlayerActivity player);

	public void systemDecoderRelease(BasePlayerActivity player);

	public void doSysDecoderPlay(BasePlayerActivity player);

	public void doObrilorDecoderPlay(BasePlayerActivity player);

	public void setLoadingInfo(BasePlayerActivity player);

    }

    protected abstract void onCoderErrorReport();

    public abstract void obrilorCall(int state, String info);

    public abstract void setPlayDataAndMediaController();

    protected abstract void reportPlayStuck();

    protected abstract void setPlayStuck(int currentPosition);

    protected abstract boolean handleOnnInfo(MediaPlayer mp, int what, int extra);

    protected abstract void handleOnVideoSizeChanged(MediaPlayer mp, int width, int height);

    protected abstract boolean handleOnError(MediaPlayer mp, int framework_err, int impl_err);

    protected abstract void handleOnCompletion(MediaPlayer mp);

    protected abstract void handleOnSeekComplete(MediaPlayer mp);

    protected abstract void handleOnBufferingUpdate(MediaPlayer mp, int percent);

    protected abstract void handleOnPrepared(MediaPlayer mediaplayer);

    protected abstract void sendMsgDelay(int type, Object object, int delaytime);

    protected abstract void judgeStuck(int currentPostion);

    /**
     * Listeners are attached only to the view that mCurSurfaceView points to at call time. After
     * the current view changes, this must be called again, or the new view's events never reach
     * the handle methods.
     */
    protected void setMediaPlayerListener() {
	if (mCurSurfaceView != null) {
	    LogUtil.e(TAG, "**********setMediaPlayerListener()*******");

	    mCurSurfaceView.setOnPreparedListener(mPreparedListener);
	    mCurSurfaceView.setOnInfoListener(mInfoListener);
	    mCurSurfaceView.setOnVideoSizeChangedListener(mSizeChangedListener);
	    mCurSurfaceView.setOnErrorListener(mErrorListener);
	    mCurSurfaceView.setOnCompletionListener(mCompletionListener);
	    mCurSurfaceView.setOnBufferingUpdateListener(mBufferingUpdateListener);
	    mCurSurfaceView.setOnSeekCompleteListener(mSeekCompleteListener);
	}
    }

    /**
     * Each listener below only forwards to its abstract hook. The boolean from handleOnnInfo and
     * handleOnError is passed back to the player unchanged.
     */
    protected MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
	public void onPrepared(MediaPlayer mp) {
	    handleOnPrepared(mp);
	}
    };

    protected MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
	    return handleOnnInfo(mp, what, extra);
	}
    };

    protected MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	    handleOnVideoSizeChanged(mp, width, height);
	}
    };

    protected MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
	public void onCompletion(MediaPlayer mp) {
	    handleOnCompletion(mp);
	}
    };

    protected MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
	    return handleOnError(mp, framework_err, impl_err);
	}
    };

    protected MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	    handleOnBufferingUpdate(mp, percent);
	}
    };

    protected MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
	@Override
	public void onSeekComplete(MediaPlayer mp) {
	    handleOnSeekComplete(mp);
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	LogUtil.i(TAG, "-----onCreate()---------");

	// A failure in any startup step lands in the catch below. It reports the decoder error and
	// then ends the whole process instead of leaving a half-built player.
	try {
	    mPlayerLifeCallback = new PlayerLifeInterfaceImpl();
	    // These flags are reset before decoder setup so that a fresh start does not carry them
	    // over from an earlier run.
	    Utils.isPlayerCrashSystem = true;
	    PlayerConstant.isFirstBufferReport = false;

	    setPlayerDecoder();
	    Utils.initCPUInfo();
	    initWindows();
	    initView();
	    setSeufaceView();
	    // setPlayerDecoder has just stored the decoder choice in PlayerDecoderManager, so this
	    // branch follows the value read from getPlayerdecoding.
	    if (PlayerDecoderManager.isNeedSysDecoder()) {
		doSysDecodePlay();
	    } else {
		doObrilorDecodePlay();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    onCoderErrorReport();
	    System.exit(0);
	}
    }

    /**
     * The same playerDecoding value is stored both as the current need-system-decoder flag and as
     * the first decoder, so both start out equal.
     */
    protected void setPlayerDecoder() {
	playerDecoding = PlayerDecoderManager.getPlayerdecoding(this);
	PlayerDecoderManager.setNeedSysDecoder(playerDecoding);
	PlayerDecoderManager.setFirstDecoder(playerDecoding);
    }

    public void doObrilorDecodePlay() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.doObrilorDecoderPlay(this);
	}
    }

    public void doSysDecodePlay() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.doSysDecoderPlay(this);
	}
    }

    public void obrilorDecoderInit() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.obrilorDecoderInit(this);
	}
    }

    public void systemDecoderInit() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.systemDecoderInit(this);
	}
    }

    public void obrilorDecoderRelease() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.obrilorDecoderRelease(this);
	}
    }

    public void systemDecoderRelease() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.systemDecoderRelease(this);
	}
    }

    protected void setSeufaceView() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.setSeufaceView(this);
	}
    }

    /**
     * API level 9 is the threshold. At 9 or above, the progress tick in HandlerInterfaceImpl hides
     * the buffer view when not playing; below 9 it calls judgeStuck instead.
     */
    protected void initSDK() {
	if (Build.VERSION.SDK_INT >= 9) {
	    isStrutUseNew = true;
	} else {
	    isStrutUseNew = false;
	}
    }

    protected void initWindows() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.initWindows(this);
	}
    }

    protected void initView() {

	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.initView(this);
	}
	// The idle handler runs initLoadView once the main queue is idle, after the views are laid
	// out. Because initLoadView returns false, the handler is removed after that one run.
	Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
	    @Override
	    public boolean queueIdle() {
		return initLoadView();
	    }
	});
    }

    protected boolean initLoadView() {

	LogUtil.e(TAG, "**********初始化加载页面和缓冲页面********");

	// The popups are shown only if the player frame is already on screen. Otherwise the step is
	// skipped and is not retried, since the idle handler has already been removed.
	if (mPlayLoadingPopup != null && mVideoPlayer != null && mVideoPlayer.isShown()) {
	    mPlayLoadingPopup.showAtLocation(mVideoPlayer, Gravity.CENTER | Gravity.CENTER, 0, 0);
	    // The loading popup is stretched to the stored screen size, while the buffer popup keeps
	    // its own size.
	    mPlayLoadingPopup.update(0, 0, mScreenWidth, mScreenHeight);
	}

	if (mPlayBufferPopup != null && mVideoPlayer != null && mVideoPlayer.isShown()) {
	    mPlayBufferPopup.showAtLocation(mVideoPlayer, Gravity.CENTER | Gravity.CENTER, 0, 0);
	}

	return false;
    }

    protected void setLoadingInfo() {
	if (mPlayerLifeCallback != null) {
	    mPlayerLifeCallback.setLoadingInfo(this);
	}
    }

    protected View.OnClickListener mClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    switch (v.getId()) {
	    // The quit reason is recorded before finish so that the report holds QUIT_BY_USER when the
	    // activity closes.
	    case R.id.mediacontroller_back_button: {
		readyForQuit(PlayerReportInfo.PlayerQuitReason.QUIT_BY_USER);// 1 返回键 0播放完成
		finish();
	    }
		break;

	    default:
		break;
	    }
	}
    };

    /**
     * Returns 0 while no view is set, so callers get a position even before the player exists.
     */
    public int getCurrentPosition() {
	if (mCurSurfaceView != null) {
	    return mCurSurfaceView.getCurrentPosition();
	} else {
	    return 0;
	}
    }

    /**
     * Writes the quit reason into the shared report object, which must already be set.
     */
    public void readyForQuit(int pbre) {
	mPlayReportData.setPbre(pbre);
    }

    /**
     * Passes the report to the current view. Unlike getCurrentPosition, this does not check
     * mCurSurfaceView for null.
     */
    public void reportPlayDuration() {
	mCurSurfaceView.playTimeReport(mPlayReportData);
    }

    public boolean isUseSystemSurfaceView() {
	return mCurSurfaceView == mSystemSurfaceView;
    }

    public PlayerReportInfo getPlayReportData() {
	return mPlayReportData;
    }

    public MediaController getPlayerMediaController() {
	return mediaController;
    }

}
