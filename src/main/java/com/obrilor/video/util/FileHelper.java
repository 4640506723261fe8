/*
 * Two blocking helpers that log problems instead of throwing them. One writes text to a file; the
 * other sends a file's bytes in a single POST and reports whether the server accepted them.
 */
package com.obrilor.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 日志文件的写入与上传
 */
public class FileHelper {
	private static final String TAG = "FileHelper";

	/**
	 * Writes content to path as UTF-8, after what the file holds when append is true.
	 */
	public static void WriteStringToFile(String content, String path, boolean append) {
		Writer writer = null;
		try {
			File file = new File(path);
			// Missing parent directories are created first. A path with no parent, such as a bare
			// file name, skips this step.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// With append false the file is truncated, so a null content leaves an empty file.
			writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			writer.write(content == null ? "" : content);
		} catch (Exception e) {
			LogUtil.e(TAG, "write " + path + ": " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * POSTs the file's bytes to url; true when the server answers HTTP 200.
	 */
	public static boolean uploadFile(String filePath, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			// The body length is fixed to the file's size so the bytes stream without buffering. A
			// missing file throws at the FileInputStream, and the call returns false.
			conn.setFixedLengthStreamingMode((int) file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Closing the output before reading the response code completes the request. Any code
			// other than 200 gives false.
			out.close();
			int code = conn.getResponseCode();
			LogUtil.i(TAG, "upload " + filePath + " -> " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogUtil.e(TAG, "upload " + filePath + ": " + e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
