/*
 * Sends new downloads as intents to DownloadService instead of running them here, and owns the
 * DownloadProvider that holds the job lists this class reads for queued and completed jobs.
 * Screens register DownloadObserver instances, and notifyObservers passes this manager to each one
 * after bulk changes such as pausing or resuming everything. Removing a job takes two steps: the
 * caller first takes it off the provider, then deleteDownload stops it and deletes its file.
 * againDownload does both steps itself before queueing the job again.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obrilor.video.R;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理：把新任务交给 DownloadService（action "add_to_download"，extra "mediaItem"），
 * 持有 DownloadProvider（任务列表与数据库）和 DownloadObserver 列表。
 * FSApplication.onCreate 里创建，应用内只有一个。
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	public static final String ACTION_DOWNLOAD_ADDED = "com.obrilor.video.download";
	public static final String EXTRA_FLAG = "flag";
	public static final String FLAG_NEW_ADDED = "newadded";

	/** 正在运行的 DownloadTask 个数 */
	public int downloading_num = 0;

	private Context mContext;
	private ArrayList<DownloadObserver> mObservers;
	private DownloadProvider mProvider;

	public DownloadManager(Context context) {
		mContext = context;
		mObservers = new ArrayList<DownloadObserver>();
		// 最后创建：DownloadProvider 的构造里会回调 download(entity) 和 notifyObservers()，
		// 这时 FSApplication 还没拿到本对象、mProvider 也还是 null，两者只用到上面两个字段
		mProvider = new DownloadProvider(this);
	}

	public DownloadProvider getProvider() {
		return mProvider;
	}

	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mProvider.getQueuedDownloads();
	}

	/**
	 * 交给 DownloadService 排队并开始（服务里的 DownloadProvider.queueDownload 会拒绝重复的 hashid）
	 */
	public void download(DownloadEntity entity) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
		intent.putExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY, entity);
		mContext.startService(intent);
	}

	/**
	 * 从剧集/影片条目建下载实体并下载；durl 是下载信息接口，没有就无法下载
	 */
	public void download(MediaItem item, Context context) {
		// A null item and an empty durl both end here with a toast. Nothing is sent to the service
		// and no broadcast goes out.
		if (item == null || Utils.isEmpty(item.getDurl())) {
			Toast.makeText(mContext, R.string.downloaditemnull, Toast.LENGTH_SHORT).show();
			return;
		}
		// An item already on the list returns silently: no second intent goes to the service and
		// no broadcast is sent.
		if (mProvider.IsOnDownloadList(item.getHashid())) {
			return;
		}
		download(entityOf(item));

		// 通知详情页/播放列表里的下载按钮变灰
		Intent intent = new Intent(ACTION_DOWNLOAD_ADDED);
		intent.putExtra(EXTRA_FLAG, FLAG_NEW_ADDED);
		(context != null ? context : mContext).sendBroadcast(intent);
	}

	/**
	 * 条目对应的下载实体；purl 放下载信息接口 durl
	 */
	static DownloadEntity entityOf(MediaItem item) {
		DownloadEntity entity = new DownloadEntity();
		entity.setMid(item.getMid());
		entity.setHashid(item.getHashid());
		entity.setMedianame(item.getMedianame());
		entity.setTaskname(item.getTaskname());
		entity.setMediatype(item.getMediatype());
		entity.setPicture(item.getPicture());
		entity.setPurl(item.getDurl());
		entity.setDisplayName(DownloadHelper.constructName(entity));
		return entity;
	}

	/**
	 * 已完成但文件被删掉的任务：移出列表和数据库，去掉残留文件，再从头下载
	 */
	public void againDownload(DownloadJob job) {
		// Only jobs in the completed list are restarted. Any other job, including one still
		// downloading, is left alone.
		if (!mProvider.getCompletedDownloads().contains(job)) {
			return;
		}
		// Taking the job off the provider comes first, because the service turns away a hashid
		// that is still listed. The entity is then reset to zero bytes and status 1 and sent back
		// through download(entity).
		mProvider.removeDownload(job);
		deleteFile(job);
		DownloadEntity entity = job.getEntity();
		entity.setDownloaded(0);
		entity.setStatus(1);
		entity.setFromStart(false);
		download(entity);
	}

	/**
	 * 删除任务：停止下载并删除文件（列表项和数据库记录由调用者先用 DownloadProvider.removeDownload 去掉）
	 */
	public void deleteDownload(DownloadJob job) {
		job.cancel();
		deleteFile(job);
		// 删除前 DownloadJobAdapter 打开了等待框
		Utils.closeWaitingDialog();
	}

	/**
	 * isStart 为 false：暂停所有正在下载和等待的任务（如开始播放时让出带宽）；
	 * 为 true：重新开始那些不是用户自己暂停的任务
	 */
	public void startAndPauseDownload(Context context, boolean isStart) {
		// The loop runs over a copy of the queue, so start or cancel changing the provider's list
		// cannot disturb it. With isStart true, only status 3 jobs that the user did not pause are
		// restarted. With false, jobs with status 2 or 4 are cancelled. Jobs in any other state
		// are untouched either way.
		for (DownloadJob job : new ArrayList<DownloadJob>(getQueuedDownloads())) {
			if (isStart) {
				if (job.getStatus() == 3 && !job.isUserPause()) {
					job.start();
				}
			} else if (job.getStatus() == 2 || job.getStatus() == 4) {
				job.cancel();
			}
		}
		notifyObservers();
	}

	private void deleteFile(DownloadJob job) {
		File file = new File(DownloadHelper.getAbsolutePath(job.getEntity(), job.getDestination()));
		// A file that is already gone is not an error. A failed delete is only logged, and the job
		// stays removed.
		if (file.exists() && !file.delete()) {
			LogUtil.e(TAG, "delete failed: " + file);
		}
	}

	public void registerDownloadObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			// Registering the same observer twice (compared by equals) keeps one entry, so it is
			// notified once per change.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void deregisterDownloadObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	public void notifyObservers() {
		ArrayList<DownloadObserver> observers;
		// Copies the list under the lock and calls the observers outside it. An observer may
		// therefore register or deregister from inside onDownloadChanged without a
		// ConcurrentModificationException, and the lock is not held during any callback.
		synchronized (mObservers) {
			observers = new ArrayList<DownloadObserver>(mObservers);
		}
		for (DownloadObserver observer : observers) {
			observer.onDownloadChanged(this);
		}
	}
}
