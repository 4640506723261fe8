/*
 * Provides lifecycle hooks for the base player activity, working only through the activity's
 * public fields. initWindows records screen size, timestamps and the layout inflater, and initView
 * needs that inflater to build the popups and media controller. The init methods choose which of
 * two FSVideoView surfaces becomes mCurSurfaceView and show it through the ViewFlipper. The
 * do...Play methods stop that surface if it is playing, make it current and run the listener and
 * controller setup. The release methods stop and release surfaces, and DecodeRelease releases
 * both.
 */
package com.obrilor.video.videoplayer;

import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrilor.player.widget.FSVideoView;
import com.obrilor.player.widget.MediaController;
import com.obrilor.video.R;
import com.obrilor.video.util.Constant;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public class PlayerLifeInterfaceImpl implements BasePlayerActivity.PlayerLifeInterface {
	private static final String TAG = "PlayerLifeInterfaceImpl";

	/**
	 * 释放的解码器
	 */
	public void DecodeRelease(BasePlayerActivity videoPlayer) {
		// Each release catches its own exceptions, so a failure releasing the system surface does
		// not prevent the second release.
		systemDecoderRelease(videoPlayer);
		obrilorDecoderRelease(videoPlayer);
	}

	/**
	 * 开始非系统解码播放
	 */
	@Override
	public void doObrilorDecoderPlay(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "**********doFunshionDecodePlay()*********mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
			try {
				if ((videoPlayer.mObrilorSurfaceView != null)) {
					// 如果视频正在播放，先停止
					if (videoPlayer.mObrilorSurfaceView.isPlaying()) {
						videoPlayer.mObrilorSurfaceView.stop();
					}
					// The surface becomes current before the two setup calls, so they run with it
					// already current.
					videoPlayer.mCurSurfaceView = videoPlayer.mObrilorSurfaceView;

					videoPlayer.setMediaPlayerListener();
					videoPlayer.setPlayDataAndMediaController();
				}
			} catch (Exception e) {
				// Exceptions are only printed; if setup throws, mCurSurfaceView has already been
				// switched.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始系统解码播放
	 */
	@Override
	public void doSysDecoderPlay(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "**********doSysDecodePlay()*********mIsNeedSysDecode==*"+PlayerDecoderManager.isNeedSysDecoder());
			try {
				if ((videoPlayer.mSystemSurfaceView != null)) {
					// 如果视频正在播放，先停止
					if (videoPlayer.mSystemSurfaceView.isPlaying()) {
						videoPlayer.mSystemSurfaceView.stop();
					}

					// Same order as the non-system path: stop, switch current surface, then set
					// listener and controller.
					videoPlayer.mCurSurfaceView = videoPlayer.mSystemSurfaceView;

					videoPlayer.setMediaPlayerListener();
					videoPlayer.setPlayDataAndMediaController();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 非系统解码初始化
	 */
	@Override
	public void obrilorDecoderInit(BasePlayerActivity videoPlayer) {

		if (videoPlayer != null) {
			if (videoPlayer.mObrilorSurfaceView == null) {
				return;
			}
			videoPlayer.mCurSurfaceView = videoPlayer.mObrilorSurfaceView;

			// The non-system surface uses a normal surface, while systemDecoderInit gives the
			// system surface push buffers.
			videoPlayer.mObrilorSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			videoPlayer.mViewFlipper.setDisplayedChild(PlayerDecoderManager.OBRILOR_SURFACEVIEW);
		}
	}

	/**
	 * 非系统解码释放
	 */
	@Override
	public void obrilorDecoderRelease(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "*****funshionDecodeUnInit()******mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());

			try {
				if (videoPlayer.mObrilorSurfaceView != null) {
					// 如果视频正在播放，先停止
					if (videoPlayer.mObrilorSurfaceView.isPlaying()) {
						videoPlayer.mObrilorSurfaceView.stop();
					}
					// Stopping first makes sure a playing surface is halted before it is released.
					videoPlayer.mObrilorSurfaceView.playerRelease(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initView(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.i(TAG, "**********initView()********");
			// The content view must be set before any findViewById call below, or they find
			// nothing.
			videoPlayer.setContentView(R.layout.video_player);
			// 获取VideoPlayer布局
			videoPlayer.mVideoPlayer = (FrameLayout) videoPlayer.findViewById(R.id.video_player);

			// 获取系统解码SurfaceView
			videoPlayer.mSystemSurfaceView = (FSVideoView) videoPlayer.findViewById(R.id.videoplayer_SystemDecode_SurfaceView);
			// 获取非系统解码SurfaceView
			videoPlayer.mObrilorSurfaceView = (FSVideoView) videoPlayer.findViewById(R.id.videoplayer_ObrilorDecode_SurfaceView);
			// 获取viewFlipper布局
			videoPlayer.mViewFlipper = (ViewFlipper) videoPlayer.findViewById(R.id.videopalyer_viewFlipper);

			// 加载视频等待view
			if (videoPlayer.mLayoutInflater != null) {
				// Both views are inflated without a parent and live only inside the two popup
				// windows created below.
				View play_loading_view = videoPlayer.mLayoutInflater.inflate(R.layout.video_player_loading, null);
				View play_buffer_view = videoPlayer.mLayoutInflater.inflate(R.layout.video_player_buffer, null);
				videoPlayer.mBackButton = (Button) play_loading_view.findViewById(R.id.mediacontroller_back_button);
				videoPlayer.mBackButton.setOnClickListener(videoPlayer.mClickListener);
				videoPlayer.mFileName = (TextView) play_loading_view.findViewById(R.id.mediacontroller_media_title);
				videoPlayer.mediacontrollerLoadingHistory = (TextView) play_loading_view.findViewById(R.id.mediacontroller_loading_text);
				videoPlayer.mediacontrollerLoadingInfo = (TextView) play_loading_view.findViewById(R.id.mediacontroller_loading_info_text);
				// These text views are later filled by setLoadingInfo and showCurrentRate.
				videoPlayer.mediacontrolleBufferInfo = (TextView) play_buffer_view.findViewById(R.id.mediacontrolle_buffer_info_text);

				// 初始化视频等待view
				videoPlayer.mPlayLoadingPopup = new PopupWindow(play_loading_view);
				videoPlayer.mPlayBufferPopup = new PopupWindow(play_buffer_view);

				// 播放器控制面板
				videoPlayer.mediaController = new MediaController(videoPlayer);
			}
		}
	}

	/**
	 * 设置窗口属性
	 */
	@Override
	public void initWindows(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			// 获取窗口宽高
			Display currDisplay = videoPlayer.getWindowManager().getDefaultDisplay();
			if (currDisplay != null) {
				// Height goes to dw and width to dh. Every branch puts the larger side in
				// mScreenWidth and the smaller in mScreenHeight: a 1080-wide, 1920-high display
				// gives dw 1920 and dh 1080, so the width is 1920 and the height 1080.
				int dw = currDisplay.getHeight();
				int dh = currDisplay.getWidth();
				if (dw > dh) { // 竖屏
					videoPlayer.mScreenHeight = dh;
					videoPlayer.mScreenWidth = dw;
				} else if (dw < dh) { // 横屏
					videoPlayer.mScreenHeight = dw;
					videoPlayer.mScreenWidth = dh;
				} else {
					videoPlayer.mScreenHeight = dw;
					videoPlayer.mScreenWidth = dh;
				}

				videoPlayer.initSDK();

				// 用于加载自定义布局
				videoPlayer.mLayoutInflater = videoPlayer.getLayoutInflater();
				videoPlayer.isLockScreen = false;

				videoPlayer.mPlayReportData = PlayerReportInfo.getInstance();

				videoPlayer.mBufferStartTime = System.currentTimeMillis();
				videoPlayer.mFirstStartTime = videoPlayer.mBufferStartTime;
				videoPlayer.mPlayReportData.setFirstStartTime(videoPlayer.mBufferStartTime);
				// One timestamp serves as both first start and first-buffer start; setPlayStuck's
				// 60000 ms history window is measured from it.
				videoPlayer.mPlayReportData.setFirstBufferStartTime(videoPlayer.mBufferStartTime);
				// showCurrentRate reads this to decide whether the rate can be shown.
				videoPlayer.sdkVersionInt = Utils.getOSVersionSDKINT(videoPlayer);

				// 保持屏幕常亮
				videoPlayer.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * 设置文字信息
	 */
	@Override
	public void setLoadingInfo(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "**********setLoadingInfo()*******");
			// The loading text is set only when both the history label and a current surface
			// exist.
			if (videoPlayer.mediacontrollerLoadingHistory != null && videoPlayer.mCurSurfaceView != null) {
				// 加载影片名称
				if (videoPlayer.mFileName != null) {
					videoPlayer.mFileName.setText(videoPlayer.mCurSurfaceView.getCurrentVideoName());
				}
				// 判断程序是否在后台播放
				if (!Constant.isBackgroundPlaying) {
					// 断点播放
					if (videoPlayer.mCurSurfaceView.getSeekToHistory() > 1) {
						// A history value above 1 shows the resume text, exactly 1 shows the
						// reload text, and 0 or less shows the plain loading text.
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_seekto_history);
					} else if (videoPlayer.mCurSurfaceView.getSeekToHistory() == 1) {
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_againloading_text);
					} else {
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_loading_text);
					}
				} else {
					// 重新得到焦点后
					if (!videoPlayer.mCurSurfaceView.isPrepared() && videoPlayer.mCurSurfaceView.getSeekToHistory() > 1) {
						// In background playback, the resume text is shown for an unprepared
						// surface with history above 1, or for any saved position above 0.
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_seekto_history);
					} else if (videoPlayer.mSavedPosition > 0) {
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_seekto_history);
					} else {
						videoPlayer.mediacontrollerLoadingHistory.setText(R.string.play_loading_text);
					}
				}
			}

		}
	}

	/**
	 * 设置surfacView播放器
	 */
	@Override
	public void setSeufaceView(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.i(TAG, "**********setSeufaceView()*******mIsNeedSysDecode==*"+PlayerDecoderManager.isNeedSysDecoder());
			if (videoPlayer.mViewFlipper != null) {
				// A false flag shows child 1, the non-system surface; true shows child 0, the
				// system surface.
				if (!PlayerDecoderManager.isNeedSysDecoder()) {
					videoPlayer.mViewFlipper.setDisplayedChild(PlayerDecoderManager.OBRILOR_SURFACEVIEW);
				} else {
					videoPlayer.mViewFlipper.setDisplayedChild(PlayerDecoderManager.SYSTEM_SURFACEVIEW);
				}
			}
		}
	}

	/**
	 * 系统解码初始化
	 */
	@Override
	public void systemDecoderInit(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "*****systemDecodeInit()****mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
			if (videoPlayer.mSystemSurfaceView == null) {
				LogUtil.e(TAG, "systemDecodeInit, mSystemMediaPlayer == null ");
				return;
			}
			videoPlayer.mCurSurfaceView = videoPlayer.mSystemSurfaceView;
			// The system surface gets push buffers, the type MediaPlayer needed on older Android
			// releases; later releases ignore setType.
			videoPlayer.mSystemSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			videoPlayer.mViewFlipper.setDisplayedChild(PlayerDecoderManager.SYSTEM_SURFACEVIEW);
		}
	}

	/**
	 * 系统解码释放
	 */
	@Override
	public void systemDecoderRelease(BasePlayerActivity videoPlayer) {
		if (videoPlayer != null) {
			LogUtil.e(TAG, "*****systemDecodeUnInit()****mIsNeedSysDecode==*" + PlayerDecoderManager.isNeedSysDecoder());
			try {
				if (videoPlayer.mSystemSurfaceView != null) {
					// 如果视频正在播放，先停止
					if (videoPlayer.mSystemSurfaceView.isPlaying()) {
						videoPlayer.mSystemSurfaceView.stop();
					}

					videoPlayer.mSystemSurfaceView.playerRelease(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
