/*
 * Computes the download rate from the device-wide received-byte counter and the elapsed-realtime
 * clock. The previous reading is kept in static fields shared by all callers.
 */
package com.obrilor.video.videoplayer;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * 由 TrafficStats 两次读数之差计算当前下行速率，供加载/缓冲提示显示（如 "123KB/s"）
 */
public class TrafficStatsUtil {

	private static long mLastRxBytes = -1;
	private static long mLastTime = 0;

	/**
	 * 两次调用之间收到的字节数除以间隔；第一次调用或设备不支持统计时为 "0KB/s"
	 */
	public static synchronized String countCurRate() {
		long rxBytes = TrafficStats.getTotalRxBytes();
		long now = SystemClock.elapsedRealtime();
		long rate = 0;
		if (rxBytes != TrafficStats.UNSUPPORTED && mLastRxBytes >= 0 && rxBytes >= mLastRxBytes && now > mLastTime) {
			// Integer arithmetic truncates: 2048000 bytes over 1000 ms gives 2000 KB/s, and
			// anything under 1 KB/s shows as 0.
			rate = (rxBytes - mLastRxBytes) * 1000 / (now - mLastTime) / 1024;
		}
		mLastRxBytes = rxBytes == TrafficStats.UNSUPPORTED ? -1 : rxBytes;
		mLastTime = now;
		return rate + "KB/s";
	}
}
