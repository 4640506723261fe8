/*
 * Tracks one download from start to stop. start() builds a fresh DownloadTask and runs it on the
 * shared AsyncTask thread pool, the task reports each chunk through setRate(), and cancel() or
 * pause() stop it. Status is stored on the DownloadEntity, and the synchronized
 * getStatus/setStatus here let the worker thread and the UI change it without racing. Progress
 * comes from mDownloadedSize against mTotalSize, and about once a second a runnable on the main
 * looper pushes the new state to the listener and the DownloadManager observers.
 */
package com.obrilor.video.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obrilor.video.FSApplication;

import java.io.File;
import java.util.Locale;

/**
 * 一个下载任务：实体、保存目录、进度与速率，以及运行它的 DownloadTask。
 * 状态（存在实体里）：1 新建，2 下载中，3 暂停，4 等待（已启动，尚未收到数据），5 完成。
 * mExceptionType：0 无，1 超时，2 空间不足，3 找不到文件，4 无网络，5 未下完。
 */
public class DownloadJob {

	/**
	 * Minimum milliseconds between two rate updates and progress posts.
	 */
	private static final long RATE_INTERVAL = 1000;

	private DownloadEntity mEntity;
	private String mDestination;
	private int mStartId;
	/**
	 * Volatile because the worker thread writes it while the UI thread reads it for progress.
	 */
	private volatile long mDownloadedSize;
	private volatile long mTotalSize;
	private String mRate = "0.0kb/s";
	/**
	 * Start of the current measuring window; 0 means no baseline has been taken yet.
	 */
	private long mRateTime;
	/**
	 * Downloaded byte count at mRateTime, subtracted to get the bytes moved in the window.
	 */
	private long mRateSize;
	private int mExceptionType = 0;
	private boolean mUserPause;
	private boolean mUserStart;
	private boolean mDownloadOnlyWifi = false;
	private boolean mSupportBreakPoint = true;
	private DownloadJobListener mListener;
	private DownloadTask mTask;
	/**
	 * Bound to the main looper, so posting from the worker thread runs mProgressUpdate on the UI
	 * thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 进度每秒一次回到主线程：刷新通知栏和下载列表
	 */
	private final Runnable mProgressUpdate = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.updateNotifyOnDownloading(DownloadJob.this);
			}
			DownloadManager manager = FSApplication.getInstance().getDownloadManager();
			if (manager != null) {
				// Observers such as the download page rebind their lists on this call.
				manager.notifyObservers();
			}
		}
	};

	public DownloadJob(DownloadEntity entity, String destinationDir, int startId) {
		mEntity = entity;
		mDestination = destinationDir;
		mStartId = startId;
		// An entity size of 0 keeps getProgress at 0 until setmTotalSize supplies a real total.
		mTotalSize = entity.getFileSize();
		// 断点续传：已下载的就是磁盘上已有的字节
		mDownloadedSize = new File(DownloadHelper.getAbsolutePath(entity, destinationDir)).length();
	}

	public DownloadEntity getEntity() {
		return mEntity;
	}

	public String getDestination() {
		return mDestination;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		mDownloadedSize = downloadedSize;
	}

	public long getmTotalSize() {
		return mTotalSize;
	}

	public void setmTotalSize(long totalSize) {
		mTotalSize = totalSize;
	}

	/**
	 * 0-100；完成的任务为 100
	 */
	public int getProgress() {
		if (getStatus() == 5) {
			return 100;
		}
		if (mTotalSize <= 0) {
			return 0;
		}
		// Long arithmetic avoids overflow on large files, e.g. 30,000,000 of 60,000,000 bytes
		// gives 3,000,000,000 / 60,000,000 = 50; the cap keeps an oversized file at 100.
		return (int) Math.min(100, mDownloadedSize * 100 / mTotalSize);
	}

	public String getRate() {
		return mRate;
	}

	/**
	 * DownloadTask 每读一块调用一次（后台线程）：第一块数据到达时由等待转为下载中，每秒算一次速率
	 */
	public void setRate() {
		synchronized (this) {
			// Only a live task may switch waiting to downloading, so a chunk that lands after
			// cancel does not revert a paused job.
			if (getStatus() == 4 && mTask != null && !mTask.isCancelled()) {
				setStatus(2);
			}
		}
		long now = System.currentTimeMillis();
		// The first call after start() only sets the baseline and reports no rate.
		if (mRateTime == 0) {
			mRateTime = now;
			mRateSize = mDownloadedSize;
			return;
		}
		long span = now - mRateTime;
		// Calls within a second return early, which also limits progress posts to about one per
		// second.
		if (span < RATE_INTERVAL) {
			return;
		}
		// Bytes over milliseconds, scaled to KB per second, e.g. 1,048,576 bytes in 2000 ms gives
		// 1024 / 2 = 512.0kb/s.
		float kbPerSecond = (mDownloadedSize - mRateSize) / 1024f * 1000 / span;
		mRate = String.format(Locale.US, "%.1fkb/s", kbPerSecond);
		mRateTime = now;
		mRateSize = mDownloadedSize;
		mMainHandler.post(mProgressUpdate);
	}

	public synchronized int getStatus() {
		return mEntity.getStatus();
	}

	public synchronized void setStatus(int status) {
		mEntity.setStatus(status);
	}

	/**
	 * 在线程池里运行 DownloadTask（不占用 AsyncTask 的串行队列，页面请求不必等下载）；从磁盘上已有的字节续传
	 */
	public void start() {
		// Resetting the error, rate text and baseline makes a restarted job measure from its first
		// new chunk.
		mExceptionType = 0;
		mRate = "0.0kb/s";
		mRateTime = 0;
		synchronized (this) {
			// Status and task are set under the same lock setRate uses, so setRate never sees
			// status 4 together with the old task.
			setStatus(4);
			mTask = new DownloadTask(this);
		}
		FSApplication.getInstance().getDownloadManager().downloading_num++;
		// The task must be created before this call; each DownloadTask instance can be executed
		// only once.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 用户暂停
	 */
	public void pause() {
		// The flag stays true until setUserPause(false) clears it; start() does not reset it.
		mUserPause = true;
		cancel();
		if (mListener != null) {
			mListener.downloadPaused(this);
		}
	}

	/**
	 * 停止正在运行或等待的任务，状态转为暂停；DownloadTask.onCancelled 随后通知各方
	 */
	public synchronized void cancel() {
		if (mTask != null) {
			// cancel(true) also interrupts the worker if it is running; clearing mTask makes
			// setRate's live-task check fail from now on.
			mTask.cancel(true);
			mTask = null;
		}
		// Only downloading or waiting jobs become paused; new and finished jobs keep their status.
		if (getStatus() == 2 || getStatus() == 4) {
			setStatus(3);
		}
	}

	public boolean isUserPause() {
		return mUserPause;
	}

	public void setUserPause(boolean userPause) {
		mUserPause = userPause;
	}

	public void setUserStart(boolean userStart) {
		mUserStart = userStart;
	}

	public boolean isDownloadOnlyWifi() {
		return mDownloadOnlyWifi;
	}

	public void setSupportBreakPoint(boolean supportBreakPoint) {
		mSupportBreakPoint = supportBreakPoint;
	}

	public int getmExceptionType() {
		return mExceptionType;
	}

	public void setmExceptionType(int exceptionType) {
		mExceptionType = exceptionType;
	}

	/**
	 * 通知栏 id：同一任务（同一 hashid）总用同一个
	 */
	public int getNotifyIdByHashId() {
		String hashid = mEntity.getHashid();
		// String.hashCode is stable, so the same hashid always gives the same id; every job with a
		// null hashid shares id 0.
		return hashid == null ? 0 : hashid.hashCode();
	}

	public void setListener(DownloadJobListener listener) {
		mListener = listener;
	}

	public void notifyDownloadStarted() {
		if (mListener != null) {
			mListener.downloadStarted(this);
		}
	}

	public void notifyDownloadOnDownloading() {
		if (mListener != null) {
			mListener.downloadOnDownloading(this);
		}
	}

	public void notifyDownloadOnPause() {
		if (mListener != null) {
			mListener.downloadOnPause(this);
		}
	}

	public void notifyDownloadEnded() {
		if (mListener != null) {
			mListener.downloadEnded(this);
		}
	}
}
