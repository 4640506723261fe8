/*
 * Shows video on a SurfaceView by picking what to play from the launching Intent, opening it with
 * either the platform MediaPlayer or FSMediaPlayer, and driving it through a small state machine.
 * Every player callback first updates this view's own state (current and target state, size,
 * buffer percent, last position, played time) and is then passed on to the listener the hosting
 * activity registered. The same state feeds the media controller buttons, the play-history rows
 * written through PlayHistoryDao, and the report strings sent through UploadReport. When a URL
 * fails, the errors it raises lead back here to try the next disaster-recovery URL.
 */
package com.obrilor.player.widget;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obrilor.player.core.FSMediaPlayer;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.DRdata;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.report.UploadReport;
import com.obrilor.video.report.UploadReportImpl;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.videoplayer.PlayListData;
import com.obrilor.video.videoplayer.PlayListDialog;
import com.obrilor.video.videoplayer.PlayerConstant;
import com.obrilor.video.videoplayer.PlayerDecoderManager;
import com.obrilor.video.videoplayer.PlayerHelper;
import com.obrilor.video.videoplayer.PlayerReportInfo;
import com.obrilor.video.videoplayer.PlayerUtils;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;
import com.obrilor.video.videoplayer.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * 播放器视图：layout video_player 里有两个（ViewFlipper 第 0 个系统解码、第 1 个Obrilor 解码）。
 * 每次打开地址时按 PlayerDecoderManager.isNeedSysDecoder() 创建 MediaPlayer 或 FSMediaPlayer（FSMediaPlayer
 * 继承 MediaPlayer，同一套监听器）。它从启动 Intent 选出播放内容（剧集、历史续播、本地下载、短视频容灾地址、外部 Uri），
 * 先记下自己的状态再把七个监听转给 VideoPlayerActivity，并负责播放记录、播放上报与容灾播放。
 */
