/*
 * A video playback screen that hands almost every media-player callback, lifecycle event, key
 * press and handler message to strategy objects created in onCreate, passing itself so they can
 * read and change its playback state. doPlay is the central start path. Once the player is
 * prepared, or when returning from background playback, it seeks to a resume point, starts the
 * surface view, hides the loading popup and sends the first-buffer success report once. Before
 * preparation it chooses system or in-house decoding instead. Popups are shown and hidden through
 * one-shot idle handlers, and a receiver registered in onCreate forwards connectivity and screen
 * events to the handler strategy.
 */
package com.obrilor.video.videoplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.KeyEvent;

import com.obrilor.video.IBindData;
import com.obrilor.video.report.BootTrackUploadReporter;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.Constant;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.util.boottrack.TrackRecord;

public class VideoPlayerActivity extends BasePlayerActivity implements IBindData {

	private static final String LOACLSTART = "2";
	/**
	 * Set to the most recently created activity in onCreate and read back by getInstance.
	 */
	private static VideoPlayerActivity mInstance = null;
	/**
	 * Every strategy field stays null until onCreate assigns it. That is why each delegating
	 * method below checks for null first and then does nothing, returns false, or in onKeyDown
	 * falls back to the default handling.
	 */
	private OnPreparedInterface mOnPreparedCallback;
	private OnCompletionInterface mOnCompletionCallback;
	private OnInfoInterface mOnInfoCallback;
	private OnErrorInterface mOnErrorCallback;
	private OnBufferingUpdateInterface mOnBufferingUpdateCallback;
	private OnVideoSizeChangedInterface mOnVideoSizeChangedCallback;
	private VideoPlayerActivityLifeInterface mActivityLifeCallback;
	private PlayerControlerInterface mPlayerControlerCallback;
	private HandlerInterface mHandlerCallback;

	private boolean appBootedByPlayer = false;

	protected static final String TAG = "VideoPlayerActivity";

	/***
	 * 获取历史记录的seek位置
	 */
	private int getHistoryPositionBySecondsEarlier() {
		// There is no null check here, so callers must already hold a surface view.
		return mCurSurfaceView.getSeekToHistory();
	}

	/**
	 * 获取播放时的seek时间
	 */
	private int getSeekPositonForPlaying() {
		// Example: started with mCurrentPosition 5000 returns 5000. With 1000 or less, or before
		// the first start, the surface view's history position is used instead.
		return isStarted == true && mCurrentPosition > 1000 ? mCurrentPosition : getHistoryPositionBySecondsEarlier();
	}

	@Override
	public void finish() {
		// Order matters: pending handler messages are released first, then the lifecycle strategy
		// gets its finish hook, and only then does the platform finish run.
		if (mHandlerCallback != null)
			mHandlerCallback.releaseHandlerMessage(this);
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.finish(this);
		super.finish();
	}

	/**
	 * 播放器控制类
	 */
	@Override
	public void obrilorCall(int state, String info) {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.obrilorCall(this, state, info);
	}

