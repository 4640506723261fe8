/*
 * Carries out the player activity's numbered playback commands on the current surface view. It
 * also detects stalls from position samples and fills the shared report object with first-buffer,
 * stall and drag-stall data, then hands that object to the surface view to send. Stall state lives
 * in static flags on PlayerConstant, which persist between calls. judgeStuck sends each sample
 * either to setPlayStuck, which opens a stall and records its start time and received-byte
 * baseline, or to reportPlayStuck, which reports the stall, reports any drag stall through
 * reportdbuffer and clears the flags. Pending first-buffer data stored in SharedPreferences is
 * reported once and then reset; doUploadReport assigns mPreferences, so upLoadPreFirBuf does
 * nothing until that field is set.
 */
package com.obrilor.video.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.util.Log;
import android.view.View;

import com.obrilor.video.util.LogUtil;

public class PlayerControlerInterfaceImpl implements VideoPlayerActivity.PlayerControlerInterface {
	private static final String TAG = "PlayerControlerInterfaceImpl";
	/**
	 * Written as the ok code of both the plain stall report and the drag-stall report.
	 */
	private static final int DRAGBUFFEROKSUCCEED = 0;

	@Override
	public void doUploadReport(VideoPlayerActivity videoplayer) {
		if (videoplayer != null) {
			// Stored on the activity because upLoadPreFirBuf reads this store later and skips its
			// work while the field is null.
			videoplayer.mPreferences = videoplayer.getApplicationContext().getSharedPreferences(
					"play_loading", Context.MODE_PRIVATE);

			// 取出播放器crash后本地的首卡信息
			SharedPreferences errorPreferences = videoplayer.getApplicationContext().getSharedPreferences(
					"reported_error", Context.MODE_PRIVATE);

			if (errorPreferences != null) {
				// A missing key reads as false, so nothing is reported when no flag was ever
				// written.
				boolean isCrashSystem = errorPreferences.getBoolean("isplayercrashsystem", false);

				// 播放器异常退出，即发生过崩溃
				if (isCrashSystem) {
					// 将发生过崩溃, 并且没有上报的类型值进行赋值
					if (videoplayer.mPlayReportData != null) {
						videoplayer.mPlayReportData.setOk(PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_APP_CRACH);
					}

					if (videoplayer.mCurSurfaceView != null) {
						PlayerReportInfo.getInstance().setFirstBufferEndTime(System.currentTimeMillis());
						PlayerConstant.isFirstBufferReport = false;
						videoplayer.mCurSurfaceView.playFristBufferReport(videoplayer.mPlayReportData);
					}
					// 修改SharedPreferences
					SharedPreferences.Editor errorEditor = errorPreferences.edit();
					if (errorEditor != null) {
						// commit writes synchronously; resetting the flag makes the next start
						// skip this report instead of sending it again.
						errorEditor.putBoolean("isplayercrashsystem", false);
						errorEditor.commit();
					}
				}
			}
		}
	}
	