public class FSVideoView extends SurfaceView implements MediaController.MediaPlayerControl,
		MediaController.PlayLogicControl, MediaController.PlayReportControl, MediaController.PlayHistoryControl {
	private static final String TAG = "FSVideoView";

	/**
	 * Internal playback states. mCurrentState is what the player has actually reached;
	 * mTargetState is what the user last asked for, which can run ahead of it while preparing.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	// NetWorkTask 的上报与容灾请求编号
	private static final int TAG_FIRST_BUFFER_REPORT = 33;
	private static final int TAG_PLAY_TIME_REPORT = 34;
	private static final int TAG_STUCK_REPORT = 35;
	private static final int TAG_DRAG_BUFFER_REPORT = 36;
	private static final int TAG_FAILED_REPORT = 37;
	private static final int TAG_DR_DATA = 42;

	/**
	 * Bound to the main looper so errors raised synchronously in openVideo are delivered later on
	 * the UI thread, in the same way the player's own asynchronous errors arrive.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoPlayerActivity mVideoPlayer;
	private MediaController mMediaController;
	private UploadReport mUploadReport;
	private final PlayerHelper mPlayerHelper = new PlayerHelper();

	// 播放器及其状态
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/**
	 * Incremented by every release, so a posted error can tell whether the player it belonged to
	 * has since been replaced.
	 */
	private int mOpenCount = 0;
	/**
	 * Seek target saved while the player is not yet in a playback state; onPrepared applies it,
	 * and a direct seek clears it.
	 */
	private int mSeekWhenPrepared = 0;
	private int mCurrentBufferPercentage = 0;
	/**
	 * Last known position in ms, kept after release or error so history and reports still have a
	 * value.
	 */
	private int mLastPosition = 0;
	private int mDuration = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mLastErrorWhat = 0;
	/**
	 * Wall-clock start of the running play segment; 0 means no segment is being timed. Finished
	 * segments are added into mPlayedTime.
	 */
	private long mPlayStartTime = 0;
	private long mPlayedTime = 0;

	// 播放内容
	private Uri mUri;
	private String mVideoName;
	private boolean mComeFromSelf = true;
	private Media mMedia;
	private ArrayList<MediaItem> mItems;
	private MediaItem mCurrentItem;
	private int mPosition = 0;
	private String mLanguage;
	private PlayData mPlayData;
	private PlayHistoryInfo mHistoryInfo;
	/**
	 * Resume point from history, in ms; only exposed through getSeekToHistory, and this view never
	 * seeks to it itself.
	 */
	private int mSeekToHistory = 0;
	/**
	 * Set after the first successful history insert; until then updataHistory writes nothing.
	 */
	private boolean mHistoryInserted = false;
	private boolean mIsShortVideo = false;
	private DRdata mDRdata;
	/**
	 * Index into the flattened list of disaster-recovery URLs; it only advances past URLs that
	 * were actually handed out.
	 */
	private int mDRIndex = 0;
	// FSMediaPlayer 建不起来（本地库缺失）后，本视图之后的地址（容灾地址）改用系统 MediaPlayer
	private boolean mDecoderMissing = false;

	// 外部（BasePlayerActivity）注册的监听
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public FSVideoView(Context context) {
		super(context);
		init();
	}

	public FSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FSVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The callback attaches and detaches the display as the surface comes and goes, so a
		// player opened before the surface exists still gets a picture later.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 保持视频宽高比，多余部分由父布局居中留黑
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares the cross products instead of dividing, so no precision is lost. Example: a
			// 1920x1080 video in a 1080x1080 space gives 1920*1080 > 1080*1080, so the height
			// becomes 1080*1080/1920 = 607.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 点击画面显示/隐藏控制面板
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				showtMediaController();
			}
		}
		// Returning false leaves the event unconsumed, so the parent still sees the touch.
		return false;
	}

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// Reattaches a player that was opened, or kept alive, while there was no surface.
			setDisplay(holder);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// 播放器保留（后台返回后继续），只解除画面
			mSurfaceHolder = null;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			// Detaching is needed because the player must not keep rendering into a destroyed
			// surface.
			setDisplay(null);
		}
	};

	private void setDisplay(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			try {
				// Wrapped in a try because setDisplay can throw when the player is in a state that
				// rejects it; the failure is only logged.
				mMediaPlayer.setDisplay(holder);
			} catch (Exception e) {
				LogUtil.e(TAG, "setDisplay failed: " + e);
			}
		}
	}

	// ---------------------------------------------------------------- 选择播放内容

	/**
	 * 按启动 Intent 的附加数据选出播放内容并开始准备。依次为：download_key（本地/直接地址，配合
	 * play_history_info_key 续播）、entertainment_drdata（短视频的容灾地址列表）、media_key/play_history_info_key
	 * （剧集：isLanguage 的语言、position 的集数，同一集或从历史进入时续播）、Intent 的 data Uri（外部调用）。
	 */
	@Override
	public void setPlayData(Context mContext, Intent mIntent, VideoPlayerActivity videoPlayerActivity) {
		mVideoPlayer = videoPlayerActivity;
		// Clears everything the previous content left behind before the Intent is read, so fields
		// from an earlier episode or URL cannot leak into this one.
		clearPlayData();
		if (mVideoPlayer != null) {
			mVideoPlayer.setPrepared(false);
		}
		if (mIntent == null) {
			openUrl(null);
			return;
		}
		// Each extra is type-checked with instanceof below, so a missing or differently typed
		// value simply falls through to the next branch.
		Object download = mIntent.getSerializableExtra(StartVideoPlayerUtils.DOWNLOAD_KEY);
		Object history = mIntent.getSerializableExtra(StartVideoPlayerUtils.PLAY_HISTORY_KEY);
		Object drdata = mIntent.getSerializableExtra(StartVideoPlayerUtils.ENTERTAINMEN_DRDATA);
		Object media = mIntent.getSerializableExtra(StartVideoPlayerUtils.MEDIA_KEY);
		mHistoryInfo = history instanceof PlayHistoryInfo ? (PlayHistoryInfo) history : null;

		if (download instanceof PlayData) {
			// 本地下载（或直接地址）；播放记录为同一集时才带有续播位置
			mPlayData = (PlayData) download;
			mVideoName = mPlayData.getName();
			if (mHistoryInfo != null) {
				// Resume data is taken from history without comparing episodes, because a local
				// download identifies a single file.
				mSeekToHistory = mHistoryInfo.getPosition();
				mLanguage = mHistoryInfo.getLanguage();
				mPosition = mHistoryInfo.getMovie_position();
			}
			openUrl(mPlayData.getUrl());
		} else if (drdata instanceof DRdata) {
			// 短视频：播第一个地址，出错时由容灾依次换下一个
			mIsShortVideo = true;
			mDRdata = (DRdata) drdata;
			mDRIndex = 0;
			mVideoName = mIntent.getStringExtra(StartVideoPlayerUtils.VIDEONAME);
			if (mVideoName == null) {
				mVideoName = mDRdata.getVideoTitle();
			}
			// nextDRUrl returns the first non-empty URL and advances mDRIndex, so a later error
			// continues with the second one.
			openUrl(nextDRUrl());
		} else if (media instanceof Media || mHistoryInfo != null) {
			mMedia = media instanceof Media ? (Media) media : null;
			mPosition = mIntent.getIntExtra(StartVideoPlayerUtils.VIDEO_CURRENT_POSITION, 0);
			mLanguage = mIntent.getStringExtra(StartVideoPlayerUtils.VIDEO_LANGUAGE);
			if (mLanguage == null && mHistoryInfo != null) {
				mLanguage = mHistoryInfo.getLanguage();
			}
			if (mLanguage == null && mMedia != null && mMedia.getYuYanSort() != null && mMedia.getYuYanSort().length > 0) {
				mLanguage = mMedia.getYuYanSort()[0];
			}
			if (mLanguage == null) {
				mLanguage = "gylang";
			}
			if (mMedia != null) {
				// Episode list for the chosen language; if that language has no items, the list
				// falls back to getGylang.
				mItems = mMedia.getLangAgent(mLanguage).getMediaItems();
				if (mItems == null) {
					mItems = mMedia.getGylang();
				}
			}
			// Either key marks an entry from history or from the loading path, and either one is
			// enough to resume without the episode check.
			boolean fromHistory = mIntent.getStringExtra(StartVideoPlayerUtils.BY_PLAY_HISTORY_KEY) != null
					|| mIntent.getStringExtra(StartVideoPlayerUtils.PLAY_LOADING_KEY) != null;
			if (mHistoryInfo != null && (fromHistory || isHistoryEpisode())) {
				mSeekToHistory = mHistoryInfo.getPosition();
			}
			// Plays the selected episode when the index is inside the list; otherwise the history
			// record itself is played as the item. Example: 12 items with position 12 is out of
			// range, so mHistoryInfo is used.
			playItem(mItems != null && mPosition >= 0 && mPosition < mItems.size() ? mItems.get(mPosition) : mHistoryInfo, false);
		} else if (mIntent.getData() != null) {
			// 外部程序调用播放
			mComeFromSelf = false;
			String url = mIntent.getData().toString();
			mVideoName = PlayerUtils.getFileName(url);
			openUrl(url);
		} else {
			openUrl(null);
		}
	}

	/**
	 * 播放记录是否就是这一集（电影只有一集；其他类型比较集数与语言）
	 */
	private boolean isHistoryEpisode() {
		// Only called with mHistoryInfo non-null, because of the short-circuit at the call site.
		// Without a Media, or for a movie, any history record counts as this episode.
		if (mMedia == null || StartVideoPlayerUtils.VIDEO_TYPE_MOVIE.equals(mMedia.getMtype())) {
			return true;
		}
		return mHistoryInfo.getMovie_position() == mPosition
				&& (mHistoryInfo.getLanguage() == null || mHistoryInfo.getLanguage().equals(mLanguage));
	}

	private void clearPlayData() {
		mUri = null;
		mVideoName = null;
		mComeFromSelf = true;
		mMedia = null;
		mItems = null;
		mCurrentItem = null;
		mPosition = 0;
		mLanguage = null;
		mPlayData = null;
		mHistoryInfo = null;
		mSeekToHistory = 0;
		mIsShortVideo = false;
		mDRdata = null;
		mDRIndex = 0;
		mLastPosition = 0;
		mPlayedTime = 0;
		// mDecoderMissing is deliberately left as it is, so once FSMediaPlayer has failed, later
		// URLs on this view keep using the platform player.
		mPlayStartTime = 0;
	}

	/**
	 * 播放一集：有播放地址（playList 的 url 或 purl）就打开；只有 mpurl 时先取容灾播放数据，取到后由
	 * VideoPlayerActivity.bindData(42) 调 dRDataPlayer 播放
	 */
	private void playItem(MediaItem item, boolean showLoading) {
		mCurrentItem = item;
		if (item != null) {
			mVideoName = nameOf(item);
		}
		// Refreshes next, previous and playlist buttons and the title before loading starts, since
		// mCurrentItem has just changed.
		updateControllerButtons();
		if (showLoading && mVideoPlayer != null) {
			mVideoPlayer.showPlayLoadingView();
		}
		String url = item != null ? urlOf(item) : null;
		// An item with no direct URL but with an mpurl takes the asynchronous disaster-recovery
		// path; without an mpurl, openUrl(null) posts an error instead.
		if (url == null && canLongVideoDRdata() && mVideoPlayer != null) {
			mVideoPlayer.setRDErrorState(true);
			new NetWorkTask().execute(mVideoPlayer, TAG_DR_DATA, getMpurl(), getDRdata());
			return;
		}
		openUrl(url);
	}

	private String nameOf(MediaItem item) {
		String name = item.getMedianame();
		// Example: media name "Show" with task name "Ep 3" gives "Show Ep 3"; a task name equal to
		// the name is not repeated, and an empty name falls back to the task name alone.
		if (Utils.isEmpty(name) && mMedia != null) {
			name = mMedia.getName();
		}
		String task = item.getTaskname();
		if (!Utils.isEmpty(task) && !task.equals(name)) {
			name = Utils.isEmpty(name) ? task : name + " " + task;
		}
		return name;
	}

	private static String urlOf(MediaItem item) {
		// The first playList entry with a non-empty URL wins; purl is used only when none has one,
		// and the result is null when both are missing.
		ArrayList<PlayData> list = item.getPlayList();
		if (list != null) {
			for (PlayData data : list) {
				if (data != null && !Utils.isEmpty(data.getUrl())) {
					return data.getUrl();
				}
			}
		}
		return Utils.isEmpty(item.getPurl()) ? null : item.getPurl();
	}

	// ---------------------------------------------------------------- 打开与释放播放器

	private void openUrl(String url) {
		mUri = Utils.isEmpty(url) ? null : Uri.parse(url);
		// A new URL drops any pending seek so an old target is not applied to different media.
		mSeekWhenPrepared = 0;
		openVideo();
		// Reset after openVideo, because release inside it records the old player's position into
		// mLastPosition.
		mLastPosition = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 创建解码器并异步准备。解码器建不起来（FSMediaPlayer 的本地库缺失时是 UnsatisfiedLinkError）或地址打不开时，
	 * 错误经自己的 OnErrorListener 转到 VideoPlayerActivity 的出错处理（切换解码器、容灾或错误提示）；
	 * Obrilor 解码建不起来之后，容灾地址由系统解码播放。
	 */
	private void openVideo() {
		// Releasing first bumps mOpenCount, which voids errors still queued for the previous
		// player.
		release(false);
		if (mUri == null) {
			LogUtil.e(TAG, "no play uri");
			mCurrentState = STATE_ERROR;
			postError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		LogUtil.i(TAG, "openVideo " + mUri + " sysDecoder=" + PlayerDecoderManager.isNeedSysDecoder());
		try {
			// The platform player is used when the manager asks for it, or when FSMediaPlayer
			// already failed to construct on this view.
			mMediaPlayer = PlayerDecoderManager.isNeedSysDecoder() || mDecoderMissing ? new MediaPlayer()
					: new FSMediaPlayer(getContext());
		} catch (LinkageError e) {
			decoderUnavailable(e);
			return;
		} catch (RuntimeException e) {
			decoderUnavailable(e);
			return;
		}
		try {
			// All listeners are installed before setDataSource and prepareAsync, so no
			// asynchronous callback can reach the player without one.
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mCurrentBufferPercentage = 0;
			// Cleared so getDuration queries the new player instead of returning the previous
			// media's cached value.
			mDuration = 0;
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			if (mMediaController != null) {
				// The controller stays disabled until onPrepared, because seek and pause are not
				// valid while preparing.
				mMediaController.setEnabled(false);
				updateControllerButtons();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "unable to open " + mUri + ": " + e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Errors go through the same listener as the player's own, so the activity handles
			// decoder switching and recovery in one place.
			postError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void decoderUnavailable(Throwable e) {
		LogUtil.e(TAG, "decoder unavailable: " + e);
		mDecoderMissing = true;
		// Nothing was constructed, so there is no player to release; the error is reported with a
		// null MediaPlayer and MEDIA_ERROR_UNSUPPORTED as extra.
		mMediaPlayer = null;
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		postError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
	}

	/**
	 * 错误在主线程稍后送出，与播放器自己的异步错误一样；其间播放器被释放或又打开了别的地址时作废
	 */
	private void postError(final MediaPlayer mp, final int what, final int extra) {
		// Captured now and compared when the runnable runs. Example: count 5 at posting, and a
		// replay releases the player making it 6, so the stale error is dropped.
		final int openCount = mOpenCount;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (openCount == mOpenCount) {
					mErrorListener.onError(mp, what, extra);
				}
			}
		});
	}

	private void release(boolean clearTargetState) {
		mOpenCount++;
		if (mMediaPlayer != null) {
			// Position and played time are captured while the player is still in a playback state;
			// after the field is nulled, isInPlaybackState is false.
			getCurrentPosition();
			countPlayedTime();
			MediaPlayer player = mMediaPlayer;
			// The field is cleared before reset, so other calls stop using this player even if
			// reset or release throws.
			mMediaPlayer = null;
			try {
				player.reset();
				player.release();
			} catch (Exception e) {
				LogUtil.e(TAG, "release failed: " + e);
			}
		}
		mCurrentState = STATE_IDLE;
		// With false, a requested play or pause survives reopening, as openVideo does when
		// switching URLs.
		if (clearTargetState) {
			mTargetState = STATE_IDLE;
		}
	}

	public void playerRelease(boolean clearTargetState) {
		release(clearTargetState);
	}

	public void stop() {
		// stop is only called in playback states, because MediaPlayer throws IllegalStateException
		// from some other states.
		if (mMediaPlayer != null && isInPlaybackState()) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				LogUtil.e(TAG, "stop failed: " + e);
			}
		}
		release(true);
	}

	private boolean isInPlaybackState() {
		// True only after prepare has finished: from PREPARED, PLAYING, PAUSED or
		// PLAYBACK_COMPLETED, and only while a player exists.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	private void countPlayedTime() {
		if (mPlayStartTime > 0) {
			// Adds the running segment and then zeros the start, so a second call cannot count the
			// same span twice.
			mPlayedTime += System.currentTimeMillis() - mPlayStartTime;
			mPlayStartTime = 0;
		}
	}

	// ---------------------------------------------------------------- 自己的监听：先记状态，再转给外部

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (!isNetURI()) {
				// A file that is not a network URI never sends buffering updates, so it is marked
				// fully buffered.
				mCurrentBufferPercentage = 100;
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
				updateControllerButtons();
			}
			if (mSeekWhenPrepared != 0) {
				// The saved seek is applied before the external listener runs, so the activity
				// sees the player already at its target position.
				seekTo(mSeekWhenPrepared);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			// A size of 0 means no video track or an unknown size; setFixedSize is skipped for it,
			// but the size is still passed on.
			if (width > 0 && height > 0) {
				getHolder().setFixedSize(width, height);
				requestLayout();
			}
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Captures the final position and closes the timed segment before the state changes.
			getCurrentPosition();
			countPlayedTime();
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.e(TAG, "onError what=" + what + " extra=" + extra);
			countPlayedTime();
			mLastErrorWhat = what;
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			// Returning true without an external listener tells MediaPlayer the error was handled,
			// so it does not go on to call OnCompletionListener.
			return true;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				return mOnInfoListener.onInfo(mp, what, extra);
			}
			// false means the info was not handled, which matches the default of a player with no
			// listener.
			return false;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};

	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			// Refreshes mLastPosition so reports taken after a seek use the landed position.
			getCurrentPosition();
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	// ---------------------------------------------------------------- 控制面板

	public void setMediaController(MediaController controller) {
		// The old controller is hidden before it is replaced, so a detached controller does not
		// stay on screen.
		if (mMediaController != null && mMediaController != controller) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			mMediaController.setLogicMediaPlayer(this);
			mMediaController.setReportMediaPlaye(this);
			// The parent view is used as the anchor when there is one, so the controller is laid
			// over the whole player area.
			View anchor = getParent() instanceof View ? (View) getParent() : this;
			mMediaController.setAnchorView(anchor);
			mMediaController.setEnabled(isInPlaybackState());
			updateControllerButtons();
		}
	}

	private void updateControllerButtons() {
		if (mMediaController != null) {
			mMediaController.setEnabledNext(canPlayNext());
			mMediaController.setEnabledPre(canPlayPrevious());
			mMediaController.setEnabledPlayList(canOpenPlayList());
			mMediaController.setFileName(mVideoName);
		}
	}

	public void showtMediaController() {
		if (mMediaController != null && isInPlaybackState()) {
			updateControllerButtons();
			mMediaController.show();
		}
	}

	public void checkUpdatePausePlay() {
		if (mMediaController != null) {
			mMediaController.checkUpdatePausePlay();
		}
	}

	// ---------------------------------------------------------------- MediaPlayerControl

	@Override
	public void start() {
		// Before prepare finishes, only the target is recorded; the activity starts playback once
		// prepared, and isOnPlay already reports true.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			// Only starts timing when no segment is open, so repeated start calls do not restart
			// the count.
			if (mPlayStartTime == 0) {
				mPlayStartTime = System.currentTimeMillis();
			}
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
			// Closes the timed segment, so paused time is never counted in vtm.
			countPlayedTime();
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			// Cached once positive; a value of 0 or below, as some streams report before their
			// length is known, is asked for again.
			if (mDuration <= 0) {
				mDuration = mMediaPlayer.getDuration();
			}
			return mDuration;
		}
		return 0;
	}

	/**
	 * 播放器可用时取实时位置，否则返回最后记下的位置（释放或出错后仍可用于播放记录和上报）
	 */
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			mLastPosition = mMediaPlayer.getCurrentPosition();
		}
		return mLastPosition;
	}

	/**
	 * 边下边播的本地文件只能拖到已下载的比例之内
	 */
	@Override
	public void seekTo(int msec) {
		if (mPlayData != null && mPlayData.isLocalFiel() && mPlayData.getWatchablePercent() > 0
				&& mPlayData.getWatchablePercent() < 1 && getDuration() > 0) {
			// Example: a 600000 ms video with a watchable percent of 0.4 caps the seek at 240000
			// ms. Values of 0 or 1 or more leave the seek unchanged.
			msec = Math.min(msec, (int) (getDuration() * mPlayData.getWatchablePercent()));
		}
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			// Updated right away so the position reads the target before onSeekComplete arrives.
			mLastPosition = msec;
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * 想要的状态是播放（准备中按了播放也算），isPlaying 才是播放器实际状态
	 */
	@Override
	public boolean isOnPlay() {
		return mTargetState == STATE_PLAYING;
	}

	@Override
	public int getBufferPercentage() {
		// Returns 0 while no player exists, so the seek bar shows no buffered range after release.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	// ---------------------------------------------------------------- PlayLogicControl

	@Override
	public boolean isPrepared() {
		return isInPlaybackState();
	}

	@Override
	public boolean canPlayPrevious() {
		// Example: 10 items at position 9 allows previous but not next; at position 0 only next is
		// allowed.
		return mItems != null && mCurrentItem != null && mPosition > 0 && mPosition < mItems.size();
	}

	@Override
	public boolean canPlayNext() {
		return mItems != null && mCurrentItem != null && mPosition >= 0 && mPosition < mItems.size() - 1;
	}

	/**
	 * 剧集弹框只为电视剧、动漫（有语言列表）和综艺建立
	 */
	@Override
	public boolean canOpenPlayList() {
		if (mMedia == null || mItems == null || mItems.isEmpty()) {
			return false;
		}
		String type = mMedia.getMtype();
		return StartVideoPlayerUtils.VIDEO_TYPE_VARIETY.equals(type)
				|| ((StartVideoPlayerUtils.VIDEO_TYPE_TV.equals(type) || StartVideoPlayerUtils.VIDEO_TYPE_CARTOON.equals(type))
						&& mMedia.getYuYanSort() != null);
	}

	@Override
	public void playPrevious() {
		if (canPlayPrevious()) {
			// resetData stops and releases the current player and clears per-play state before the
			// index moves.
			resetData();
			mPosition--;
			playItem(mItems.get(mPosition), true);
		}
	}

	@Override
	public void playNext() {
		if (canPlayNext()) {
			resetData();
			mPosition++;
			playItem(mItems.get(mPosition), true);
		}
	}

	/**
	 * 播放剧集弹框选中的集（PlayListDialog 先经 PlayerHelper 交来序号与语言，再调 resetData）；换了语言时换成该语言的剧集
	 */
	public void playListItem() {
		int position = mPlayerHelper.getPosition();
		String language = mPlayerHelper.getLanguage();
		if (mMedia != null && language != null && !language.equals(mLanguage)) {
			mLanguage = language;
			// Switching language replaces the episode list, so the chosen position is checked
			// against the new list.
			mItems = mMedia.getLangAgent(language).getMediaItems();
		}
		// Positions outside the list are ignored and nothing is played.
		if (mItems != null && position >= 0 && position < mItems.size()) {
			mPosition = position;
			playItem(mItems.get(position), true);
		}
	}

	/**
	 * 换集前清掉上一集的播放器、续播点、容灾数据，以及 VideoPlayerActivity 中属于一次播放的状态
	 */
	public void resetData() {
		stop();
		mSeekToHistory = 0;
		mSeekWhenPrepared = 0;
		mLastPosition = 0;
		mDuration = 0;
		mCurrentBufferPercentage = 0;
		mLastErrorWhat = 0;
		mPlayedTime = 0;
		mPlayStartTime = 0;
		// Short videos keep their list and index, so recovery goes on with the next untried URL;
		// long videos fetch a new list per episode.
		if (!mIsShortVideo) {
			mDRdata = null;
			mDRIndex = 0;
		}
		// Resets the shared flag so the next episode can send its own first-buffer report.
		PlayerConstant.isFirstBufferReport = false;
		long now = System.currentTimeMillis();
		if (mVideoPlayer != null) {
			mVideoPlayer.setPrepared(false);
			mVideoPlayer.setStarted(false);
			mVideoPlayer.setCurrentPosition(0);
			mVideoPlayer.setSavedPosition(0);
			mVideoPlayer.setPercent(0);
			mVideoPlayer.setfirstBufferOk(PlayerConstant.PLAY_REPORT_DEFAULT);
			mVideoPlayer.setFirstStartTime(now);
			mVideoPlayer.setMediaInfoUnknownSwitchDecoder(false);
			mVideoPlayer.setRDErrorState(false);
			mVideoPlayer.setCanPlayNextToas(true);
		}
		// Report fields are restarted with the same timestamp as the activity's first start time,
		// so buffer times are measured from this switch.
		PlayerReportInfo info = getPlayReportData();
		if (info != null) {
			info.setPbre(PlayerReportInfo.PlayerQuitReason.UNDEFINED);
			info.setBpos(0);
			info.setFirstBufferStartTime(now);
		}
	}

	/**
	 * 重新打开当前地址，准备好后 VideoPlayerActivity.doPlay 从 position 接着播
	 */
	public void replay(int position) {
		if (mUri == null) {
			return;
		}
		if (mVideoPlayer != null) {
			mVideoPlayer.setPrepared(false);
			mVideoPlayer.setCurrentPosition(position);
			mVideoPlayer.showPlayLoadingView();
		}
		// Reopens the same mUri; openVideo does not change mUri or touch mSeekWhenPrepared.
		openVideo();
		// Set after openVideo, because release inside it overwrites mLastPosition with the old
		// player's position.
		mLastPosition = position;
	}

	@Override
	public void saveInstanceState() {
		updataHistory();
	}

	@Override
	public void openPlayList() {
		if (!canOpenPlayList() || mVideoPlayer == null) {
			return;
		}
		// The helper receives the current index so the dialog can hand back a selection, which
		// playListItem then reads.
		mPlayerHelper.setPosition(mPosition);
		PlayListData data = new PlayListData();
		data.setContext(mVideoPlayer);
		data.setVideoPlayer(mVideoPlayer);
		data.setFsVideoView(this);
		data.setPlayerHelper(mPlayerHelper);
		data.setMedia(mMedia);
		data.setCurrentLanguage(mLanguage);
		data.setHistoryLanguage(mLanguage);
		data.setPosition(mPosition);
		data.setMoviePlayList(mCurrentItem != null ? mCurrentItem.getPlayList() : null);
		PlayListDialog dialog = new PlayListDialog();
		dialog.setPlayListData(data);
		dialog.openPlayList();
	}

	@Override
	public void setCanPlayNextToas(boolean canPlayNextToas) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setCanPlayNextToas(canPlayNextToas);
		}
	}

	@Override
	public String getCurrentVideoName() {
		return mVideoName;
	}

	@Override
	public boolean isNetURI() {
		// Decides whether buffering progress is expected; onPrepared uses it to mark local files
		// fully buffered.
		return Utils.isNetworkUri(mUri);
	}

	@Override
	public void showPlayBufferViewr() {
		if (mVideoPlayer != null) {
			mVideoPlayer.showPlayBufferViewr();
		}
	}

	@Override
	public void showPlayLoadingView() {
		if (mVideoPlayer != null) {
			mVideoPlayer.showPlayLoadingView();
		}
	}

	@Override
	public void hidePlayBuffeView() {
		if (mVideoPlayer != null) {
			mVideoPlayer.hidePlayBuffeView();
		}
	}

	@Override
	public void hidePlayLoadingView() {
		if (mVideoPlayer != null) {
			mVideoPlayer.hidePlayLoadingView();
		}
	}

	// ---------------------------------------------------------------- 当前内容

	/**
	 * 续播点（毫秒），没有续播时为 0
	 */
	public int getSeekToHistory() {
		return mSeekToHistory;
	}

	/**
	 * 本程序启动的播放为 true，外部程序以 Uri 调用时为 false
	 */
	public boolean isComeFromSelf() {
		return mComeFromSelf;
	}

	public Uri getCurrentUri() {
		return mUri;
	}

	public String getHid() {
		// The current item's hash id wins, and the history record is used only when the item has
		// none.
		if (mCurrentItem != null && !Utils.isEmpty(mCurrentItem.getHashid())) {
			return mCurrentItem.getHashid();
		}
		return mHistoryInfo != null ? mHistoryInfo.getHashid() : null;
	}

	private String getMid() {
		// Order of preference is Media, then the history record, then the current item; the first
		// non-empty value is used.
		if (mMedia != null && !Utils.isEmpty(mMedia.getMid())) {
			return mMedia.getMid();
		}
		if (mHistoryInfo != null && !Utils.isEmpty(mHistoryInfo.getMid())) {
			return mHistoryInfo.getMid();
		}
		return mCurrentItem != null ? mCurrentItem.getMid() : null;
	}

	private String getMediaType() {
		if (mMedia != null && !Utils.isEmpty(mMedia.getMtype())) {
			return mMedia.getMtype();
		}
		// Short videos have no Media, so their type comes from the disaster-recovery data.
		if (mIsShortVideo && mDRdata != null) {
			return mDRdata.getVideotype();
		}
		MediaItem item = mCurrentItem != null ? mCurrentItem : mHistoryInfo;
		return item != null ? item.getMediatype() : null;
	}

	// ---------------------------------------------------------------- 容灾播放

	/**
	 * 长视频：当前集有 mpurl，可向它取容灾播放数据（NetWorkTask 42）
	 */
	public boolean canLongVideoDRdata() {
		// Short videos never fetch recovery data; they only use the URLs that came with the
		// Intent.
		return !mIsShortVideo && !Utils.isEmpty(getMpurl());
	}

	/**
	 * 短视频：启动时带来的容灾数据还有没试过的地址
	 */
	public boolean canShortVideoDRdata() {
		return mIsShortVideo && peekDRUrl() != null;
	}

	public String getMpurl() {
		// Taken from the current item first, then from the history record.
		if (mCurrentItem != null && !Utils.isEmpty(mCurrentItem.getMpurl())) {
			return mCurrentItem.getMpurl();
		}
		return mHistoryInfo != null ? mHistoryInfo.getMpurl() : null;
	}

	/**
	 * NetWorkTask 42 填写的容灾数据；长视频每集一份，从第一个地址试起
	 */
	public DRdata getDRdata() {
		if (mDRdata == null) {
			// Created empty and reset to the first URL; the request filled in through it decides
			// which URLs exist.
			mDRdata = new DRdata();
			mDRIndex = 0;
		}
		return mDRdata;
	}

	/**
	 * 播放下一个没试过的容灾地址；都试过时给出错误提示并做首播（容灾失败）上报
	 */
	public void dRDataPlayer() {
		String url = nextDRUrl();
		if (url == null) {
			LogUtil.e(TAG, "no more disaster recovery url");
			PlayerReportInfo info = getPlayReportData();
			if (info != null) {
				info.setOk(PlayerConstant.PLAY_REPORT_FIRST_PLAY_AND_DISASTER_RECOVERY);
				info.setFirstBufferEndTime(System.currentTimeMillis());
			}
			if (mVideoPlayer != null) {
				mVideoPlayer.onErrorsDialog();
			}
			// Marks this play's first-buffer report with the recovery-failed code; nothing is sent
			// if a first-buffer report already went out.
			playFristBufferReport(info);
			return;
		}
		if (mVideoPlayer != null) {
			mVideoPlayer.setPrepared(false);
			mVideoPlayer.showPlayLoadingView();
		}
		openUrl(url);
	}

	private String peekDRUrl() {
		return drUrlAt(mDRIndex);
	}

	private String nextDRUrl() {
		String url = drUrlAt(mDRIndex);
		if (url != null) {
			// Advancing only on success keeps the index at the end once the list runs out, so
			// peekDRUrl keeps returning null.
			mDRIndex++;
		}
		return url;
	}

	// 各码率的地址按顺序排成一列，取第 index 个
	private String drUrlAt(int index) {
		// Null lists and empty URLs are skipped and do not use an index. Example: lists [u1, "",
		// u2], null, [u3] give index 0 u1, 1 u2, 2 u3 and 3 null.
		if (mDRdata == null || mDRdata.getPlaylist() == null) {
			return null;
		}
		int i = 0;
		for (DRdata.DRdataPlayList list : mDRdata.getPlaylist()) {
			if (list == null || list.getUrls() == null) {
				continue;
			}
			for (String url : list.getUrls()) {
				if (Utils.isEmpty(url)) {
					continue;
				}
				if (i++ == index) {
					return url;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 播放记录

	/**
	 * 开始播放时写入（每个媒体一条，同一 mid 覆盖）
	 */
	@Override
	public void insertHistory() {
		if (saveHistory()) {
			mHistoryInserted = true;
		}
	}

	/**
	 * 暂停、退出、播完时更新位置；本次没有播起来过（没有 insertHistory）时不写
	 */
	@Override
	public void updataHistory() {
		// Pause or exit before playback ever started does not create a history row with position
		// 0.
		if (mHistoryInserted) {
			saveHistory();
		}
	}

	private boolean saveHistory() {
		String mid = getMid();
		if (Utils.isEmpty(mid)) {
			return false;
		}
		// The current item is preferred; a history-only launch copies its fields back from the
		// history record.
		MediaItem item = mCurrentItem != null ? mCurrentItem : mHistoryInfo;
		PlayHistoryInfo info = new PlayHistoryInfo();
		if (item != null) {
			info.setMedianame(item.getMedianame());
			info.setHashid(item.getHashid());
			info.setTaskname(item.getTaskname());
			info.setMediatype(item.getMediatype());
			info.setFsp(item.getFsp());
			info.setPurl(item.getPurl());
			info.setMpurl(item.getMpurl());
			info.setDurl(item.getDurl());
		}
		info.setMid(mid);
		if (mMedia != null) {
			// Media overrides the item's type and fills in the name only when the item had none.
			info.setMediatype(mMedia.getMtype());
			if (Utils.isEmpty(info.getMedianame())) {
				info.setMedianame(mMedia.getName());
			}
		}
		if (mPlayData != null) {
			// A local or direct PlayData replaces purl with the URL that was actually played, and
			// also supplies size and percent.
			info.setPurl(mPlayData.getUrl());
			info.setSize(mPlayData.getSize());
			info.setPercent(String.valueOf(mPlayData.getWatchablePercent()));
		} else if (mHistoryInfo != null) {
			info.setSize(mHistoryInfo.getSize());
			info.setPercent(mHistoryInfo.getPercent());
		}
		info.setLanguage(mLanguage);
		info.setMovie_position(mPosition);
		// Live position when playing, otherwise the last captured one, so saving after release
		// still keeps where playback stopped.
		info.setPosition(getCurrentPosition());
		info.setPlayedtime(System.currentTimeMillis());
		try {
			PlayHistoryDao.getInstance().save(info);
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "save history failed: " + e);
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- 上报

	@Override
	public PlayerReportInfo getPlayReportData() {
		return mVideoPlayer != null ? mVideoPlayer.getPlayReportData() : PlayerReportInfo.getInstance();
	}

	/**
	 * 首次缓冲（或首播失败原因）上报，每次播放一条：PlayerConstant.isFirstBufferReport 为 true 表示已报过
	 */
	@Override
	public void playFristBufferReport(PlayerReportInfo info) {
		if (info == null || PlayerConstant.isFirstBufferReport) {
			return;
		}
		// Set before building the string, so a second call for the same play returns at the check
		// above.
		PlayerConstant.isFirstBufferReport = true;
		// Without a network the stored time is used; otherwise btm is end minus start, e.g. 3500 -
		// 1000 = 2500 ms.
		long btm = info.isIsnotnet() ? info.getNotNetfirstBufferTime()
				: info.getFirstBufferEndTime() - info.getFirstBufferStartTime();
		String args = "&ok=" + info.getOk() + commonArgs(info) + "&bpos=" + info.getBpos() + "&btm=" + btm;
		// Cleared after commonArgs has read it, so the next report fills ih again.
		info.setIsnotnet(false);
		upload("fbuffer", args, TAG_FIRST_BUFFER_REPORT);
	}

	/**
	 * 播放时长上报：退出原因 pbre、实际播放秒数 vtm、结束位置 epos
	 */
	@Override
	public void playTimeReport(PlayerReportInfo info) {
		if (info == null || mUri == null) {
			return;
		}
		// Adds the open segment without closing it. Example: 90000 ms already counted plus a
		// segment open for 30500 ms gives 120500 ms, and vtm 120.
		long played = mPlayedTime + (mPlayStartTime > 0 ? System.currentTimeMillis() - mPlayStartTime : 0);
		info.setVtm((int) (played / 1000));
		info.setEpos(getCurrentPosition());
		String args = "&pbre=" + info.getPbre() + commonArgs(info) + "&vtm=" + info.getVtm() + "&epos=" + info.getEpos();
		upload("playtm", args, TAG_PLAY_TIME_REPORT);
	}

	/**
	 * 播放卡顿上报；续播后一分钟内的缓冲（isStuckReport）不算卡顿
	 */
	@Override
	public void playStuckReport(PlayerReportInfo info) {
		if (info == null || PlayerConstant.isStuckReport) {
			return;
		}
		String args = "&ok=" + info.getStuckBufferOk() + commonArgs(info) + "&stkpos=" + info.getStkpos() + "&stktm="
				+ info.getStktm() + "&stkres=" + info.getStkres() + "&sstktm=" + info.getSstktm() + "&drate="
				+ info.getDrate();
		upload("stuck", args, TAG_STUCK_REPORT);
	}

	/**
	 * 拖动后缓冲上报：拖动前位置 spos、已缓冲到 dpos、拖到 bpos、缓冲时长 btm
	 */
	@Override
	public void playDragBufferReport(PlayerReportInfo info) {
		if (info == null || PlayerConstant.isDragBufferReport) {
			return;
		}
		String args = "&ok=" + info.getDragStuckBufferOk() + commonArgs(info) + "&dpos=" + info.getDpos() + "&spos="
				+ info.getSpos() + "&bpos=" + info.getBpos() + "&btm=" + info.getBtm();
		upload("dbuffer", args, TAG_DRAG_BUFFER_REPORT);
	}

	/**
	 * 播放中途失败上报：错误码 ok、播放器错误 err、失败位置 pos
	 */
	@Override
	public void playfailedReport(PlayerReportInfo info) {
		if (info == null) {
			return;
		}
		// The last error code seen by the error listener; resetData clears it to 0 when the
		// episode changes.
		info.setErr(mLastErrorWhat);
		info.setPos(getCurrentPosition());
		String args = "&ok=" + info.getOk() + commonArgs(info) + "&err=" + info.getErr() + "&pos=" + info.getPos();
		upload("playfailed", args, TAG_FAILED_REPORT);
	}

	// 每条上报都带的影片信息：ih（无网记录保留当时的 ih）、mid、type、svr（播放地址的主机）
	private String commonArgs(PlayerReportInfo info) {
		if (!info.isIsnotnet()) {
			// commonArgs also writes the ih, mid, type and svr values into info, so callers see
			// them set after the report.
			info.setIh(getHid());
		}
		info.setMid(getMid());
		info.setType(getMediaType());
		info.setSvr(mUri != null ? mUri.getHost() : null);
		// Null values become empty parameters instead of the text "null".
		return "&ih=" + encode(info.getIh()) + "&mid=" + encode(info.getMid()) + "&type=" + encode(info.getType())
				+ "&svr=" + encode(info.getSvr());
	}

	private static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	private void upload(String behavior, String args, int tag) {
		if (mVideoPlayer == null) {
			return;
		}
		if (mUploadReport == null) {
			// Created on first use, and only once an activity is known; with no activity, nothing
			// is sent.
			mUploadReport = new UploadReportImpl(mVideoPlayer);
		}
		LogUtil.i(TAG, "report " + behavior + args);
		mUploadReport.doUploadReport(mVideoPlayer, behavior, args, tag);
	}

	/**
	 * 从 (bytesStart, timeStart) 到现在的平均下行速率，KB/s；设备不支持流量统计时为 0
	 */
	public long getAverageRateSpeed(long bytesStart, long timeStart) {
		long bytes = TrafficStats.getTotalRxBytes();
		long elapsed = System.currentTimeMillis() - timeStart;
		// Returns 0 when stats are unsupported, the start values are unset, no time has passed, or
		// the counter went backwards.
		if (bytes == TrafficStats.UNSUPPORTED || bytesStart < 0 || timeStart <= 0 || elapsed <= 0 || bytes < bytesStart) {
			return 0;
		}
		// Example: 2048000 bytes over 4000 ms gives 2048000*1000/4000/1024 = 500 KB/s; multiplying
		// before dividing keeps whole-number precision.
		return (bytes - bytesStart) * 1000 / elapsed / 1024;
	}
}
