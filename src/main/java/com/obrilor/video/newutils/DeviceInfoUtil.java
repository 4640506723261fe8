/*
 * Builds one device string by joining the device type, OS version and model from Utils with
 * underscores. The report variant returns exactly the same value.
 */
package com.obrilor.video.newutils;

import android.content.Context;

import com.obrilor.video.util.Utils;

/**
 * 上报用的设备描述；其余设备信息都在Utils里
 */
public class DeviceInfoUtil {

	/**
	 * 获取device 格式：设备_系统版本_设备名称
	 */
	public static String getDeviceInfo(Context context) {
		return Utils.getDeviceType(context) + "_" + Utils.getOSVersion(context) + "_"
				+ Utils.getDeviceModel();
	}

	public static String getReportDeviceInfo(Context context) {
		return getDeviceInfo(context);
	}
}