	@Override
	public void obrilorCall(VideoPlayerActivity videoplayer, int obrilorCommand, String info) {
		if (videoplayer != null) {
			LogUtil.e(TAG, "MEDIA obrilorCommand: " + obrilorCommand + "***mIsNeedSysDecode==" + PlayerDecoderManager.isNeedSysDecoder());
			// Every command acts on mCurSurfaceView, so without one the command is only logged and
			// dropped.
			if (videoplayer.mCurSurfaceView == null) {
				return;
			}
			if (videoplayer.mCurSurfaceView != null) {
				if (PlayerCommand.OBRILOR_PLAY == obrilorCommand) {
					LogUtil.e(TAG, "OBRILOR_PLAY    info==" + info + "    是否是系统解码==" + PlayerDecoderManager.isNeedSysDecoder());
					videoplayer.doPlay();
					if (videoplayer.mHandler != null) {
						videoplayer.mHandler.sendEmptyMessage(HandlerInterfaceImpl.SHOW_MEDIA_CONTROLLER);
					}
				} else if (PlayerCommand.OBRILOR_PAUSE == obrilorCommand) {
					videoplayer.mCurSurfaceView.pause();
				} else if (PlayerCommand.OBRILOR_STOP == obrilorCommand) {
					// Stop keeps the player alive: it pauses and rewinds to 0 rather than
					// releasing anything.
					videoplayer.mCurSurfaceView.pause();
					videoplayer.mCurSurfaceView.seekTo(0);
				} else if (PlayerCommand.OBRILOR_SEEK == obrilorCommand) {
					// Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so
					// "90000" seeks to 90000; a null or non-numeric info throws, and nothing here
					// catches it.
					videoplayer.mCurSurfaceView.seekTo(Integer.decode(info));

					// Before playback has started, the loading view is swapped for the buffer view
					// and the controller is shown.
					if (!videoplayer.mStartPlayback) {
						// 显示控制面板
						videoplayer.hidePlayLoadingView();
						videoplayer.showPlayBufferViewr();
						videoplayer.mCurSurfaceView.showtMediaController();
					}
				} else if (PlayerCommand.OBRILOR_RELEASE == obrilorCommand) {
					videoplayer.mCurSurfaceView.updataHistory();
					videoplayer.mCurSurfaceView.stop();
					// Clearing isPrepared makes setPlayStuck ignore stalls unless firstBufferOk
					// already records play success.
					videoplayer.isPrepared = false;
				} else if (PlayerCommand.OBRILOR_SET_VOLUME == obrilorCommand) {
					// 命令 5 不做处理
				} else {
					Log.d(TAG, obrilorCommand + " is not implemented yet.");
				}
			}
		}

	}

	@Override
	public void judgeStuck(VideoPlayerActivity videoplayer, int currentPosition) {
		if (videoplayer != null) {
			// While paused, backing out or not yet started, or in the first 1000 of position, any
			// buffer view is hidden and no stall is judged.
			if ((!videoplayer.isPlaying()) || videoplayer.isBack || (!videoplayer.mCurSurfaceView.isComeFromSelf())
					|| (!videoplayer.isStarted) || currentPosition <= 1000) {
				videoplayer.hidePlayBuffeView();
				return;
			}
			// The previous sample is the activity's mCurrentPosition, which this method never
			// updates; a stored 0 means there is nothing to compare with.
			if (videoplayer.mCurrentPosition != 0) {
				int isBuffer = currentPosition - videoplayer.mCurrentPosition;
				LogUtil.i(TAG, "-----------==当前播放位置=" + currentPosition);
				LogUtil.i(TAG, "-----------==isBuffer=" + isBuffer);
				// Progress within ±500 counts as stalled: previous 20000 and current 20300 give
				// 300, a stall; current 21000 gives 1000, so reportPlayStuck runs. A pending drag
				// stall always goes to setPlayStuck.
				if ((isBuffer > -500 && isBuffer < 500)
						|| PlayerConstant.isDragStuck) {
					// 卡
					setPlayStuck(videoplayer, currentPosition);
				} else {
					// 不卡上报卡
					reportPlayStuck(videoplayer);
				}
			}
		}

	}

	@Override
	public void reportPlayStuck(VideoPlayerActivity videoplayer) {
		if (videoplayer != null) {
			videoplayer.hidePlayBuffeView();
			// 由卡变成不卡
			if (PlayerConstant.isPlayStuck && (!PlayerConstant.isDragToStuck)) {
				// 播放时的卡顿总时间
				long stuckTime = System.currentTimeMillis() - videoplayer.startStuckTime;
				// 计算卡顿消除时刻的码率
				long drate = videoplayer.mCurSurfaceView.getAverageRateSpeed(videoplayer.mRateBytesStart,
						videoplayer.startStuckTime);
				// drate uses mRateBytesStart and startStuckTime, both captured when setPlayStuck
				// opened the stall; stktm is wall time since then, e.g. start 10000 and now 13500
				// give 3500.
				videoplayer.mPlayReportData.setDrate(drate);
				videoplayer.mPlayReportData.setStuckBufferOk(DRAGBUFFEROKSUCCEED);
				// 设置缓冲的时间
				videoplayer.mPlayReportData.setStktm(stuckTime);
				videoplayer.mCurSurfaceView.playStuckReport(videoplayer.mPlayReportData);
				videoplayer.startStuckTime = 0;
			}
			// 由拖卡变成不卡, 拖卡结束时才上报
			reportdbuffer(videoplayer);
			// These flags are cleared only after reportdbuffer, because that method reads
			// isDragStuck to decide whether to report.
			PlayerConstant.isPlayStuck = false;
			PlayerConstant.isDragStuck = false;
		}
	}

