/*
 * Handles playback errors for the player activity by choosing one of several outcomes: an
 * automatic restart from the current position, a retry dialog, a decoder switch, a
 * disaster-recovery source, or a final error dialog. onError stores its activity argument in
 * mVideoPlayer and records the error code, and the other methods read that field, so they return
 * early or do nothing until onError has run with a non-null activity. The activity's fields
 * firstBufferOk, repalyNum, isReplayed and isRDError carry state from one error to the next and
 * decide which outcome comes next. setErrorInfo turns a MediaPlayer code into a report value
 * written over firstBufferOk before reports are sent.
 */
package com.obrilor.video.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.obrilor.video.R;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.start.StartActivity;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.util.boottrack.TrackRecord;

public class OnErrorInterfaceImpl implements VideoPlayerActivity.OnErrorInterface{
	private static final String TAG = "OnErrorInterfaceImpl";
	/**
	 * Activity from the most recent onError call; it is assigned nowhere else in this class, so it
	 * stays null until then.
	 */
	private VideoPlayerActivity mVideoPlayer;

	/**
	 * Needs both the surface view and the report data. Otherwise nothing happens, not even the
	 * error dialog.
	 */
	@Override
	public void disasterRecoveryPlay() {
		if (mVideoPlayer != null) {
			if (mVideoPlayer.mCurSurfaceView != null && mVideoPlayer.mPlayReportData != null) {
				// A source that does not come from the app itself and has had no recovery attempt
				// goes straight to the error dialog. Every other case tries recovery.
				if (!mVideoPlayer.mCurSurfaceView.isComeFromSelf() && !mVideoPlayer.isRDError) {
					onErrorsDialog();
				} else {
					// isRDError marks that recovery has started. A later call therefore skips the
					// fetch and goes to the else branch below, which calls dRDataPlayer directly.
					if (!mVideoPlayer.isRDError) {
		                           mVideoPlayer.isRDError = true;
		                           // For long videos, an async NetWorkTask is started with the
		                           // activity, the GET_DR_DATA_ERROR_DATA request type, the media
		                           // URL and getDRdata().
		                           if ( mVideoPlayer.mCurSurfaceView.canLongVideoDRdata()) {        
		        				//实例化异步请求网络的NetWorkTask，，，长视频的容灾
		                        	   new NetWorkTask().execute(mVideoPlayer,Utils.GET_DR_DATA_ERROR_DATA,mVideoPlayer.mCurSurfaceView.getMpurl(), mVideoPlayer.mCurSurfaceView.getDRdata());
	                        	} else if (mVideoPlayer.mCurSurfaceView.canShortVideoDRdata()) {
	                        	   //短视频容灾份数据已经存在，直接取出播放，其他情况还是按照错误处理
	                        		mVideoPlayer.mCurSurfaceView.dRDataPlayer();
	                        	} else {
	                        		// onErrorsDialog runs setErrorInfo first, so the firstBufferOk
	                        		// copied into the report on the next line is already the
	                        		// mapped error code. The first-buffer end time and report
	                        		// follow it.
	                        		onErrorsDialog();
				    		  	mVideoPlayer.mPlayReportData.setOk( mVideoPlayer.firstBufferOk);
	    					  	PlayerReportInfo.getInstance().setFirstBufferEndTime( System.currentTimeMillis());
	    						mVideoPlayer.mCurSurfaceView.playFristBufferReport( mVideoPlayer.mPlayReportData);
	                        	}
				           } else {
				        	   mVideoPlayer.mCurSurfaceView.dRDataPlayer();
				           }
				}
			}
		}
	}
	
	/**
	 * Returns false only for a null activity and true in every other case. It clears
	 * Utils.isPlayerCrashSystem before anything else.
	 */
	@Override
	public boolean onError(VideoPlayerActivity videoPlayer,MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "*******播放出错了****player:" +mp +", what:"+what+", extra:"+extra + "*****mIsNeedSysDecode==*"+PlayerDecoderManager.isNeedSysDecoder());
        Utils.isPlayerCrashSystem = false;
        mVideoPlayer = videoPlayer;

