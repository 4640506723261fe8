package com.obrilor.player.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays media through a native player while keeping the MediaPlayer API. Native events arrive
 * through postEventFromNative and are handled on the EventHandler's looper. As a Runnable, run()
 * drives the native notify loop on its own thread.
 */
public class FSMediaPlayer extends MediaPlayer implements Runnable {

	private static final String TAG = "FSMediaPlayer";

	/**
	 * No Java code here assigns the mNative* fields. handleMessage treats mNativeMediaPlayer == 0
	 * as a player that has gone away, and run() hands mNativeNotifyQueue to run_notify.
	 */
	private int mNativeMediaPlayer; // FSPlayer

	private int mNativeSurfaceHolder; // surface

	private int mNativeAudioSink; // audio sink

	private int mNativeMsgQueue; // msg queue

	private int mNativeNotifyQueue; // notify queue

	private Thread mNotifyThread = null; // notify thread

	private String mAppPath; // libs app path

	private EventHandler mEventHandler; // message handler

	private PowerManager.WakeLock mWakeLock = null; // wake lock

	private SurfaceHolder mSurfaceHolder; // surface

	private Surface mSurface;// android surface

	private boolean mScreenOnWhilePlaying; // screen on

	private boolean mStayAwake; // stay awake

	private boolean mSurfaceHWMode; // hardware surface mode

	private Context mContext = null; // context

	private OnPreparedListener mOnPreparedListener;

	private OnCompletionListener mOnCompletionListener;

	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	private OnSeekCompleteListener mOnSeekCompleteListener;

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	private OnErrorListener mOnErrorListener;

	private OnInfoListener mOnInfoListener;

	/**
	 * Cached from MEDIA_SET_VIDEO_SIZE and set back to 0 by reset(). The public
	 * getVideoWidth/getVideoHeight are native and do not read these fields.
	 */
	private int mVideoWidth = 0;

	private int mVideoHeight = 0;

	// message post
	private static final int MEDIA_NOP = 0;
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_FIRST_BUFFING = 1;
	private static final int MEDIA_TOTAL_BUFFING = 2;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	public FSMediaPlayer(Context context) {
		// initialize data
		this.mContext = context;

		Looper looper;
		// Callbacks run on the creating thread's looper if it has one, otherwise on the main
		// looper. With neither, mEventHandler stays null and postEventFromNative drops every
		// event.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		// Must come before any native call: it loads the libraries and then runs native_init.
		loadNativeLibrary();

		// initialize native
		native_setup(new WeakReference<FSMediaPlayer>(this));

		// run notify
		mNotifyThread = new Thread(this);
		// The notify thread starts only after native_setup, and run() reads mNativeNotifyQueue
		// once, when the thread begins. release() spins until this thread is no longer alive.
		mNotifyThread.start();

		// No holder is set yet, so this only clears mSurfaceHWMode. setDisplay applies the
		// matching surface type later.
		setPreference("HWAcceleration", "0");
	}

	// load library
	private void loadNativeLibrary() {

		// Returns early if the libraries were already loaded, so later players reuse them. If the
		// context is null it loads nothing, and GetPath then returns null.
		LibraryLoader.loadLibrary(mContext);

		// path
		mAppPath = LibraryLoader.GetPath();

		native_init();
	}

	/**
	 * Called from native code. It holds the player only through a weak reference, so a collected
	 * player silently drops the event. Events are queued rather than handled here, so listeners
	 * run on the handler's thread, not the native one.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what,
			int arg1, int arg2, Object obj) {
		FSMediaPlayer mp = (FSMediaPlayer) ((WeakReference<?>) mediaplayer_ref)
				.get();
		if (mp == null) {
			return;
		}

		if (mp.mEventHandler != null) {
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Inner class, so the listener fields it reads belong to the outer player. Messages still
	 * queued once mNativeMediaPlayer is 0 are discarded with a warning.
	 */
	private class EventHandler extends Handler {
		private FSMediaPlayer mMediaPlayer;

