/*
 * Keeps in-memory lists of queued and finished download jobs in step with a persistent DownloadDao
 * store, and has the DownloadManager notify observers after each change. Construction first copies
 * rows from the legacy download database into the new store and drops the old table. It then loads
 * every stored job: those at progress 100 go to the completed list, and the rest are handed back
 * to the manager to restart from the beginning. Jobs are matched by hashid.
 */
package com.obrilor.video.download;

import com.obrilor.video.FSApplication;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadProvider {

	private static final String DB_PATH = "/download.db";
	private DownloadDao mDownloadDao;
	private ArrayList<DownloadJob> mQueuedJobs;
	private ArrayList<DownloadJob> mCompletedJobs;
	private DownloadManager mDownloadManager;

	public DownloadProvider(DownloadManager mgr) {
		mDownloadManager = mgr;
		mQueuedJobs = new ArrayList<DownloadJob>();
		mCompletedJobs = new ArrayList<DownloadJob>();
		mDownloadDao = new DownloadDaoImplWithoutContext("download.db");
		// Migration runs before loading so that copied rows are among the jobs loadOldDownloads
		// reads back.
		getOldIntoNewDownload();
		loadOldDownloads();
	}

	// Moves entries from the legacy download table into the new store, then drops the old table
	private void getOldIntoNewDownload() {
		com.obrilor.video.db.DownloadDao dDao = new com.obrilor.video.db.DownloadDao(FSApplication.getInstance());
		List<DownloadInfo> infos = dDao.findDownloadInfos();
		DownloadEntity entity = new DownloadEntity();
		for(DownloadInfo item : infos) {
			buildDownloadEntity(item, entity);
			mDownloadDao.add(entity);
		}
		dDao.deleteDownloadTable();
	}
	
	
	private void buildDownloadEntity(DownloadInfo info,  DownloadEntity entity) {
		entity.setDownloaded(0);
		entity.setDownloadUrl(info.getUrl());
		entity.setFileSize(info.getFileLength());
		String hashid = info.getHashId();
		// A missing hashid becomes a lower-case MD5 of the current time in milliseconds, and that
		// same value also serves as mid when the legacy mid is empty.
		if (Utils.isEmpty(hashid)) {
			hashid = Utils.getMD5Str(String.valueOf(System.currentTimeMillis())).toLowerCase();
		}
		entity.setHashid(hashid);
		entity.setMedianame(info.getMediaName());
		entity.setMediatype(info.getmType());
		if (Utils.isEmpty(info.getMid())) {
			entity.setMid(hashid);
		} else {
			entity.setMid(info.getMid());
		}
		entity.setPicture(info.getPicture());
		entity.setPurl(info.getDurl());
		entity.setTaskname(info.getTaskName());
		entity.setDisplayName(DownloadHelper.constructName(entity));
	}
	
	private void loadOldDownloads() {
		DownloadJob job;
		FSApplication.getInstance().setDownlaodReStart(true);
		ArrayList<DownloadJob> allJobs = mDownloadDao.getAllDownloadJobs();
		for (int i = 0; i < allJobs.size(); i++) {
			job = allJobs.get(i);
			if (job.getProgress() == 100) {
				mCompletedJobs.add(job);
			} else {
				DownloadEntity entity = job.getEntity();
				// Unfinished jobs are reset to start from the beginning and resubmitted through
				// the manager rather than being put into mQueuedJobs here.
				entity.setFromStart(true);
				mDownloadManager.download(entity);
			}
		}

		mDownloadManager.notifyObservers();
	}

	public boolean IsOnDownloadList(String hashid) {
		for (DownloadJob job : mCompletedJobs) {
			if (job.getEntity().getHashid().equals(hashid)) {
				return true;
			}
		}
		
		for (DownloadJob job : mQueuedJobs) {
			if (job.getEntity().getHashid().equals(hashid)) {
				return true;
			}
		}
		return false;
	}

	public void downloadCompleted(DownloadJob job) {
		mQueuedJobs.remove(job);
		mCompletedJobs.add(job);
		mDownloadDao.setStatus(job.getEntity(),1);
		mDownloadManager.notifyObservers();
	}

	/**
	 * Builds a fresh list with completed jobs first, then queued ones; the getters below return
	 * the live internal lists instead, so changes made through them alter provider state.
	 */
	public ArrayList<DownloadJob> getAllDownloads() {
		ArrayList<DownloadJob> allJobs = new ArrayList<DownloadJob>();
		allJobs.addAll(mCompletedJobs);
		allJobs.addAll(mQueuedJobs);
		return allJobs;
	}

	public ArrayList<DownloadJob> getCompletedDownloads() {
		return mCompletedJobs;
	}

	
	/**
	 * Maps the task name of each job whose media name matches to that media name; jobs sharing a
	 * task name collapse into one entry.
	 */
	public HashMap<String, String> getDownloadEpisode(String mediaName) {
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<DownloadJob> list = getAllDownloads();
		for (DownloadJob job : list) {
			if (job.getEntity().getMedianame().equals(mediaName)) {
				map.put(job.getEntity().getTaskname(),mediaName);
			}
		}
		return map;
	}
	
	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mQueuedJobs;
	}

	/**
	 * Returns false without touching the store when the hashid is already completed or queued;
	 * otherwise the job joins the queue only if the store accepts it, so the list and the store
	 * stay aligned.
	 */
	public boolean queueDownload(DownloadJob job) {
		
		for (DownloadJob finish : mCompletedJobs) {
			if (finish.getEntity().getHashid().equals(job.getEntity().getHashid())) {
				return false;
			}
		}
		
		for (DownloadJob queued : mQueuedJobs) {
			if (job.getEntity().getHashid().equals(queued.getEntity().getHashid()) ) {
				return false;
			}
		}
		
		if(mDownloadDao.add(job.getEntity())){
			mQueuedJobs.add(job);
			mDownloadManager.notifyObservers();
			return true;
		}else {
			return false;
		}
	}

	public void removeDownload(DownloadJob job) {
		// Progress below 100 means the job sits in the queued list; a job whose status is 2 is
		// paused before it is dropped.
		if (job.getProgress() < 100) {
			if (job.getStatus() == 2) {
				job.pause();
			}
			mQueuedJobs.remove(job);
		} else {
			mCompletedJobs.remove(job);
		}
		mDownloadDao.remove(job);
		if (DownloadActivity.mSizeManager != null) {
			DownloadActivity.mSizeManager.ansynHandlerSdcardSize();
		}
		mDownloadManager.notifyObservers();
	}

	public void setStatus(DownloadEntity e, int status) {
		mDownloadDao.setStatus(e, status);
	}

	/**
	 * Persists the job's entity through the same add call used for new jobs and returns that
	 * call's success flag.
	 */
	public boolean updateDownloadEntity(DownloadJob job) {
		return mDownloadDao.add(job.getEntity());
	}
	
}
