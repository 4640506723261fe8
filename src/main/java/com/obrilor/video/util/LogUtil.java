/*
 * Forwards to android.util.Log, using the shared tag when none is given. String.valueOf turns a
 * null message into the text "null". Since DEBUG is the constant true, v calls always log.
 */
package com.obrilor.video.util;

import android.util.Log;

/**
 * 日志输出；DEBUG 为 false 时 v 级别不输出
 */
public class LogUtil {
	private static final String TAG = "obrilor";
	private static final boolean DEBUG = true;

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}