	/**
	 * 上报拖拽卡顿
	 */
	public void reportdbuffer(VideoPlayerActivity videoplayer) {
		// The flags are reset first, so a second call cannot report the same drag stall twice.
		if ((PlayerConstant.isDragToStuck || PlayerConstant.isDragStuck) && videoplayer.mCurSurfaceView != null) {
			PlayerConstant.isDragToStuck = false;
			PlayerConstant.isDragStuck = false;
			// 拖拽后产生卡顿的消耗的时间
			long duration = (System.currentTimeMillis() - videoplayer.startDragStuckTime);
			if (videoplayer.mediaController != null) {
				// Without a media controller these three fields are not set here, so the report
				// keeps whatever positions it already held.
				int dpos = videoplayer.mediaController.getDpos();
				int spos = videoplayer.mediaController.getSpos();
				int bpos = videoplayer.mediaController.getBpos();
				LogUtil.e(TAG, "---mBpos>mDpos>mSpos--------mDpos=" + dpos + "--mSpos==" + spos + "--mBpos==" + bpos);
				videoplayer.mPlayReportData.setDpos(dpos);
				videoplayer.mPlayReportData.setSpos(spos);
				videoplayer.mPlayReportData.setBpos(bpos);
			}
			videoplayer.mPlayReportData.setDragStuckBufferOk(DRAGBUFFEROKSUCCEED);
			videoplayer.mPlayReportData.setBtm(duration);
			videoplayer.mCurSurfaceView.playDragBufferReport(videoplayer.mPlayReportData);
			videoplayer.startDragStuckTime = 0;
			LogUtil.v(TAG, "report dbuffer success");
		}
	}

	@Override
	public void setPlayStuck(VideoPlayerActivity videoplayer, int currentPosition) {
		if (videoplayer != null) {
			// The buffer view is shown on every call, even when the guard below skips all stall
			// bookkeeping.
			videoplayer.showPlayBufferViewr();
			// 在播放器还没有开始播放或者处于播放状态或进度没有发生变化时，不进入卡顿相关操作

			if ((videoplayer.isPrepared || videoplayer.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS)
					&& videoplayer.mCurSurfaceView != null	&& videoplayer.mPlayReportData != null) {
				if (videoplayer.mCurrentPosition == 0) {
					return;
				}
				LogUtil.e(TAG, "---isPlayStuck==" + PlayerConstant.isPlayStuck + "----isDragStuck=="
						+ PlayerConstant.isDragStuck);
				// Only the first sample of a stall sets it up; further samples while stalled reach
				// only the drag check below.
				if (!PlayerConstant.isPlayStuck) {
					PlayerConstant.isPlayStuck = true;
					// 断点播放
					int historyDuration = videoplayer.mCurSurfaceView.getSeekToHistory();
					if (historyDuration > 0) {
						// When playback resumed from history, the two report flags are true only
						// within 60000 ms of the first-buffer start. For example, 30 s after that
						// start gives true and 90 s gives false.
						if (System.currentTimeMillis() - PlayerReportInfo.getInstance().getFirstBufferStartTime() > 60000L) {
							PlayerConstant.isStuckReport = false;
							PlayerConstant.isDragBufferReport = false;
						} else {
							PlayerConstant.isStuckReport = true;
							PlayerConstant.isDragBufferReport = true;
						}
					} else {
						PlayerConstant.isStuckReport = false;
						PlayerConstant.isDragBufferReport = false;
					}
					// 是否重播
					int stuckResult = -1;
					// stkres is -1 by default and -2 when the video is being replayed.
					if (videoplayer.isReplayed) {
						stuckResult = -2;
					}
					videoplayer.mPlayReportData.setStkres(stuckResult);
					// 卡的位置
					long stkpos = videoplayer.mCurSurfaceView.getCurrentPosition();
					videoplayer.mPlayReportData.setStkpos(stkpos);
					// 计算卡之前码率统计字节数
					videoplayer.mRateBytesStart = TrafficStats.getTotalRxBytes();
					// 记录点击卡时刻 (start点击的时间)
					videoplayer.startStuckTime = System.currentTimeMillis();
					// The same start time is kept on the activity for reportPlayStuck and copied
					// into the report as sstktm.
					videoplayer.mPlayReportData.setSstktm(videoplayer.startStuckTime);
				}

				// A drag stall is converted here: isDragToStuck is set and isPlayStuck cleared, so
				// reportPlayStuck skips the plain report and reportdbuffer times it from
				// startDragStuckTime.
				if (PlayerConstant.isDragStuck) {
					PlayerConstant.isDragStuck = false;
					PlayerConstant.isDragToStuck = true;
					PlayerConstant.isPlayStuck = false;
					videoplayer.startDragStuckTime = System.currentTimeMillis();
					PlayerConstant.isDragBufferReport = false;
				}
			}
		}
	}

