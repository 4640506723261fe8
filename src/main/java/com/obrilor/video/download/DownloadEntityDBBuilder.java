/*
 * Converts between DownloadEntity and a row of the download table. deconstruct yields
 * ContentValues for an insert or update, and build turns a cursor row back into a ready
 * DownloadJob in the standard download directory. Column names must match on both sides, since
 * build looks each one up by name.
 */
package com.obrilor.video.download;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * DownloadEntity 与 download 表一行之间的转换（列见 DownloadDaoImplWithoutContext.createTables）。
 * "downloaded" 列不在 deconstruct 里：由 DAO 自己决定是否写入；值为 1 表示已下载完成。
 */
public class DownloadEntityDBBuilder {

	/**
	 * Status and progress are not written, so a saved row keeps only what identifies and names the
	 * download.
	 */
	public ContentValues deconstruct(DownloadEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put("hashId", entity.getHashid());
		cv.put("display_name", entity.getDisplayName());
		cv.put("media_name", entity.getMedianame());
		cv.put("file_length", entity.getFileSize());
		cv.put("media_mid", entity.getMid());
		cv.put("download_url", entity.getDownloadUrl());
		cv.put("request_downloadInfo_url", entity.getPurl());
		cv.put("media_taskname", entity.getTaskname());
		cv.put("media_type", entity.getMediatype());
		cv.put("picture", entity.getPicture());
		return cv;
	}

	/**
	 * The cursor must already be positioned on a row; getColumnIndex returns -1 for a missing
	 * column, and reading index -1 fails.
	 */
	public DownloadJob build(Cursor c) {
		DownloadEntity entity = new DownloadEntity();
		entity.setHashid(c.getString(c.getColumnIndex("hashId")));
		entity.setDisplayName(c.getString(c.getColumnIndex("display_name")));
		entity.setMedianame(c.getString(c.getColumnIndex("media_name")));
		entity.setFileSize(c.getLong(c.getColumnIndex("file_length")));
		entity.setMid(c.getString(c.getColumnIndex("media_mid")));
		entity.setDownloadUrl(c.getString(c.getColumnIndex("download_url")));
		entity.setPurl(c.getString(c.getColumnIndex("request_downloadInfo_url")));
		entity.setTaskname(c.getString(c.getColumnIndex("media_taskname")));
		entity.setMediatype(c.getString(c.getColumnIndex("media_type")));
		entity.setPicture(c.getString(c.getColumnIndex("picture")));
		// A null downloaded column reads as 0
		entity.setDownloaded(c.getInt(c.getColumnIndex("downloaded")));

		// Start id 0 and the fixed download directory; the job constructor sets the downloaded
		// size from the length of the file already on disk.
		DownloadJob job = new DownloadJob(entity, DownloadHelper.getDownloadPath(), 0);
		// Any other value, including 0 for a null column, leaves the status the entity already
		// had.
		if (entity.getDownloaded() == 1) {
			// 已完成：状态 5，进度 100
			job.setStatus(5);
		}
		return job;
	}
}
