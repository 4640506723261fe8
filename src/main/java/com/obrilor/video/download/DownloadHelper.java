/*
 * Derives where a download lives on disk and how it is named, from the entity's display name and a
 * fixed directory under Utils.SAVE_FILE_PATH_DIRECTORY. DownloadJob and the DB builder use these
 * paths to resume or size files.
 */
package com.obrilor.video.download;

import com.obrilor.video.util.Utils;

import java.io.File;

/**
 * 下载文件的路径与命名：文件保存在 getDownloadPath() 下，名为 displayName + ".mp4"（与 DownloadTask 写入的一致）
 */
public class DownloadHelper {

	private static final String DOWNLOAD_DIR = "/download";
	private static final String FILE_SUFFIX = ".mp4";

	public static String getDownloadPath() {
		// Plain string concatenation, so the base constant must not end with a slash, or the path
		// gets a doubled one.
		return Utils.SAVE_FILE_PATH_DIRECTORY + DOWNLOAD_DIR;
	}

	public static String getAbsolutePath(DownloadEntity entity, String dir) {
		// A display name such as "A" gives "<dir>/A.mp4"; a null display name gives "null.mp4".
		return new File(dir, entity.getDisplayName() + FILE_SUFFIX).getPath();
	}

	/**
	 * 显示名：片名与集名相同（或无集名）时只用片名，否则两者相连，如 "A" + "第1集"
	 */
	public static String constructName(DownloadEntity entity) {
		String name = entity.getMedianame();
		String task = entity.getTaskname();
		// Without a media name the task name is returned, and may itself be null.
		if (name == null) {
			return task;
		}
		if (task == null || name.equals(task)) {
			return name;
		}
		// Joined with no separator, e.g. "A" and "B" give "AB".
		return name + task;
	}

	/**
	 * 磁盘上已下载的字节数，文件不存在时为 0
	 */
	public static long getDownloadedFileSize(DownloadEntity entity) {
		File file = new File(getAbsolutePath(entity, getDownloadPath()));
		// A directory at that path would report its own length rather than 0.
		return file.exists() ? file.length() : 0;
	}
}
