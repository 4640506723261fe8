/*
 * Stores one play-history row per media id in the shared app database, with resume data and a
 * last-played timestamp. All access goes through a synchronized singleton bound to the current
 * FSApplication, so reads and writes from different threads are serialised on one helper. save
 * upserts by mid, findByHashid and findByOrder map rows back through read(), and autoDelete trims
 * the table to the newest entries by playedtime. The COLUMNS array fixes the column order that
 * read() depends on by index.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.FSApplication;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录（库 Utils.DB_NAME，表 play_history）：每个媒体（mid）一条，保存语言、剧集序号、续播位置、
 * 已下载比例、大小与最后播放时间。播放器 FSVideoView 写入，首页历史弹框、详情框和播放器启动时读取。
 */
public class PlayHistoryDao {
	private static final String TAG = "PlayHistoryDao";
	private static final String TABLE = "play_history";
	/**
	 * Order matters: read() takes values by position, e.g. index 10 is movie_position and index 14
	 * is playedtime, so a column added or moved here must be mirrored there.
	 */
	private static final String[] COLUMNS = { "mid", "medianame", "hashid", "taskname", "mediatype", "fsp", "purl",
			"mpurl", "durl", "language", "movie_position", "position", "percent", "size", "playedtime" };

	/**
	 * Guarded by the class lock through the synchronized getInstance.
	 */
	private static PlayHistoryDao mInstance;
	private final Context mContext;
	private final PlayHistoryHelper mHelper;

	private PlayHistoryDao(Context context) {
		mContext = context;
		mHelper = new PlayHistoryHelper(context);
	}

	/**
	 * 单例跟随当前的 FSApplication（应用对象换了时重新打开库）
	 */
	public static synchronized PlayHistoryDao getInstance() {
		// Compared by reference: a new application object gives a fresh DAO and helper, and the
		// old instance is simply replaced.
		if (mInstance == null || mInstance.mContext != FSApplication.getInstance()) {
			mInstance = new PlayHistoryDao(FSApplication.getInstance());
		}
		return mInstance;
	}

	/**
	 * 按媒体 id 查找（调用方传的都是 mid），没有时返回 null
	 */
	public synchronized PlayHistoryInfo findByHashid(String mid) {
		if (mid == null) {
			return null;
		}
		// The query matches the mid column, not hashid, despite the method name; mid is UNIQUE, so
		// at most one row comes back.
		Cursor c = mHelper.getReadableDatabase().query(TABLE, COLUMNS, "mid = ?", new String[] { mid }, null, null,
				null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 按播放时间排序，"desc" 最新的在前，"asc" 最早的在前
	 */
	public synchronized List<PlayHistoryInfo> findByOrder(String order) {
		// Anything other than "asc" in any case, including null, sorts newest first.
		String direction = "asc".equalsIgnoreCase(order) ? "ASC" : "DESC";
		List<PlayHistoryInfo> list = new ArrayList<PlayHistoryInfo>();
		Cursor c = mHelper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null,
				"playedtime " + direction + ", _id " + direction);
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 只保留最近播放的 keep 条
	 */
	public synchronized void autoDelete(int keep) {
		// The subquery picks the newest keep ids and everything else is deleted; with keep 3 and
		// 10 rows, 7 go, and a negative keep becomes LIMIT 0, which clears the table.
		mHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id NOT IN (SELECT _id FROM " + TABLE
				+ " ORDER BY playedtime DESC, _id DESC LIMIT ?)", new Object[] { Math.max(keep, 0) });
	}

	public synchronized void deleteAllData() {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	public synchronized int findTota() {
		// queryNumEntries returns a long; it is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), TABLE);
	}

	public synchronized void delete(String mid) {
		if (mid != null) {
			mHelper.getWritableDatabase().delete(TABLE, "mid = ?", new String[] { mid });
		}
	}

	/**
	 * 写入一条记录：同一 mid 已有记录时整条替换（播放列表不入库）
	 */
	public synchronized void save(PlayHistoryInfo info) {
		// Without a mid there is no key to upsert on, so the record is dropped silently.
		if (info == null || Utils.isEmpty(info.getMid())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mid", info.getMid());
		values.put("medianame", info.getMedianame());
		values.put("hashid", info.getHashid());
		values.put("taskname", info.getTaskname());
		values.put("mediatype", info.getMediatype());
		values.put("fsp", info.getFsp());
		values.put("purl", info.getPurl());
		values.put("mpurl", info.getMpurl());
		values.put("durl", info.getDurl());
		values.put("language", info.getLanguage());
		values.put("movie_position", info.getMovie_position());
		values.put("position", info.getPosition());
		values.put("percent", info.getPercent());
		values.put("size", info.getSize());
		values.put("playedtime", info.getPlayedtime());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Update first keeps the row's _id and avoids the UNIQUE conflict on mid; only when no row
		// matched is a new one inserted.
		if (db.update(TABLE, values, "mid = ?", new String[] { info.getMid() }) == 0) {
			db.insert(TABLE, null, values);
		}
		LogUtil.i(TAG, "save history mid=" + info.getMid() + " position=" + info.getPosition());
	}

	/**
	 * Reads by position, so the cursor must come from a query that uses COLUMNS as its projection.
	 */
	private static PlayHistoryInfo read(Cursor c) {
		PlayHistoryInfo info = new PlayHistoryInfo();
		info.setMid(c.getString(0));
		info.setMedianame(c.getString(1));
		info.setHashid(c.getString(2));
		info.setTaskname(c.getString(3));
		info.setMediatype(c.getString(4));
		info.setFsp(c.getString(5));
		info.setPurl(c.getString(6));
		info.setMpurl(c.getString(7));
		info.setDurl(c.getString(8));
		info.setLanguage(c.getString(9));
		info.setMovie_position(c.getInt(10));
		info.setPosition(c.getInt(11));
		info.setPercent(c.getString(12));
		info.setSize(c.getString(13));
		// playedtime is read as long to match the millisecond-sized values the sort and trim use.
		info.setPlayedtime(c.getLong(14));
		return info;
	}

	private static class PlayHistoryHelper extends SQLiteOpenHelper {

		PlayHistoryHelper(Context context) {
			super(context, Utils.DB_NAME, null, Utils.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onUpgrade call this on a database that already has the table
			// without failing.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mid TEXT UNIQUE, medianame TEXT, hashid TEXT, taskname TEXT, mediatype TEXT, fsp TEXT, "
					+ "purl TEXT, mpurl TEXT, durl TEXT, language TEXT, movie_position INTEGER, position INTEGER, "
					+ "percent TEXT, size TEXT, playedtime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading only creates the table when it is absent; existing rows and columns are
			// left as they are.
			onCreate(db);
		}
	}
}