	/**
	 * Show the current interface online total time speed
	 */
	@Override
	public void showCurrentRate(VideoPlayerActivity videoplayer) {
		if (videoplayer != null) {
			// TrafficStats exists only from API level 8, so older systems show no rate.
			if (videoplayer.sdkVersionInt >= 8) {
				// Calculate the current speed
				String curSpeed = TrafficStatsUtil.countCurRate();
				if (videoplayer.mediacontrollerLoadingInfo != null) {
					videoplayer.mediacontrollerLoadingInfo.setText(curSpeed);
					videoplayer.mediacontrollerLoadingInfo.setVisibility(View.VISIBLE);
				}
				if (videoplayer.mediacontrolleBufferInfo != null) {
					videoplayer.mediacontrolleBufferInfo.setText(curSpeed);
					videoplayer.mediacontrolleBufferInfo.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 判断是否有没有上报的首卡数据
	@Override
	public void upLoadPreFirBuf(VideoPlayerActivity videoplayer) {
		if (videoplayer != null) {
			if (videoplayer.mPreferences != null) {
				boolean isNotNet = videoplayer.mPreferences.getBoolean("isnotnet", false);
				long time = videoplayer.mPreferences.getLong("time", 0);
				int bpos = videoplayer.mPreferences.getInt("bpos", 0);
				String ih = videoplayer.mPreferences.getString("ih", "");
				// Stored time, bpos and ih go into the shared report with the no-network ok code
				// before it is sent.
				if (isNotNet) {
					if (videoplayer.mPlayReportData != null) {
						videoplayer.mPlayReportData.setOk(PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_NO_NETWORK);
						PlayerReportInfo.getInstance().setNotNetfirstBufferTime(time);
						PlayerReportInfo.getInstance().setBpos(bpos);
						PlayerReportInfo.getInstance().setIh(ih);
						PlayerReportInfo.getInstance().setIsnotnet(true);

					}
					// 此属性要设为false
					PlayerConstant.isFirstBufferReport = false;
					if (videoplayer.mCurSurfaceView != null) {
						videoplayer.mCurSurfaceView.playFristBufferReport(videoplayer.mPlayReportData);
					}

					// The stored values are reset to their defaults so the same pending report is
					// sent only once.
					if (videoplayer.mPreferences != null) {
						SharedPreferences.Editor editor = videoplayer.mPreferences.edit();
						if (editor != null) {
							editor.putBoolean("isnotnet", false);
							editor.putLong("time", 0);
							editor.putInt("bpos", 0);
							editor.putString("ih", "");
							editor.commit();
						}
					}
				}
			}
		}
	}

	
}
