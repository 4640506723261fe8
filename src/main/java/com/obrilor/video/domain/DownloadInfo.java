/*
 * Serializable holder for one legacy download record. DownloadDao.findDownloadInfos fills every
 * field from the column of the matching name, and nothing else here computes or checks a value.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 旧版下载记录（db.DownloadDao 的一行）
 */
public class DownloadInfo implements Serializable {
	private String url;
	/**
	 * Read with Cursor.getInt from the file_length column, so the value is limited to the int
	 * range.
	 */
	private int fileLength;
	private String hashId;
	private String mediaName;
	/**
	 * Filled from the m_type column; its accessors are spelled getmType and setmType.
	 */
	private String mType;
	private String mid;
	private String picture;
	/**
	 * Filled from the durl column, separately from url.
	 */
	private String durl;
	/**
	 * Filled from the task_name column.
	 */
	private String taskName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public String getHashId() {
		return hashId;
	}

	public void setHashId(String hashId) {
		this.hashId = hashId;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
