package com.obrilor.video.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 渠道号（sid）：与 AndroidProbe.getChannelID 同一来源，assets/config 第一行等号后的文字。
 * 读到后缓存；没有 context 或读不到时返回已缓存的值（默认 sidUnknown）
 */
public class SIDConstant {
	private static final String UNKNOWN_SID = "sidUnknown";
	private static String sid = UNKNOWN_SID;

	public static synchronized String getSID(Context context) {
		if (UNKNOWN_SID.equals(sid) && context != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("config")));
				String line = reader.readLine();
				reader.close();
				String channel = line == null ? "" : line.substring(line.indexOf("=") + 1);
				if (channel.length() > 0) {
					sid = channel;
				}
			} catch (Exception e) {
				LogUtil.e("SIDConstant", "" + e.getMessage());
			}
		}
		return sid;
	}
}