	@Override
	public void bindData(int requestCode, Object obj) {
		// Results that arrive once the activity is finishing are dropped, so no dialog or report
		// is started for a closing screen.
		if (this.isFinishing())
			return;
		// Only one request code is handled; every other code falls through to the empty default.
		switch (requestCode) {
		// For request 42, a non-null object hands over to the surface view's recovery playback. A
		// null object marks the report as failed, shows the error dialog and sends the failure
		// report.
		case Utils.GET_DR_DATA_ERROR_DATA:
			if (obj != null) {
				if (mCurSurfaceView != null)
					mCurSurfaceView.dRDataPlayer();
			} else {
				if (mPlayReportData != null) {
					// The report is marked with the first-play-and-disaster-recovery status, and
					// the first-buffer end time is stamped with the current wall-clock time.
					mPlayReportData.setOk(PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_DISASTER_RECOVERY);
					PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
				}
				if (mOnErrorCallback != null)
					mOnErrorCallback.onErrorsDialog();
					
				if (mCurSurfaceView != null) {
					mCurSurfaceView.playFristBufferReport(mPlayReportData);// 播放失败上报
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测网络状态
	 */
	protected void checkNetworkAndLockScreen(String intentAction) {
		if (mHandlerCallback != null)
			mHandlerCallback.checkNetworkAndLockScreen(this, intentAction);
	}

	protected void disasterRecoveryPlay() {
		if (mOnErrorCallback != null)
			mOnErrorCallback.disasterRecoveryPlay();
	}

	/**
	 * 播放
	 */
	public void doPlay() {
		// Background playback counts as ready even when isPrepared is false, so returning from the
		// background always takes the resume path below.
		if (isPrepared == true || Constant.isBackgroundPlaying) {
			mCurSurfaceView.insertHistory();// 插入历史记录
			if (Constant.isBackgroundPlaying) {
				// The flag is cleared at once so that the background branch runs only once per
				// return to the foreground.
				Constant.isBackgroundPlaying = false;
				// While the screen is locked the player is not started, but the loading popup is
				// still hidden and the first-buffer report can still be sent.
				if (!isLockScreen) {// 解锁
					if (mCurSurfaceView.isPrepared() && !isStarted) {
						int tmpSeekPositon = getHistoryPositionBySecondsEarlier();
						mPlayReportData.setBpos(tmpSeekPositon);// 开播点
						// The background path seeks for any history position above 1, while the
						// normal path below needs more than 1000. A history position of 500 is
						// therefore sought here but skipped there; the begin position is recorded
						// either way.
						if (tmpSeekPositon > 1) {
							mCurSurfaceView.seekTo(tmpSeekPositon);
							showPlayBufferViewr();
						}
					}
					mCurSurfaceView.start();
				}
				hidePlayLoadingView();
				// The success report goes out only on the first start with no replays. isStarted
				// is set to true right after, so later calls skip it.
				if (repalyNum == 0 && !isStarted) {
					PlayerConstant.isFirstBufferReport = false;
					firstBufferOk = PlayerConstant.PLAY_REPORT_PLAY_SUCCESS;
					mPlayReportData.setOk(PlayerConstant.PLAY_REPORT_PLAY_SUCCESS);
					PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
					mCurSurfaceView.playFristBufferReport(mPlayReportData);
				}
				// The replay count and buffer percent are reset on every successful start, so a
				// later first-buffer check begins from zero.
				repalyNum = 0;
				mPercent = 0;
				isStarted = true;
			} else {
				if (mCurSurfaceView.isPrepared()) {
					// Example: after playing to 5000 the player seeks back to 5000 and shows the
					// buffer popup; handleOnSeekComplete hides it again.
					int tmpSeekPositon = getSeekPositonForPlaying();
					if (tmpSeekPositon > 1000) {
						mCurSurfaceView.seekTo(tmpSeekPositon);
						showPlayBufferViewr();
					}
					// The begin position is recorded only on the first start, not on later
					// resumes.
					if (!isStarted) {
						mPlayReportData.setBpos(tmpSeekPositon);// 开播点
					}
				}
				if (!isLockScreen)
					mCurSurfaceView.start();
				hidePlayLoadingView();
				if (repalyNum == 0 && !isStarted) {// 开始播放时第一次就报
					PlayerConstant.isFirstBufferReport = false;
					firstBufferOk = PlayerConstant.PLAY_REPORT_PLAY_SUCCESS;
					mPlayReportData.setOk(PlayerConstant.PLAY_REPORT_PLAY_SUCCESS);
					PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
					mCurSurfaceView.playFristBufferReport(mPlayReportData);
				}
				repalyNum = 0;
				mPercent = 0;
				isStarted = true;
			}
		} else {
			// 尚未准备好时按解码方式开始播放
			if (PlayerDecoderManager.isNeedSysDecoder()) {
				// The decode-path methods run whenever the player is not prepared, so repeated
				// calls before preparation start decoding again.
				doSysDecodePlay();
			} else {
				doObrilorDecodePlay();
			}
		}
		// These steps run on every path, including the unprepared decode paths, so the timeout tip
		// state is reset and its dialog hidden whenever playback is requested.
		setIsBufferOverTime(true);
		hideBufferOverTimeDialog();
		isSaveInstanceState = false;
		mStartPlayback = true;
		// Pending PROGRESS_CHANGED and CHECK_UPDATE_PAUSE_PLAY messages are removed before
		// re-sending, so each has at most one copy queued however often doPlay runs.
		// PROGRESS_CHANGED goes out at once and CHECK_UPDATE_PAUSE_PLAY after 500.
		mHandler.removeMessages(HandlerInterfaceImpl.PROGRESS_CHANGED);
		sendMsgDelay(HandlerInterfaceImpl.PROGRESS_CHANGED, "", 0);
		// Marks the current decoder as having played successfully as soon as play is requested, on
		// both the prepared and the unprepared paths.
		PlayerDecoderManager.setPlaySucceeded(true);

		mHandler.removeMessages(HandlerInterfaceImpl.CHECK_UPDATE_PAUSE_PLAY);
		sendMsgDelay(HandlerInterfaceImpl.CHECK_UPDATE_PAUSE_PLAY, "", 500);
	}

	protected void doUploadReport() {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.doUploadReport(this);
	}

	@Override
	public int getCurrentPosition() {
		return super.getCurrentPosition();
	}

	/**
	 * This is an instance method that returns the shared static field, so it can return a
	 * different activity than the one it is called on.
	 */
	public VideoPlayerActivity getInstance() {
		return mInstance;
	}

	@Override
	public PlayerReportInfo getPlayReportData() {
		return mPlayReportData;
	}

	protected void handleMessageImpl(Message msg) {
		if (mHandlerCallback != null)
			mHandlerCallback.handleMessageImpl(this, msg);
	}

	@Override
	protected void handleOnBufferingUpdate(MediaPlayer mp, int percent) {
		if (mOnBufferingUpdateCallback != null)
			mOnBufferingUpdateCallback.onBufferingUpdate(this, mp, percent);
	}

	@Override
	protected void handleOnCompletion(MediaPlayer mp) {// 视频播放结束
		LogUtil.e(TAG, "***** onCompletion()*******");
		if (mOnCompletionCallback != null)
			mOnCompletionCallback.onCompletion(this, mp);
	}

	@Override
	protected boolean handleOnError(MediaPlayer mp, int what, int extra) {
		// With no strategy, false is returned, reporting the error as not handled.
		if (mOnErrorCallback != null)
			return mOnErrorCallback.onError(this, mp, what, extra);
		return false;
	}

	@Override
	public void handleOnPrepared(MediaPlayer mp) {// 准备播放
		if (mOnPreparedCallback != null)
			mOnPreparedCallback.onPrepared(this, mp);
	}

	@Override
	protected void handleOnSeekComplete(MediaPlayer mp) {
		LogUtil.e(TAG, "**********onSeekComplete()********");
		// Closes the buffer popup that doPlay shows after each seek.
		hidePlayBuffeView();
	}

	@Override
	protected void handleOnVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mOnVideoSizeChangedCallback != null)
			mOnVideoSizeChangedCallback.onVideoSizeChanged(this, mp, width, height);
	}

	@Override
	protected boolean handleOnnInfo(MediaPlayer mp, int what, int extra) {
		if (mOnInfoCallback != null)
			return mOnInfoCallback.onInfo(this, what, extra);
		return false;
	}

	/**
	 * 隐藏提示框
	 */
	protected void hideBufferOverTimeDialog() {
		if (mOnPreparedCallback != null)
			mOnPreparedCallback.hideBufferOverTimeDialog(this);
	}

	public void hidePlayBuffeView() {
		LogUtil.e(TAG, "**********hidePlayBuffeView()*******");
		// The idle handler runs once the current thread's queue has no pending messages, and
		// returning false removes it after that single run. Looper.myQueue needs the calling
		// thread to have a Looper, normally the main thread.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (mPlayBufferPopup != null) {
					if (mPlayBufferPopup.isShowing()) {
						mPlayBufferPopup.dismiss();
					}
				}
				return false;
			}
		});
	}

	public void hidePlayLoadingView() {
		LogUtil.e(TAG, "**********hidePlayLoadingView()*******");
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (mPlayLoadingPopup != null) {
					if (mPlayLoadingPopup.isShowing()) {
						mPlayLoadingPopup.dismiss();
					}
				}
				return false;
			}
		});
	}

	public boolean isPlaying() {
		LogUtil.e(TAG, "**********isPlaying()********mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
		// Reports not playing when no surface view exists, so stop and togglePlayPause then treat
		// the player as idle.
		if (mCurSurfaceView != null)
			return mCurSurfaceView.isPlaying();
		return false;
	}

	@Override
	protected void judgeStuck(int currentPosition) {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.judgeStuck(this, currentPosition);
	}

	@Override
	public void onCoderErrorReport() {
		/**** 第一次开自创，硬解异常，硬解无法播放 ****/
		firstBufferOk = PlayerConstant.PLAY_REPORT_CODE_ERROR;
		if (mPlayReportData != null) {
			mPlayReportData.setOk(firstBufferOk);
			PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
		}
		// Clearing the global first-buffer flag here as well as in doPlay means whichever report
		// path runs first clears it.
		PlayerConstant.isFirstBufferReport = false;
		if (mCurSurfaceView != null)
			mCurSurfaceView.playFristBufferReport(mPlayReportData);
		// Resets the global crash flag after the decoder error has been reported.
		Utils.isPlayerCrashSystem = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is added to the holder before reportBoot runs, so the count that reportBoot
		// checks already includes this activity.
		ActivityHolder.getInstance().addActivity(this);
		// The receiver is registered before the strategies exist. An event handled before then
		// would find mHandlerCallback null and be ignored.
		registerNetworkAndLockScreen();// 网络及锁屏广播监听
		this.mOnPreparedCallback = new OnPreparedInterfaceImpl();
		this.mOnCompletionCallback = new OnCompletionInterfaceImpl();
		this.mOnInfoCallback = new OnInfoInterfaceImpl();
		this.mOnErrorCallback = new OnErrorInterfaceImpl();
		this.mOnBufferingUpdateCallback = new OnBufferingUpdateInterfaceImpl();
		this.mOnVideoSizeChangedCallback = new OnVideoSizeChangedInterfaceImpl();
		this.mActivityLifeCallback = new VideoPlayerActivityLifeInterfaceImpl();
		this.mPlayerControlerCallback = new PlayerControlerInterfaceImpl();
		this.mHandlerCallback = new HandlerInterfaceImpl();
		mInstance = this;
		reportBoot();
	}

	@Override
	protected void onDestroy() {
		// The platform destroy runs first, then the lifecycle strategy, and finally the activity
		// is removed from the holder.
		super.onDestroy();
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onDestroy(this);
		ActivityHolder.getInstance().removeActivity(this);
	}

	public void onErrorsDialog() {
		if (mOnErrorCallback != null)
			mOnErrorCallback.onErrorsDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a strategy exists, its result fully replaces the default key handling; super is
		// used only when there is no strategy.
		if (mActivityLifeCallback != null)
			return mActivityLifeCallback.onKeyDown(this, keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onPause(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mActivityLifeCallback != null)
			mActivityLifeCallback.onStop(this);
	}

	public interface HandlerInterface {

		void releaseHandlerMessage(VideoPlayerActivity activity);

		void checkNetworkAndLockScreen(VideoPlayerActivity activity, String intentAction);

		void handleMessageImpl(VideoPlayerActivity activity, Message msg);

	}

	public interface PlayerControlerInterface {

		/** 播放器控制类 */
		void obrilorCall(VideoPlayerActivity activity, int state, String info);

		void doUploadReport(VideoPlayerActivity activity);

		void judgeStuck(VideoPlayerActivity activity, int currentPosition);

		void showCurrentRate(VideoPlayerActivity activity);

		void upLoadPreFirBuf(VideoPlayerActivity activity);

		void setPlayStuck(VideoPlayerActivity activity, int currentPosition);

		void reportPlayStuck(VideoPlayerActivity activity);

	}

	public interface OnPreparedInterface {
		/** 初始化播放器 **/
		void onPrepared(VideoPlayerActivity activity, MediaPlayer mp);

		void showBufferOverTimeDialog(VideoPlayerActivity activity);
		
		void hideBufferOverTimeDialog(VideoPlayerActivity activity);

	}

	public interface OnCompletionInterface {

		void onCompletion(VideoPlayerActivity activity, MediaPlayer mp);

	}

	public interface OnInfoInterface {
		boolean onInfo(VideoPlayerActivity activity, int what, int extra);

	}

	public interface OnErrorInterface {

		void onErrorsDialog();
		
		void disasterRecoveryPlay();
		
		boolean onError(VideoPlayerActivity activity, MediaPlayer mp, int what, int extra);

	}

	public interface OnBufferingUpdateInterface {
		void onBufferingUpdate(VideoPlayerActivity activity, MediaPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedInterface {
		void onVideoSizeChanged(VideoPlayerActivity activity, MediaPlayer mp, int width, int height);
	}

	public interface VideoPlayerActivityLifeInterface {
		
		void finish(VideoPlayerActivity activity);
		
		void onDestroy(VideoPlayerActivity activity);
		
		boolean onKeyDown(VideoPlayerActivity activity, int keyCode, KeyEvent event);
		
		void onPause(VideoPlayerActivity activity);
		
		void onRestoreInstanceState(VideoPlayerActivity activity, Bundle savedInstanceState);
		
		void onResume(VideoPlayerActivity activity);
		
		void onSaveInstanceState(VideoPlayerActivity activity, Bundle outState);
		
		void onStart(VideoPlayerActivity activity);
		
		void onStop(VideoPlayerActivity activity);
		
		
	}

	/**
	 * Created without a Looper argument, the Handler binds to the thread that builds the activity.
	 * It forwards every message through handleMessageImpl to the handler strategy.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleMessageImpl(msg);
		}
	};

	protected AlertDialog.Builder getBuilderInstance() {
		// A new builder is made on each call and also kept in mBuilder, replacing any earlier one.
		return mBuilder = new AlertDialog.Builder(this);
	}

	@Override
	public void sendMsgDelay(int type, Object object, int delaytime) {
		LogUtil.e(TAG, "**********sendMsgDelay()********");
		// A new Message is built for each call. A delay of 0 queues it behind messages already
		// due, so it is not handled inline.
		Message msg = new Message();
		msg.what = type;
		msg.obj = object;
		mHandler.sendMessageDelayed(msg, delaytime);
	}

	public void setCanPlayNextToas(boolean canPlayNextToas) {
		isCanPlayNextToas = canPlayNextToas;
	}

	public void setCurrentPosition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
	}

	public void setFirstStartTime(long mFirstStartTime) {
		this.mFirstStartTime = mFirstStartTime;
	}

	public void setIsBufferOverTime(boolean isTipOverTime) {
		this.isTipOverTime = isTipOverTime;
	}

	public void setMediaInfoUnknownSwitchDecoder(boolean isMediaInfoUnknownSwitchDecoder) {
		this.isMediaInfoUnknownSwitchDecoder = isMediaInfoUnknownSwitchDecoder;
	}

	public void setPercent(int percent) {
		this.mPercent = percent;
	}

	@Override
	public void setPlayDataAndMediaController() {
		// The play data is taken from the launching intent, the loading info is set, and only then
		// is the media controller attached.
		mCurSurfaceView.setPlayData(this, this.getIntent(), this);
		setLoadingInfo();
		mCurSurfaceView.setMediaController(mediaController);
	}

	@Override
	protected void setPlayStuck(int currentPosition) {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.setPlayStuck(this, currentPosition);
	}

	public void setPrepared(boolean isPrepared) {
		this.isPrepared = isPrepared;
	}

	public void setRDErrorState(boolean isRDError) {
		this.isRDError = isRDError;
	}

	public void setSavedPosition(int savedPosition) {
		this.mSavedPosition = savedPosition;
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	public void setfirstBufferOk(int ok) {
		this.firstBufferOk = ok;
	}

	protected void showBufferOverTimeDialog() {
		if (mOnPreparedCallback != null)
			mOnPreparedCallback.showBufferOverTimeDialog(this);
	}

	protected void showCurrentRate() {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.showCurrentRate(this);
	}

	public void showPlayBufferViewr() {
		LogUtil.e(TAG, "**********showPlayBufferViewr()*******");
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (mPlayBufferPopup != null) {
					// The buffer popup is shown only while the video view is visible, but update
					// resizes it to 230 by 100 whether or not it was shown.
					if (mVideoPlayer.isShown())
						mPlayBufferPopup.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
					mPlayBufferPopup.update(0, 0, 230, 100);
				}
				return false;
			}
		});
	}

	public void showPlayLoadingView() {
		LogUtil.e(TAG, "**********showPlayLoadingViewr()*******");
		// When there is no loading popup, nothing happens at all, and no PROGRESS_CHANGED message
		// is sent either.
		if (mPlayLoadingPopup != null) {
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				public boolean queueIdle() {
					if (mPlayLoadingPopup != null) {
						if (mVideoPlayer.isShown()) {
							// The loading popup is placed only when the video view is visible and
							// is then sized to the stored screen width and height.
							mPlayLoadingPopup.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
							mPlayLoadingPopup.update(0, 0, mScreenWidth, mScreenHeight);
						}
					}
					return false;
				}
			});
			// The loading info is set right away, before the idle handler runs, so it is ready by
			// the time the popup shows.
			setLoadingInfo();
			mHandler.removeMessages(HandlerInterfaceImpl.PROGRESS_CHANGED);
			sendMsgDelay(HandlerInterfaceImpl.PROGRESS_CHANGED, "", 0);

		}
	}

	protected void stop() {
		LogUtil.e(TAG, "**********stop()********+*mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
		// OBRILOR_STOP is sent only while playing, so stopping an idle player does nothing.
		if (isPlaying()) {
			obrilorCall(PlayerCommand.OBRILOR_STOP, "");
		}
	}

	protected void togglePlayPause() {
		LogUtil.e(
				TAG,
				"**********togglePlayPause()*********mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
		// OBRILOR_PAUSE is sent while playing and OBRILOR_PLAY otherwise. Only OBRILOR_PLAY carries
		// the caller's name as its string.
		if (isPlaying()) {
			obrilorCall(PlayerCommand.OBRILOR_PAUSE, "");
		} else {
			obrilorCall(PlayerCommand.OBRILOR_PLAY, "togglePlayPause");
		}
	}

	protected void unregisterNetworkAndLockScreen() {
		// Unregisters only when a receiver exists; the field itself is left unchanged.
		if (mCheckReceiver != null)
			unregisterReceiver(mCheckReceiver);
	}

	protected void upLoadPreFirBuf() {
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.upLoadPreFirBuf(this);
	}

	class NetworkAndLockScreenCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or an empty action is ignored, so the handler strategy always receives
			// a non-empty action string.
			if (intent != null) {
				String intentAction = intent.getAction();
				if (!Utils.isEmpty(intentAction)) {
					checkNetworkAndLockScreen(intentAction);
				}
			}

		}
	}

	protected void registerNetworkAndLockScreen() {
		// These screen and connectivity actions are received through this registration at runtime,
		// which lasts from onCreate until unregisterNetworkAndLockScreen is called.
		mCheckReceiver = new NetworkAndLockScreenCheckReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mCheckReceiver, intentFilter);
	}

	private void reportBoot() {
		Intent startIntent = getIntent();
		// The boot is reported when the launching intent carries a data URI or when this is the
		// only activity in the holder. For example, a count of 1 right after addActivity means no
		// other tracked activity is open.
		if (startIntent != null && (startIntent.getData() != null || ActivityHolder.getInstance().getActivityNumber() == 1)) {
			BootTrackUploadReporter reporter = BootTrackUploadReporter.getInstance();
			reporter.gatherRecord(this, TrackRecord.BootType.NATIVE_PLAYER);
			reporter.uploadRecord(true);
		}
	}

	@Override
	protected void reportPlayStuck() {
		// Forwards the stuck report to the control strategy; nothing happens before onCreate has
		// assigned it.
		if (mPlayerControlerCallback != null)
			mPlayerControlerCallback.reportPlayStuck(this);
	}

}