        if (mVideoPlayer== null) {
            return false;
        } else {
            // Saved so that onErrorsDialog can map the same code later through setErrorInfo.
            mVideoPlayer.mErrorType = what;                    
            //报错时，关闭第一次加载超时弹出框并关闭加载框
            mVideoPlayer.hideBufferOverTimeDialog();
            mVideoPlayer.hidePlayBuffeView();
            // A local (non-network) source that had buffered successfully goes straight to the
            // retry dialog.
            if (!Utils.isNetworkUri(mVideoPlayer.mCurSurfaceView.getCurrentUri()) && mVideoPlayer.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS) {
                retryDialog();
            } else if (mVideoPlayer.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS && mVideoPlayer.repalyNum < 3 && mVideoPlayer.mCurSurfaceView!= null && mVideoPlayer.mCurrentPosition > 1000 && Utils.isNetworkUri(mVideoPlayer.mCurSurfaceView.getCurrentUri())) {
                ++mVideoPlayer.repalyNum;
                mVideoPlayer.mCurSurfaceView.replay(mVideoPlayer.mCurrentPosition);
            } else {
                // After the one restart-then-ask has happened, later errors do nothing. isReplayed
                // is cleared again by the retry button and by onTrulyPrepared.
                if(mVideoPlayer.isReplayed){ // 已经断点续播过，此时不弹框了
                }else { //没有发生过 断点播放 的
                    // For a network stream that has played past 1000, arriving here means the
                    // three automatic restarts are used up. Setting isReplayed makes the next
                    // error silent.
                    if(mVideoPlayer.firstBufferOk == PlayerConstant.PLAY_REPORT_PLAY_SUCCESS && mVideoPlayer.mCurrentPosition > 1000 && !mVideoPlayer.isReplayed) {
                        // 第一次播放成功后 已经播放的时间超过1秒的，且没有 断点播放过的,,进行断点续播功能,进行断点播放一次啊
                        mVideoPlayer. isReplayed = true;
                        
                        // 断点播放前上报 
                        if(mVideoPlayer.mCurSurfaceView != null && videoPlayer.mCurSurfaceView.isComeFromSelf() && Utils.isNetworkUri(videoPlayer.mCurSurfaceView.getCurrentUri())) {
                            // setErrorInfo replaces firstBufferOk with the error report code
                            // before it is copied into the report, so playfailedReport sends the
                            // failure code rather than the success value.
                            setErrorInfo(what);
                            if (mVideoPlayer.mPlayReportData != null) {
                                mVideoPlayer.mPlayReportData.setOk(mVideoPlayer.firstBufferOk);
                            }
                            mVideoPlayer.mCurSurfaceView. playfailedReport( mVideoPlayer.mPlayReportData);
                        }
                        // The retry dialog is shown for every source here, not only for the app's
                        // own network streams that were just reported.
                        retryDialog();
                    }else {
                        // 判断系统解码：  
                        boolean needSysDecode = PlayerDecoderManager.isNeedSysDecoder();
                        if(needSysDecode) { // 把软件解码器改成系统解码器 进行再次播放
                            // This path is reached when the first buffer never succeeded or less
                            // than 1000 was played. The decoder flag is set to false, and
                            // MESSAGE_SYSDECODE_NOTSUPPORT is posted with zero delay after
                            // removing any pending copy, so only one is queued. When the flag is
                            // already false, the activity's disaster-recovery path runs instead.
                            PlayerDecoderManager.setNeedSysDecoder(!needSysDecode);
                            // 重新播放 切换解码器
                            mVideoPlayer.mHandler.removeMessages(HandlerInterfaceImpl.MESSAGE_SYSDECODE_NOTSUPPORT);
                            mVideoPlayer.sendMsgDelay(HandlerInterfaceImpl.MESSAGE_SYSDECODE_NOTSUPPORT, null, 0);
                        } else {
                            // 容灾播放
                            mVideoPlayer.disasterRecoveryPlay();
                        }
                    }
                }
            }
            
        }
        
