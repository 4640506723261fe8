/*
 * Provides a video playback control overlay with a top bar for the back button and title, and a
 * bottom bar for play/pause, previous/next, playlist, volume and a position seek bar. It is either
 * inflated from layout XML and shown by toggling its own visibility, or built in code, placed in a
 * PopupWindow and shown below an anchor after setAnchorView. Playback goes through the
 * MediaPlayerControl passed to setMediaPlayer, while episode switching, the playlist and buffering
 * views go through PlayLogicControl. A Handler refreshes the progress display about once a second
 * while shown, and a delayed FADE_OUT message hides the controller. The volume level is kept in a
 * static currentVolume shared by all instances and written to the music stream by
 * updateCurrentVolumeDisplay.
 */
package com.obrilor.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.video.R;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.MediaShowUtil;
import com.obrilor.video.util.StringUtils;
import com.obrilor.video.util.Utils;
import com.obrilor.video.videoplayer.PlayerConstant;
import com.obrilor.video.videoplayer.PlayerDecoderManager;
import com.obrilor.video.videoplayer.PlayerReportInfo;
import com.obrilor.video.videoplayer.VideoPlayerActivity;

/**
 * A RelativeLayout so that the XML form holds the layout's children directly; in the code-built
 * form the layout is inflated into this view, and this view becomes the popup content.
 */