		public EventHandler(FSMediaPlayer fsmp, Looper looper) {
			super(looper);
			mMediaPlayer = fsmp;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mMediaPlayer.mNativeMediaPlayer == 0) {
				Log.w(TAG, "mediaplayer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			case MEDIA_NOP:
				break;
			case MEDIA_INFO:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
				}
				break;
			case MEDIA_ERROR:
				// The completion listener fires only when there is no error listener or it
				// returned false. The wake lock is released either way.
				boolean error_was_handled = false;
				if (mOnErrorListener != null) {
					error_was_handled = mOnErrorListener.onError(mMediaPlayer,
							msg.arg1, msg.arg2);
				}
				if (mOnCompletionListener != null && !error_was_handled) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				stayAwake(false);
				break;
			case MEDIA_PREPARED:
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
				}
				break;

			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				stayAwake(false);
				break;

			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer,
							msg.arg1);
				break;
			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null)
					mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				break;
			case MEDIA_SET_VIDEO_SIZE:
				// Stored before the listener runs, so the cached size already matches the values
				// it receives.
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
							msg.arg1, msg.arg2);
				break;

			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}

		}
	}

	public boolean getSurfaceHWMode() {
		return mSurfaceHWMode;
	}

	/**
	 * true selects SURFACE_TYPE_PUSH_BUFFERS and false SURFACE_TYPE_NORMAL. The type applies to
	 * the current holder now, or to a later one in setDisplay.
	 */
	private void setSurfaceHWMode(boolean hwMode) {

		mSurfaceHWMode = hwMode;
		// if surface is set, update its type
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS
					: SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
	}

	/**
	 * The lock is acquired only when not held and released only when held, so repeated calls are
	 * harmless. Without setWakeMode there is no lock, and only keep-screen-on changes.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			// The screen is kept on only while both the app setting and the playing state ask for
			// it.
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	/**
	 * Releases resources associated with this MediaPlayer object. It is
	 * considered good practice to call this method when you're done using the
	 * MediaPlayer. In particular, whenever an Activity of an application is
	 * paused (its onPause() method is called), or stopped (its onStop() method
	 * is called), this method should be invoked to release the MediaPlayer
	 * object, unless the application has a special need to keep the object
	 * around. In addition to unnecessary resources (such as memory and
	 * instances of codecs) being held, failure to call this method immediately
	 * if a MediaPlayer object is no longer needed may also lead to continuous
	 * battery consumption for mobile devices, and playback failure for other
	 * applications if no multiple instances of the same codec are supported on
	 * a device. Even if multiple instances of the same codec are supported,
	 * some performance degradation may be expected when unnecessary multiple
	 * instances are used at the same time.
	 */
	@Override
	public void release() {
		// release immediately
		stayAwake(false);

		updateSurfaceScreenOn();
		// Listeners are cleared before _release, so events already queued reach no callback.
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		_release();

		// wait the notify thread to quit
		while (mNotifyThread.isAlive()) {
		}
		mNotifyThread = null;
	}

	/**
	 * Resets the MediaPlayer to its uninitialized state. After calling this
	 * method, you will have to initialize it again by setting the data source
	 * and calling prepare().
	 */
	@Override
	public void reset() {
		// reset the player immediately
		stayAwake(false);
		// Messages queued before this point are removed, so no listener fires for the old source.
		_reset();

		// make sure none of the listeners get called anymore
		mEventHandler.removeCallbacksAndMessages(null);

		mVideoWidth = 0;
		mVideoHeight = 0;
	}

	private native void deleteSurface();

	/**
	 * Starts or resumes playback. If playback had previously been paused,
	 * playback will continue from where it was paused. If playback had been
	 * stopped, or never started before, playback will start at the beginning.
	 */
	@Override
	public void start() throws IllegalStateException {
		// The wake lock is taken before playback starts. stop() and pause() drop it before the
		// native call.
		stayAwake(true);
		_start();
	}

	private native void _start() throws IllegalStateException;

	@Override
	public native void setAudioStreamType(int streamtype);

	/**
	 * Stops playback.
	 */
	@Override
	public void stop() throws IllegalStateException {
		stayAwake(false);
		_stop();
	}

	private native void _stop() throws IllegalStateException;

	/**
	 * Pauses playback. Call start() to resume.
	 */
	@Override
	public void pause() throws IllegalStateException {
		stayAwake(false);
		_pause();
	}

	/**
	 * Gets the current playback position.
	 * 
	 * @return the current position in milliseconds
	 */
	@Override
	public native int getCurrentPosition();

	/**
	 * Gets the duration of the file.
	 * 
	 * @return the duration in milliseconds
	 */
	@Override
	public native int getDuration();

	/**
	 * Gets the width of the video.
	 * 
	 * @return the width of the video
	 */
	@Override
	public native int getVideoWidth();

	/**
	 * Gets the height of the video.
	 * 
	 * @return the height of the video
	 */
	@Override
	public native int getVideoHeight();

	/**
	 * Checks whether the MediaPlayer is playing.
	 * 
	 * @return true if currently playing, false otherwise
	 */
	@Override
	public native boolean isPlaying();

	/**
	 * Seeks to specified time position.
	 * 
	 * @param msec
	 *            the offset in milliseconds from the start to seek to
	 * @throws IllegalStateException
	 */
	@Override
	public native void seekTo(int msec) throws IllegalStateException;

	// surface
	/**
	 * Sets the SurfaceHolder to use for displaying the video portion of the
	 * media.
	 * 
	 * @param sh
	 *            the SurfaceHolder to use for video displaying
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		if (sh != null) {
			// The type is set before the surface is fetched. mSurface is assigned before
			// _setVideoSurface, which takes no arguments. A null holder clears mSurface.
			mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS
					: SurfaceHolder.SURFACE_TYPE_NORMAL);
			mSurface = sh.getSurface();
		} else {
			mSurface = null;
		}
		_setVideoSurface();
		updateSurfaceScreenOn();
	}

	private native void _setVideoSurface();

	/**
	 * Sets the data source (file-path or http URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the http URL
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 */
	@Override
	public native void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException;

	/**
	 * Prepares the player for playback, synchronously. After setting the
	 * datasource and the display surface, you need to either call prepare() or
	 * prepareAsync(). For streams, you should call prepareAsync(), which
	 * returns immediately, rather than blocking until enough data has been
	 * buffered.
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	@Override
	public native void prepare() throws IOException, IllegalStateException;

	/**
	 * Sets the data source as a content Uri.
	 * 
	 * @param context
	 *            the Context to use when resolving the Uri
	 * @param uri
	 *            the Content URI of the data you want to play
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		// The context argument is ignored; the Uri is resolved with the context given to the
		// constructor.
		setDataSource(uri);
	}

	public void setDataSource(Uri uri) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		final String scheme = uri.getScheme();
		// A Uri with no scheme, or a file Uri, is played by its path.
		if (scheme == null || scheme.equals("file")) {
			setDataSource(uri.getPath());
			return;
		}

		AssetFileDescriptor fd = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			fd = resolver.openAssetFileDescriptor(uri, "r");
			// If the resolver returns no descriptor, the method returns without setting any
			// source.
			if (fd == null) {
				return;
			}
			// A negative declared length means the length is unknown, so the whole descriptor is
			// used. Otherwise only the declared slice is played.
			if (fd.getDeclaredLength() < 0) {
				setDataSource(fd.getFileDescriptor());
			} else {
				setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getDeclaredLength());
			}
			return;
		} catch (SecurityException ex) {
		} catch (IOException ex) {
		} finally {
			if (fd != null) {
				// The descriptor is closed once the native call returns. SecurityException and
				// IOException fall through to the string fallback below.
				fd.close();
			}
		}

		// fall back to passing the uri as a path
		setDataSource(uri.toString());
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		// intentionally less than LONG_MAX
		setDataSource(fd, 0, 0x7ffffffffffffffL);
	}

	/**
	 * Sets the data source (FileDescriptor) to use. It is the caller's
	 * responsibility to close the file descriptor. It is safe to do so as soon
	 * as this call returns.
	 * 
	 * @param fd
	 *            the FileDescriptor for the file you want to play
	 * @param offset
	 *            the offset into the file where the data to be played starts, in
	 *            bytes
	 * @param length
	 *            the length in bytes of the data to be played
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	@Override
	public native void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException;

	/**
	 * Prepares the player for playback, asynchronously. After setting the
	 * datasource and the display surface, you need to either call prepare() or
	 * prepareAsync(). For streams, you should call prepareAsync(), which
	 * returns immediately, rather than blocking until enough data has been
	 * buffered.
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	@Override
	public native void prepareAsync() throws IllegalStateException;

	/**
	 * Sets the volume.
	 * 
	 * @param leftVolume
	 *            the volume of the left channel
	 * @param rightVolume
	 *            the volume of the right channel
	 */
	@Override
	public native void setVolume(float leftVolume, float rightVolume);

	private native void native_invoke(Parcel request, Parcel reply); 

	/**
	 * Register a callback to be invoked when the end of a media source has been
	 * reached during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * Register a callback to be invoked when the media source is ready for
	 * playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	/**
	 * Register a callback to be invoked when the status of a network stream's
	 * buffer has changed.
	 * 
	 * @param listener
	 *            the callback that will be run.
	 */
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	/**
	 * Register a callback to be invoked when the video size is known or
	 * updated.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Register a callback to be invoked when an error has happened during an
	 * asynchronous operation.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * Register a callback to be invoked when an info/warning is available.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Sets the screen on while playing
	 * 
	 * @param screenOn
	 *            Supply true to keep the screen on, false to allow it to turn
	 *            off.
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// The keep-screen-on flag is touched only when the value actually changes.
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Sets the wake mode
	 * 
	 * @param context
	 *            the Context used to get the PowerManager
	 * @param mode
	 *            the PowerManager wake lock flags
	 */
	@Override
	public void setWakeMode(Context context, int mode) {
		// The old lock is released and replaced, and the new one is acquired again if the old one
		// was held. With reference counting off, one release() undoes any number of acquire()
		// calls, which matches stayAwake's isHeld checks.
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
				MediaPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	/**
	 * Sets the looping
	 * 
	 * @param looping
	 *            if supply true, looping
	 */
	@Override
	public native void setLooping(boolean looping);

	/**
	 * Returns whether looping is on.
	 */
	@Override
	public native boolean isLooping();

	/**
	 * Destroys the native surface.
	 */
	public void destorySurface() {
		deleteSurface();
	}

	/**
	 * Returns the current network speed.
	 */
	public native double getNetSpeed();

	/**
	 * Gets the frame at the given time.
	 * 
	 * @param ts
	 *            the time in ms
	 * @return the frame
	 */
	public native Bitmap getFrameAt(int ts) throws IllegalStateException;

	/**
	 * Sets a player preference. "HWAcceleration" also switches the surface
	 * mode ("0" is off).
	 * 
	 * @param key
	 *            the preference name
	 * @param value
	 *            the preference value
	 */
	public void setPreference(String key, String value) {
		// Only the exact key "HWAcceleration" switches the surface mode: "0" turns it off, and any
		// other value turns it on. A null key, or a null value for this key, throws
		// NullPointerException. Every preference is also passed to the native side.
		if (key.equals("HWAcceleration")) {
			if (value.equals("0")) {
				setSurfaceHWMode(false);
			} else {
				setSurfaceHWMode(true);
			}
		}

		_setPreference(key, value);
	}

	private native void _setPreference(String key, String value);

	private native void _pause() throws IllegalStateException;

	private native void _release();

	private native void _reset();

	private final native void run_notify(int queue);

	private final native void native_setup(Object mediaplayer_this);

	private final native void native_finalize();

	private static final native void native_init();

	/**
	 * Runs the native notify loop on the notify thread.
	 */
	@Override
	public void run() {
		// Blocks this thread for as long as run_notify runs.
		run_notify(mNativeNotifyQueue);
	}

	/**
	 * Finalizes the native context.
	 */
	@Override
	protected void finalize() {
		// super.finalize() runs even if native_finalize throws.
		try {
			native_finalize();
		} finally {
			super.finalize();
		}
	}

};