        // Reached for every non-null activity, whichever branch ran above.
        return true;        
    }
 
	/**
	 * Builds the final error dialog. Its buttons either leave the player or, in one case, only
	 * close the dialog.
	 */
	@Override
	public void onErrorsDialog() {
	    LogUtil.i(TAG, "errorsDialog()=============");
	    if(mVideoPlayer == null) {
	        return;
	    }
	    // Maps mErrorType into firstBufferOk and, through setErrorInfoText, sets a message on
	    // whatever builder the activity currently holds.
	    setErrorInfo(mVideoPlayer.mErrorType);
	    try {
	        // Setting isTipOverTime keeps showBufferOverTimeDialog from opening its timeout dialog
	        // on top of this one.
	        mVideoPlayer.isTipOverTime = true;
	        mVideoPlayer.mBuilder = mVideoPlayer.getBuilderInstance();
	        if(mVideoPlayer.mBuilder != null) {
	            mVideoPlayer.mBuilder.setTitle(mVideoPlayer.getString(R.string.tip));
	            
	            mVideoPlayer.mBuilder.setMessage(mVideoPlayer.getString(R.string.player_error_completionr_text));
	            // 弹出框显示时屏蔽遥控器按键
	            mVideoPlayer.mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                
	                // Every key is consumed, so remote or back keys cannot close the dialog.
	                // Together with setCanceledOnTouchOutside(false), only its buttons close it.
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    return true; // 把点击事件消费掉
	                }
	            });
	            // A source not from the app itself gets two buttons. One finishes the activity,
	            // and the other also starts StartActivity.
	            if(mVideoPlayer.mCurSurfaceView != null && !mVideoPlayer.mCurSurfaceView.isComeFromSelf()) {
	                mVideoPlayer.mBuilder.setPositiveButton(mVideoPlayer.getString(R.string.player_exit), new DialogInterface.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        if(mVideoPlayer.mDialog != null) {
	                            mVideoPlayer.mDialog.dismiss();
	                        }
	                        mVideoPlayer.mDialog = null;
	                        // 退出播放video，不回到StartView页面
	                        mVideoPlayer.finish();
	                    }
	                });
	                
	                mVideoPlayer.mBuilder.setNegativeButton(mVideoPlayer.getString(R.string.player_sure_enter), new DialogInterface.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                            // The condition is checked again at click time. If the view is
	                            // gone or the source now comes from the app, the click only
	                            // dismisses the dialog and hides the loading view, and the player
	                            // stays open.
	                            if(mVideoPlayer.mCurSurfaceView != null && !mVideoPlayer.mCurSurfaceView.isComeFromSelf()) {
	                                if(mVideoPlayer.mDialog != null) {
	                                    mVideoPlayer.mDialog.dismiss();
	                                }
	                                mVideoPlayer.mDialog = null;
	                                // 退出播放video，回到StartView页面
	                                Intent intent = new Intent();
	                                // TrackRecord.BootType.NATIVE_PLAYER is passed as the intent
	                                // flags, not as an extra.
	                                intent.setFlags(TrackRecord.BootType.NATIVE_PLAYER);
	                                intent.setClass(mVideoPlayer, StartActivity.class);
	                                mVideoPlayer.startActivity(intent);
	                                mVideoPlayer.finish();
	                            }else {
	                                if(mVideoPlayer.mDialog != null) {
	                                    mVideoPlayer.mDialog.dismiss();
	                                }
	                                mVideoPlayer.mDialog = null;
	                                mVideoPlayer.hidePlayLoadingView();
	                                return;
	                             }
	                        }
	                });
	            } else {
	                // The app's own content gets a single button that dismisses the dialog and
	                // finishes the activity.
	                setErrorInfo(mVideoPlayer.mErrorType);
	                mVideoPlayer.mBuilder.setPositiveButton(mVideoPlayer.getString(R.string.player_sure), new DialogInterface.OnClickListener() {
	                        
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            if(mVideoPlayer.mDialog != null) {
	                                mVideoPlayer.mDialog.dismiss();
	                            }
	                            mVideoPlayer.mDialog = null;
	                            // 退出播放video，不回到StartView页面
	                            mVideoPlayer.finish();
	                        }
	                    });
	            }
	        }
	        // The dialog is created and stored on the activity so that the button handlers and
	        // hideBufferOverTimeDialog can dismiss it later.
	        mVideoPlayer.mDialog = mVideoPlayer.mBuilder.create();
	        mVideoPlayer.mDialog.setCanceledOnTouchOutside(false);
	        if(!mVideoPlayer.mDialog.isShowing()) {
	            try {
	                // If show throws, both builder and dialog are cleared, and the next call
	                // starts from a fresh getBuilderInstance().
	                mVideoPlayer.mDialog.show();
	            } catch(Exception e) {
	                mVideoPlayer.mBuilder = null;
	                mVideoPlayer.mDialog = null;
	                e.printStackTrace();
	            }
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Asks the user to retry or exit. The message depends on isNetAvailable.
	 */
	protected void retryDialog() {
	    if(mVideoPlayer == null) {
	        return;
	    }
	    mVideoPlayer.mBuilder = mVideoPlayer.getBuilderInstance();
	    if (mVideoPlayer.mBuilder != null) {
	    
	        mVideoPlayer.mBuilder.setTitle(R.string.tip);
	        if(!mVideoPlayer.isNetAvailable){ // 没有网络连接
	            mVideoPlayer.mBuilder.setMessage(R.string.playretry_net_error);
	        }else{
	            mVideoPlayer.mBuilder.setMessage(R.string.playretry);
	        }
	        // 弹出框显示时屏蔽遥控器按键
	        mVideoPlayer.mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true; // 把点击事件消费掉
                }
            });
	        mVideoPlayer.mBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Resetting repalyNum and isReplayed gives onError a new budget of three
	            	// silent restarts and one more restart-then-ask before errors go quiet.
	            	mVideoPlayer.repalyNum = 0;
	                mVideoPlayer.isReplayed = false;
	                if (mVideoPlayer.mCurSurfaceView != null) {
	                	mVideoPlayer.mCurSurfaceView.replay(mVideoPlayer.mCurrentPosition);
	                }
	            }
	        });
	        mVideoPlayer.mBuilder.setNegativeButton(R.string.player_exit, new DialogInterface.OnClickListener() {
	                
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // 点击退出播放
	                Utils.isPlayerCrashSystem = false;
	                // The exit button clears the crash flag before finishing, just as onError does
	                // on entry.
	                mVideoPlayer.finish();
	            }
	        });
	        mVideoPlayer.mDialog = mVideoPlayer.mBuilder.create();
            mVideoPlayer.mDialog.setCanceledOnTouchOutside(false);
	        if(!mVideoPlayer.mDialog.isShowing()) {
	            try {
	                mVideoPlayer.mDialog.show();
	                
	            } catch(Exception e) {
	                mVideoPlayer.mBuilder = null;
	                mVideoPlayer.mDialog = null;
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	/**
	 * Also sets the builder message through setErrorInfoText. The switch then overwrites
	 * firstBufferOk, so later checks for PLAY_REPORT_PLAY_SUCCESS in onError see the error code
	 * instead.
	 */
	protected void setErrorInfo(int what) { // 也有播放时的报错
	    if(mVideoPlayer == null) {
	        return;
	    }
        setErrorInfoText();
        switch (what) {
            // Info codes are mapped here as well as error codes, because the same method is used
            // for errors raised during playback.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_ERROR_UNKNOWN;
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_ERROR_SERVER_DIED;
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_INFO_VIDEO_TRACK_LAGGING;
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_INFO_BAD_INTERLEAVING;
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_INFO_NOT_SEEKABLE;
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_INFO_METADATA_UPDATE;
                break;
            default:
                // Any code not listed, including vendor-specific ones, is reported as
                // PLAY_REPORT_MEDIA_INFO_UNKNOWN.
                mVideoPlayer.firstBufferOk = PlayerConstant.PLAY_REPORT_MEDIA_INFO_UNKNOWN;
                break;
        }
    }
	
	 //显示错误的原因-根据具体的情况显示相应的错误原因
    protected void setErrorInfoText() {
        // Does not check mVideoPlayer for null and relies on its caller having done so, as
        // setErrorInfo does.
        if(mVideoPlayer.mBuilder != null){
            if(!mVideoPlayer.isNetAvailable){//没有网络连接
                mVideoPlayer.mBuilder.setMessage(R.string.net_outage_tip);
            }else {
                mVideoPlayer.mBuilder.setMessage(R.string.player_error_default_text);
            }
        }
    }

}