public class MediaController extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "MediaController";
	private Context mContext;
	private PopupWindow mWindow;
	private int mAnimStyle;
	private View mRoot;
	private SeekBar mSeekBarvolume;
	private ProgressBar mSeekBarPlay;
	private ImageButton mPauseButton;
	private ImageButton mPlayListButton;
	private ImageButton mVolumeButton;
	private ImageButton mPreButton;
	private ImageButton mNextButton;
	private Button mBackButton;
	private TextView mFileName;
	private TextView mEndTime, mCurrentTime;
	private VideoPlayerActivity mVideoPlayer;
	private RelativeLayout mMediacontrollerTop, mMediacontrollerBottom;
	/**
	 * Set by the first BACK press so that later presses do nothing; this class does not clear it.
	 */
	private boolean isBack = false;
	
	/**
	 * Last duration in ms read by setProgress and shown in mEndTime.
	 */
	private int mDuration;
	private boolean mShowing;
	/**
	 * True while the user drags the play bar; setProgress then skips its updates and the refresh
	 * loop does not repost.
	 */
	private boolean mDragging;
	/**
	 * Auto-hide delay in ms used by most show calls.
	 */
	private static final int sDefaultTimeout = 6000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int ON_STOP_TRACKING_TOUCH = 3;
	/**
	 * True when built by the AttributeSet constructor; show and hide then toggle visibility
	 * instead of using the PopupWindow.
	 */
	private boolean mFromXml = false;
	/**
	 * Mute flag: when true the stream is set to VOLUME_MIN, but currentVolume keeps the level to
	 * restore.
	 */
	private boolean isSilent = false;
	private OutlineTextView mInfoView;
	private MediaPlayerControl mPlayer;
	private PlayLogicControl mLogicControl;
	private AudioManager mAudioManager;

    // When true, the music stream is muted while the SeekBar is dragged
    // and the drag position is recorded.
    private boolean mInstantSeeking = true;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	/**
	 * Positions in ms captured around a drag: spos is the playback position and dpos the buffered
	 * end at drag start, and bpos is the target at release; read through getSpos, getDpos and
	 * getBpos.
	 */
	private int dpos = 0,spos = 0,bpos = 0;

	/**
	 * Screen size normalised to landscape by getScreenSize, so the width is the longer side.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Not final: initAudioVolume replaces it with the music stream maximum, so setVolume clamps to
	 * the device's range.
	 */
	private static int VOLUME_MAX = 15;
	private static final int VOLUME_MIN = 0;
	/**
	 * Marks currentVolume as not yet read from the stream.
	 */
	private static final int VOLUME_UNINIT = -1;
	/**
	 * Set by keepVolumeConsistent when the stream level differs from currentVolume; once set,
	 * SHOW_PROGRESS is reposted with zero delay instead of at the next whole second.
	 */
	private boolean volumeInconsistentNoticed = false;
	/**
	 * Static, so the level outlives a single controller; initAudioVolume keeps a stored level when
	 * it finds the stream muted.
	 */
	private static int currentVolume = VOLUME_UNINIT;

	private String mTitle;
	private View mAnchor;
	/**
	 * Code-built form: mFromXml is still false here, so it reads the audio state, creates the
	 * PopupWindow and reads the screen size; the child views are created later by setAnchorView.
	 */
	public MediaController(Context context) {
		super(context);
		if (!mFromXml){
			if (initController(context)){
				initFloatingWindow();
				getScreenSize();
			}
		}
	}

	/**
	 * XML form: the controller is its own root, and its children are wired in onFinishInflate once
	 * inflation ends. No PopupWindow is created, so show and hide use visibility.
	 */
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;

		mFromXml = true;
		initController(context);
		getScreenSize();
	}

	/**
	 * Stores the context and reads the audio state; it returns true in every case.
	 */
	private boolean initController(Context context) {
		mContext = context;
		initAudioVolume();
		return true;
	}

	/**
	 * Works only when the context is an Activity; otherwise both sizes stay 0. A 720x1280 portrait
	 * display gives width 1280 and height 720.
	 */
	private void getScreenSize() {
		if (mContext != null) {
			LogUtil.i(TAG, "------getScreenSize()---");
			if(mContext instanceof Activity)
            {
				Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
				int h = display.getHeight();
				int w = display.getWidth();
				if(h>w){
					mScreenHeight = w;
					mScreenWidth = h;
				}else if(h<w){
					mScreenHeight = h;
					mScreenWidth = w;
				}else if(h==w){
					mScreenHeight = h;
					mScreenWidth = w;
				}	
            }
		}
	}

	/**
	 * Must be set before show, a key press or a click reaches togglePauseState, updatePausePlay or
	 * disableUnsupportedButtons, because those call mPlayer without a null check.
	 */
	public void setMediaPlayer(MediaPlayerControl mMediaPlayerControl) {
		mPlayer = mMediaPlayerControl;
	}
	
	public void setLogicMediaPlayer(PlayLogicControl mLogic) {
		mLogicControl = mLogic;
	}
	public void setReportMediaPlaye(PlayReportControl mReport) {
	}
	public void setInfoView(OutlineTextView mInfoView) {
		this.mInfoView = mInfoView;
	}
	
	/**
	 * Required before show has any effect, because show needs an anchor and hide returns without
	 * one. In the code-built form it clears the children, inflates the layout into this view and
	 * makes it full-width popup content; in either form it then looks up and wires the children.
	 */
	public void setAnchorView(View view) {
		mAnchor = view;
		if (!mFromXml){
			removeAllViews();
			mRoot = makeControllerView();
			mWindow.setContentView(mRoot);
			mWindow.setWidth(LayoutParams.FILL_PARENT);
			mWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		initControllerView(mRoot);
	}

	/**
	 * Inflates with this view as the attached parent, so the returned view is the controller
	 * itself; subclasses may override it to supply another layout.
	 */
	protected View makeControllerView() {
		return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_player_mediacontroller, this);
	}

	/**
	 * The popup is focusable, so key presses reach this view while it is shown, and it has no
	 * background drawable.
	 */
	private void initFloatingWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mAnimStyle = android.R.style.Animation;
	}

	/**
	 * mRoot is only non-null here when the XML constructor set it, so this wires the children of
	 * the XML form.
	 */
	@Override
	public void onFinishInflate() {
		if (mRoot != null){
			initControllerView(mRoot);
		}
	}

	/**
	 * Looks up the layout's children and attaches the shared click and seek listeners. The back,
	 * previous, next, volume and playlist buttons and the volume bar are used without null checks,
	 * so the layout must contain them. The play bar gets the range 0..1000, so its progress is the
	 * position in thousandths of the duration.
	 */
	private void initControllerView(View v) {
		mMediacontrollerTop = (RelativeLayout)v.findViewById(R.id.mediacontroller_top);
		mMediacontrollerBottom = (RelativeLayout)v.findViewById(R.id.mediacontroller_bottom);
		mBackButton = (Button) v.findViewById(R.id.mediacontroller_back_button);
		mBackButton.setOnClickListener(mClickListener);
		mFileName = (TextView) v.findViewById(R.id.mediacontroller_media_title);
		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
		mPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null){
			// The pause button takes focus, so key navigation starts there.
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mClickListener);
		}

		mPreButton = (ImageButton) v.findViewById(R.id.mediacontroller_mPreVideo_button);
		mPreButton.setOnClickListener(mClickListener);

		mNextButton = (ImageButton) v.findViewById(R.id.mediacontroller_mNextVideo_button);
		mNextButton.setOnClickListener(mClickListener);

		mVolumeButton = (ImageButton) v.findViewById(R.id.mediacontroller_mVolume_button);
		mVolumeButton.setOnClickListener(mClickListener);

		mPlayListButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_list_button);
		mPlayListButton.setOnClickListener(mClickListener);

		mSeekBarvolume = (SeekBar) v.findViewById(R.id.mediacontroller_mSeekBar_volume);
		mSeekBarPlay = (ProgressBar) v.findViewById(R.id.mediacontroller_seekbar_play);
		if (mSeekBarPlay != null) {
			if (mSeekBarPlay instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mSeekBarPlay;
				seeker.setOnSeekBarChangeListener(mSeekPlayListener);
			}
			mSeekBarPlay.setMax(1000);
		}
		mSeekBarvolume.setOnSeekBarChangeListener(mSeekVolumeListener);
		    
		// In both width branches the volume bar's max is the music stream maximum, so its progress
		// equals a stream volume level.
		int width = Utils.getWidthPixels(mContext);
        if (width <= 480) {
            mSeekBarvolume.setThumbOffset(5);

            mSeekBarvolume.setMax(mAudioManager
    		        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    		mSeekBarvolume.setProgress(currentVolume);
		    
        } else {
            mSeekBarvolume.setThumbOffset(5);
            mSeekBarvolume.setMax(mAudioManager
    		        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    		mSeekBarvolume.setProgress(currentVolume);
        }
    		
		mEndTime = (TextView) v.findViewById(R.id.mediacontroller_mDuration);
		mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_mCurrentTime);
	}

	/**
	 * Drag target in ms. A value of -1 means the current touch has not moved the thumb, and
	 * onStopTrackingTouch then skips both the buffer check and the seek.
	 */
	private int dragBufferbpos = -1;
	private boolean mStartTrackingTouch = true;
	/**
	 * Seeking is deferred: dragging only updates the time text, and one seekTo is made on release.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekPlayListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;	//work for seekbar only
			mStartTrackingTouch = true;
			// A touch that never moves the thumb leaves no drag target, so no seek follows.
			dragBufferbpos = -1;
			//让播放缓慢提示view 隐藏
        	PlayerConstant.isPlayStuck = false;
    		//让拖动缓慢提示view 显示
            PlayerConstant.isDragStuck = true;
			// A one-hour timeout keeps the controller up during the drag, and release restores the
			// default. show posts SHOW_PROGRESS, so it is removed at once to stop the refresh from
			// overwriting the dragged time.
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mInstantSeeking)
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			//infoView contains drag position info
			if (mInfoView != null){
				mInfoView.setText("");
				mInfoView.setVisibility(View.VISIBLE);
			}
			if (mPlayer != null) {
				try {
					// spos and dpos are overwritten only by positive readings, so a zero reading
					// keeps the previous capture.
					if (mPlayer.getCurrentPosition() > 0){
	    				spos = mPlayer.getCurrentPosition();
	    			}
	    			LogUtil.i(TAG, "*****spos==: "+spos);
	    			
	    			// Buffered end in ms: 25 percent of 3600000 gives 900000.
	    			int dposition = (mPlayer.getBufferPercentage() * mPlayer.getDuration())/100;
	    			if (dposition > 0){
	    				dpos = dposition;
	    			}
	    			LogUtil.i(TAG, "*****dpos==: "+dpos);
				} catch (Exception e) {
					// Player errors are logged and ignored so the drag still proceeds.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Updates not made by the user are ignored here.
			if (!fromuser) return;
			mDragging = true;
			long dur = mPlayer.getDuration();
			// Converts thousandths to ms in long arithmetic: progress 250 of a 600000 ms duration
			// gives 150000.
			int positionInMs = (int) (dur * progress / 1000);
			String timeDraged = StringUtils.generateTime(positionInMs);
			dragBufferbpos = positionInMs;
			if (mInfoView != null) {
				mInfoView.setText(timeDraged);
			}
			if (mCurrentTime != null) {
				mCurrentTime.setText(timeDraged);
			}
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// bpos is updated only when instant seeking is on and the thumb was moved to a
			// positive position.
			if (mInstantSeeking && dragBufferbpos > 0){
				if (dragBufferbpos > 0){
					bpos = dragBufferbpos;
				}
				LogUtil.i(TAG, "*****bpos==: "+bpos);
			}
			
			// For network sources on the system decoder, the buffering view appears when the
			// target lies past the buffered end or more than 10 s before it. With 240000 buffered,
			// targets 250000 and 200000 show it, and 235000 does not.
			if (mLogicControl != null && mPlayer != null && dragBufferbpos >= 0
					&& mLogicControl.isNetURI()
					&& PlayerDecoderManager.isNeedSysDecoder()) {//为了拖動的時候能彈出缓慢的view
				// The buffered end in milliseconds, like the drag target, e.g. 40% of 600000 ->
				// 240000. The buffer view is only requested while playing.
				int bufferPosition = (int) ((long) mPlayer.getDuration() * mPlayer.getBufferPercentage() / 100);
				if (dragBufferbpos > bufferPosition){
					if (mPlayer != null && mPlayer.isPlaying()) {
						mLogicControl.showPlayBufferViewr();
	    			}
				}else if ((bufferPosition-dragBufferbpos) > 10000){
					if (mPlayer != null && mPlayer.isPlaying()) {
						mLogicControl.showPlayBufferViewr();
	    			}
				}
			}
			
			//让播放缓慢提示view 隐藏
        	PlayerConstant.isPlayStuck = false;
    		//让拖动缓慢提示view 显示
            PlayerConstant.isDragStuck = true;
			if(mLogicControl != null) {
				mLogicControl.setCanPlayNextToas(true);
			}
			//infoView contains drag position info
			if (mInfoView != null){
				mInfoView.setText("");
				mInfoView.setVisibility(View.GONE);
			}
			// Restores the normal auto-hide delay, then removes the SHOW_PROGRESS that show just
			// posted; the periodic refresh does not resume until show is called again.
			show(sDefaultTimeout);
			mHandler.removeMessages(SHOW_PROGRESS);
			// Unmutes in every case, undoing the mute set at drag start.
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			mStartTrackingTouch = false;
			// One seek for the whole drag, skipped when the thumb never moved.
			if (mPlayer != null && dragBufferbpos >= 0) {
				mPlayer.seekTo(dragBufferbpos);
			}
		}
	};
	
	/**
	 * Each user step on the volume bar sets the volume at once, and touching the bar restarts the
	 * auto-hide timer.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			show(sDefaultTimeout);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) return;
			// The progress is a stream level, because the bar's max is the stream maximum.
			setVolume(progress);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			show(sDefaultTimeout);
		}
	};

	public int getDpos(){
		return dpos;
	}
	
	public int getBpos(){
		return bpos;
	}
	
	public int getSpos(){
		return spos;
	}

	/**
	 * Only disables the button; enabling it again goes through setEnabled.
	 */
	private void disableUnsupportedButtons() {
		try {
			if (mPauseButton != null && !mPlayer.canPause()) {
				mPauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			//We were given an old version of the interface, that doesn't have
			//the canPause/canSeekXYZ methods. This is OK, it just means we
			//assume the media can be paused and seeked, and so we don't disable
			//the buttons. 
		}
	}

	/**
	 * Bound to the looper of the thread that builds the controller. FADE_OUT hides the controller,
	 * and SHOW_PROGRESS refreshes the display and reposts itself while it is shown and not being
	 * dragged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				if (!mDragging && mShowing) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next refresh with the next whole second of playback: at position
					// 12300 the delay is 700 ms.
					sendMessageDelayed(msg, volumeInconsistentNoticed ? 0 : 1000 - (pos % 1000));
				}
				break;
			case ON_STOP_TRACKING_TOUCH:
				if (mPlayer != null){
					mPlayer.seekTo(dragBufferbpos);
				}
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event == null) return false;
		int keyCode = event.getKeyCode();
		// A press acts on ACTION_DOWN only (its ACTION_UP is consumed). Repeat count 0 makes a held
		// key toggle only once.
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE){
			if (!down || event.getRepeatCount() != 0) return true;
			togglePauseState();
			show(sDefaultTimeout);
			if (mPauseButton != null) mPauseButton.requestFocus();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP){
			// Stop only pauses, and only while playing.
			if (mPlayer.isOnPlay()) {
				mPlayer.pause();
				updatePausePlay();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU){
			hide();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK){
			// On its first press, back reports a user quit and finishes the activity; isBack stops
			// repeated presses from doing it again.
			if (event.getRepeatCount() == 0){
				if (!isBack){
					isBack = true;
					if (mContext != null && mContext instanceof VideoPlayerActivity) { 
						mVideoPlayer = (VideoPlayerActivity)mContext;
						mVideoPlayer.readyForQuit(PlayerReportInfo.PlayerQuitReason.QUIT_BY_USER);
						mVideoPlayer.finish();
					}
				}
			}
			return true;
		} else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			LogUtil.i(TAG, "dispatchKeyEvent->  KeyEvent.KEYCODE_VOLUME_UP");
			// Volume keys go through setVolume so the bar and icon follow the level; both down and
			// up events are consumed.
			if (down) volumeUp();
			return true;
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			LogUtil.i(TAG, "dispatchKeyEvent->  KeyEvent.KEYCODE_VOLUME_DOWN");
			if (down) volumeDown();
			return true;
		}
		show(sDefaultTimeout);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Dispatches on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.mediacontroller_back_button:
				if (mContext != null && mContext instanceof VideoPlayerActivity) { 
					VideoPlayerActivity activity = (VideoPlayerActivity)mContext;
					activity.readyForQuit(PlayerReportInfo.PlayerQuitReason.QUIT_BY_USER);
					activity.finish();
				}
				break;
			case R.id.mediacontroller_play_pause:
				togglePauseState();
				show(sDefaultTimeout);
				break;
			// Previous and next record an episode-switch quit reason and report the play duration
			// before saving state and switching.
			case R.id.mediacontroller_mPreVideo_button:
				if (mContext != null && mContext instanceof VideoPlayerActivity) { 
					VideoPlayerActivity activity = (VideoPlayerActivity)mContext;
					activity.readyForQuit(PlayerReportInfo.PlayerQuitReason.EPISODES_SWITCH);
					activity.reportPlayDuration();
				}
				if (mLogicControl != null) {
					mLogicControl.saveInstanceState();
					mLogicControl.playPrevious();
				}
			
				break;
			case R.id.mediacontroller_mNextVideo_button:
				if (mContext != null && mContext instanceof VideoPlayerActivity) { 
					VideoPlayerActivity activity = (VideoPlayerActivity)mContext;
					activity.readyForQuit(PlayerReportInfo.PlayerQuitReason.EPISODES_SWITCH);
					activity.reportPlayDuration();
				}
				if (mLogicControl != null) {
					mLogicControl.saveInstanceState();
					mLogicControl.playNext();
				}
				
				break;
			// Toggles mute without changing currentVolume, so unmuting restores the earlier level.
			case R.id.mediacontroller_mVolume_button:
				if (mAudioManager != null){
					isSilent = !isSilent;
					updateCurrentVolumeDisplay();
				}
				break;
			case R.id.mediacontroller_play_list_button:
				if (LogUtil.isDEBUG()){
				}
				if (mLogicControl != null) {
					mLogicControl.openPlayList();
				}
				
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing without an anchor or when not shown. It stops the refresh and then hides by
	 * visibility in the XML form, or dismisses the popup and passes the root to
	 * MediaShowUtil.unbindDrawables. A pending FADE_OUT stays queued, but it finds the controller
	 * already hidden.
	 */
	public void hide() {
		LogUtil.e(TAG, "MediaController----->>>hide()");
		if (mAnchor == null)
			return;

		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mFromXml) {
					setVisibility(View.GONE);
				} else {
					mWindow.dismiss();
					MediaShowUtil.unbindDrawables(mRoot);
				}
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, "MediaController already removed");
			}
			mShowing = false;
			if (null != mHiddenListener)
			    mHiddenListener.onHidden();
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Returns the current position in ms, or 0 with no player or during a drag; the handler uses
	 * it to time the next refresh. It also updates the bars, the time labels and the volume sync.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mSeekBarPlay != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				// For example, 90000 of 600000 ms gives 150.
				mSeekBarPlay.setProgress((int) pos);
			}
			int percent = mPlayer.getBufferPercentage();
			if (mLogicControl != null && mLogicControl.isNetURI() && mLogicControl.isPrepared()) {
				// Buffer percent scaled to the 0..1000 range, so 40 percent gives 400; it is shown
				// only for prepared network sources.
				mSeekBarPlay.setSecondaryProgress(percent * 10);
			}else {
				mSeekBarPlay.setSecondaryProgress(0);
			}
		}

        keepVolumeConsistent();

		mDuration = duration;

		if (mEndTime != null){
			mEndTime.setText(StringUtils.generateTime(mDuration));
		}
		if (mCurrentTime != null){
			mCurrentTime.setText(StringUtils.generateTime(position));
		}
		return position;
	}

	/**
	 * Picks up a stream level that differs from currentVolume unless muted; setVolume then writes
	 * the clamped value back and updates the bar and icon.
	 */
	private void keepVolumeConsistent() {
        if (mAudioManager != null) {
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!isSilent && streamVolume != currentVolume) {
                volumeInconsistentNoticed = true;
                setVolume(streamVolume);
            }
        }
    }

	/**
	 * A tap while shown hides the controller if it falls between the top and bottom bars and
	 * restarts the timer if it falls on a bar; a tap while hidden shows it. Raw screen Y is
	 * compared with the bar heights and the landscape screen height: with height 720 and bars of
	 * 80 and 120, Y 300 hides and Y 650 keeps it. If either bar is missing, a tap while shown does
	 * nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mShowing) {
				if (mMediacontrollerTop != null && mMediacontrollerBottom != null) {
					int mTopHight = mMediacontrollerTop.getHeight();
					int mBottomHight = mMediacontrollerBottom.getHeight();
					float mBottomY = (mScreenHeight - event.getRawY());
					if((event.getRawY() > mTopHight) && (mBottomY > mBottomHight) ) {
						hide();
					}else {
						show(sDefaultTimeout);
					}

				}
			} else {
				show(sDefaultTimeout);
			}
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		LogUtil.e(TAG, "MediaController----->>>onTrackballEvent()");
		return false;
	}

	/**
	 * Reads the stream maximum into VOLUME_MAX and the current level. If the stream is muted and a
	 * level was already stored, that level is kept so unmuting can restore it; otherwise
	 * currentVolume takes the stream level.
	 */
	private void initAudioVolume() {
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		VOLUME_MAX = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        isSilent = streamVolume == VOLUME_MIN;
        if (isSilent && currentVolume != VOLUME_UNINIT) {
            ;
        }else{
            currentVolume = streamVolume;
		}
        LogUtil.i(TAG, "streamVolume = "+streamVolume);
	}

	/**
	 * Clamps the level to VOLUME_MIN..VOLUME_MAX and treats 0 as mute, then updates the stream and
	 * UI. With max 15, volumeUp at 15 stays at 15; volumeDown at level 7 after a button mute
	 * unmutes at 6.
	 */
	private void setVolume(int volume) {
		currentVolume = volume > VOLUME_MAX ? VOLUME_MAX : volume;
        currentVolume = currentVolume < VOLUME_MIN ? VOLUME_MIN : currentVolume;
        isSilent = currentVolume == VOLUME_MIN;
        updateCurrentVolumeDisplay();
	}

	/** 音量減
	 */
	public void volumeDown() {
		setVolume(currentVolume - 1);
	}

	/** 音量增
	 */
	public void volumeUp() {
		setVolume(currentVolume + 1);
	}
	
	/**
	 * Writes the effective level (0 when muted) to the bar and to the music stream with flags 0,
	 * so no system volume UI is requested, and then swaps the icon.
	 */
	private void updateCurrentVolumeDisplay() {
		if (mAudioManager != null) {
			int volume = isSilent ? VOLUME_MIN : currentVolume;
			if (mSeekBarvolume != null) {
				mSeekBarvolume.setProgress(volume);
			}
		
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			int icon = isSilent ? R.drawable.mediacontroller_volume_button_mute
					: R.drawable.mediacontroller_volume_button_normal;
			if (mVolumeButton != null && mContext!= null) {
				mVolumeButton.setBackgroundDrawable(mContext.getResources().getDrawable(icon));	   
		   }
		}
	}

	/**
	 * Uses isOnPlay to choose between pause and start, then refreshes the button icon.
	 */
	private void togglePauseState() {//與播放鍵有關的
		if (mPlayer.isOnPlay()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	/**
	 * Shows the pause icon while isOnPlay is true and the play icon otherwise; it does nothing
	 * before the view is built.
	 */
	public void updatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;

		if (mPlayer.isOnPlay()) {
			mPauseButton.setBackgroundResource(R.drawable.mediacontroller_pause_button_style);
		} else {
			mPauseButton.setBackgroundResource(R.drawable.mediacontroller_play_button_style);
		}
	}

	/**
	 * Same as updatePausePlay, but decided by isPlaying.
	 */
	public void checkUpdatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;

		if (mPlayer.isPlaying()) {
			mPauseButton.setBackgroundResource(R.drawable.mediacontroller_pause_button_style);
		} else {
			mPauseButton.setBackgroundResource(R.drawable.mediacontroller_play_button_style);
		}
	}

	/**
	 * Applies the state to the pause button and the play bar, then calls disableUnsupportedButtons
	 * so a player that cannot pause keeps its button disabled even when enabling.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mSeekBarPlay != null) {
			mSeekBarPlay.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	/**
	 * This setter and the previous and playlist ones swap to a gray background when disabled, so
	 * the state is visible as well as applied.
	 */
	public void setEnabledNext(boolean enabled) {
		if (mNextButton != null) {
			mNextButton.setEnabled(enabled);
			if (enabled){
				mNextButton.setBackgroundResource(R.drawable.mediacontroller_next_button_style);
			}else{
				mNextButton.setBackgroundResource(R.drawable.mediacontroller_next_button_gray);
			}
		}
	}

	public void setEnabledPre(boolean enabled) {
		if (mPreButton != null) {
			mPreButton.setEnabled(enabled);
			if (enabled){
				mPreButton.setBackgroundResource(R.drawable.mediacontroller_pre_button_style);
			}else{
				mPreButton.setBackgroundResource(R.drawable.mediacontroller_pre_button_gray);
			}
		}
	}

	public void setEnabledPlayList(boolean enabled) {
		if (mPlayListButton != null) {
			mPlayListButton.setEnabled(enabled);
			if (enabled){
				mPlayListButton.setBackgroundResource(R.drawable.mediacontroller_play_list_sytle);
			}else{
				mPlayListButton.setBackgroundResource(R.drawable.mediacontroller_play_list_gray);
			}
		}
	}
	
	/**
	 * The title is stored so initControllerView can apply it if the title view does not exist yet.
	 */
	public void setFileName(String name) {
		mTitle = name;
		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Show the controller on screen. It goes away automatically after
	 * the given timeout in milliseconds; 0 keeps it shown.
	 */
	public void show(int timeout) {
		LogUtil.e(TAG, "MediaController----->>>show()");
		// Only an anchor attached to a window can be shown. Calls made while already shown skip
		// placement but still refresh the title, progress and timer.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			disableUnsupportedButtons();

			if (mFromXml) {
				setVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];

				mAnchor.getLocationOnScreen(location);
				Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());

				mWindow.setAnimationStyle(mAnimStyle);
				// Places the popup at the anchor's bottom-left screen corner.
				mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
			}

			mShowing = true;
			if (null != mShownListener)
	            mShownListener.onShown();
		}
		if (mLogicControl != null) {
            setFileName(mLogicControl.getCurrentVideoName());
		}
		// Posts an immediate refresh, which then reposts itself while shown.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		// A new timeout replaces any pending FADE_OUT; with 0, a pending one is left in place.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	/**
	 * When false, a drag neither mutes nor records bpos; the seek on release happens either way.
	 */
	public void setInstantSeeking(boolean seekWhenDragging) {
		mInstantSeeking = seekWhenDragging;
	}

	public void setAnimationStyle(int animationStyle) {
		mAnimStyle = animationStyle;
	}

	public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    /**
     * Playback calls made by the controller: positions and durations are in ms, and the buffer
     * percentage is 0..100.
     */
    public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		/**
		 * isOnPlay drives the pause toggle and the stop key; isPlaying gates the buffering view
		 * and checkUpdatePausePlay.
		 */
		boolean isOnPlay();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isPlaying();
	}

    /**
     * Playlist and buffering hooks; the controller calls only some of them.
     */
    public interface PlayLogicControl {
        boolean isPrepared();
        boolean canPlayPrevious();
        boolean canPlayNext();
        boolean canOpenPlayList();
        void playPrevious();
        void playNext();
        void setPlayData(Context mContext, Intent mIntent, VideoPlayerActivity videoPlayerActivity);
        void saveInstanceState();
        void openPlayList();
        void setCanPlayNextToas(boolean canPlayNextToas);
        String getCurrentVideoName();
        boolean isNetURI();
        void showPlayBufferViewr();
        void showPlayLoadingView();
        void hidePlayBuffeView();
        void hidePlayLoadingView();
    }

    public interface PlayReportControl {
        void playDragBufferReport(PlayerReportInfo playerReportInfo);
        void playFristBufferReport(PlayerReportInfo playerReportInfo);
        void playStuckReport(PlayerReportInfo playerReportInfo);
        void playTimeReport(PlayerReportInfo playerReportInfo);
        void playfailedReport(PlayerReportInfo playerReportInfo);
        PlayerReportInfo getPlayReportData();
    }

    public interface PlayHistoryControl {
        void insertHistory();
        void updataHistory();
    }

    /**
     * Called after each hide that actually hides; OnShownListener is called after each show that
     * actually shows.
     */
    public interface OnHiddenListener {
        public void onHidden();
    }

    public interface OnShownListener {
        public void onShown();
    }

}
