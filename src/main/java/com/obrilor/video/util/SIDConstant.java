/*
 * Caches the channel id read from assets, reading under the class lock.
 */
package com.obrilor.video.util;

import android.content.Context;

import com.obrilor.video.util.boottrack.enviroment.AndroidProbe;

/**
 * 渠道号（sid）：与 AndroidProbe.getChannelID 同一来源，assets/config 第一行等号后的文字。
 * 读到后缓存；没有 context 或读不到时返回已缓存的值（默认 sidUnknown）
 */
public class SIDConstant {
	private static String sid = AndroidProbe.UNKNOWN_SID;

	public static synchronized String getSID(Context context) {
		if (AndroidProbe.UNKNOWN_SID.equals(sid) && context != null) {
			String line = Utils.getFromAssets(context, "config", false).split("\r\n")[0];
			// A line k=v gives v, and a line with no = is kept whole. An empty result leaves the
			// cached value unknown, so the next call reads the file again.
			String channel = line.substring(line.indexOf("=") + 1);
			if (channel.length() > 0) {
				sid = channel;
			}
		}
		return sid;
	}
}
