/*
 * Reads and retires download records kept in their own database file, separate from the current
 * download tables. findDownloadInfos maps every row to a DownloadInfo. deleteDownloadTable drops
 * the table, and isFirst checks a file name against the hash_id column. Each method opens the
 * database through the shared helper and closes it again in its finally block, so no connection
 * stays open between calls. After the drop, onCreate does not run again for the existing file, so
 * later queries throw SQLiteException; the catch blocks turn that into an empty list or a true
 * result.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版下载记录（一行一个 DownloadInfo），独立的数据库文件 download_info.db。
 * 启动时 DownloadProvider 把记录迁到新库后删表；表不存在时查询返回空、isFirst 返回 true。
 */
public class DownloadDao {
	private static final String TAG = "DownloadDao";
	private static final String DB_NAME = "download_info.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "download_info";

	/**
	 * Opens download_info.db lazily on the first getReadable/getWritableDatabase call; every
	 * method here closes it in its finally block.
	 */
	private DownloadInfoHelper mHelper;

	public DownloadDao(Context context) {
		mHelper = new DownloadInfoHelper(context);
	}

	public List<DownloadInfo> findDownloadInfos() {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		Cursor c = null;
		try {
			// Null projection, selection and order read every column of every row in storage
			// order; the column names looked up below must match onCreate.
			c = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setUrl(c.getString(c.getColumnIndex("url")));
				info.setFileLength(c.getInt(c.getColumnIndex("file_length")));
				info.setHashId(c.getString(c.getColumnIndex("hash_id")));
				info.setMediaName(c.getString(c.getColumnIndex("media_name")));
				info.setmType(c.getString(c.getColumnIndex("m_type")));
				info.setMid(c.getString(c.getColumnIndex("mid")));
				info.setPicture(c.getString(c.getColumnIndex("picture")));
				info.setDurl(c.getString(c.getColumnIndex("durl")));
				info.setTaskName(c.getString(c.getColumnIndex("task_name")));
				infos.add(info);
			}
		} catch (SQLiteException e) {
			// Reached when the table was already dropped; the list built so far, normally empty,
			// is still returned.
			LogUtil.i(TAG, "no legacy download table: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			// Closing the helper here means the next call on this DAO reopens the database from
			// scratch.
			mHelper.close();
		}
		return infos;
	}

	public void deleteDownloadTable() {
		try {
			// IF EXISTS makes a second drop a no-op instead of an error.
			mHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
		} catch (SQLiteException e) {
			LogUtil.e(TAG, "drop failed: " + e.getMessage());
		} finally {
			mHelper.close();
		}
	}

	/**
	 * fileName 为 hashid + ".mp4"；true 表示旧库里没有这条下载记录
	 */
	public boolean isFirst(String fileName) {
		// A name without the ".mp4" suffix is used unchanged as the hash id, e.g. "abc.mp4"
		// becomes "abc" but "abc" stays "abc".
		String hashId = fileName;
		if (fileName != null && fileName.endsWith(".mp4")) {
			hashId = fileName.substring(0, fileName.length() - ".mp4".length());
		}
		Cursor c = null;
		try {
			c = mHelper.getReadableDatabase().query(TABLE, new String[] { "hash_id" }, "hash_id = ?",
					new String[] { String.valueOf(hashId) }, null, null, null);
			// moveToFirst is false when no row matches, so an unknown hash id returns true.
			return !c.moveToFirst();
		} catch (SQLiteException e) {
			// A missing table or any other SQLite error counts as "no record".
			return true;
		} finally {
			if (c != null) {
				c.close();
			}
			mHelper.close();
		}
	}

	private static class DownloadInfoHelper extends SQLiteOpenHelper {

		DownloadInfoHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only when the database file is first created; dropping the table later does not
		 * make it run again.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "url TEXT, file_length INTEGER, hash_id TEXT, media_name TEXT, m_type TEXT, "
					+ "mid TEXT, picture TEXT, durl TEXT, task_name TEXT)");
		}

		/**
		 * Version is 1, so there has been no upgrade path to handle.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
