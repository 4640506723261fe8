/*
 * Builds report GET URLs from device, network and app details and hands each one to a NetWorkTask
 * to send. The constructor caches a device string from its context for the cold-boot report, while
 * the general report recomputes it from the context passed in.
 */
package com.obrilor.video.report;

import android.content.Context;

import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;

public class UploadReportImpl implements UploadReport {

	private static final int NO_WLAN = -1;
	private static final int DEFAULT_VALUE = 3;

	private String device = "";
	private Context context;

	public UploadReportImpl(Context context) {
		this.context = context;
		// Computed once here; doUploadReport(String, String, long) reuses it, so it reflects the
		// constructor's context.
		device = getDevice();
	}

	/**
	 * 获取device 格式：设备_系统版本_设备名称
	 * 
	 * @return
	 */
	private String getDevice() {
		return Utils.getDeviceType(context) + "_" + Utils.getOSVersion(context) 
				+ "_" + Utils.getDeviceModel();
	}

	@Override
	public void doUploadReport(Context context, String behavior, String urlArg,
			int requestType) {
		
		String device = Utils.getDeviceType(context) + "_" + Utils.getOSVersion(context) + "_"
				+ Utils.getDeviceModel();
		// urlArg is inserted as is between nt and sid, so it must begin with & to form its own
		// parameters.
		String url = Utils.REPORTED_URL + behavior + "?dev=" + device + "&mac="
				+ Utils.getLocalMacAddress(context) + "&ver="
				+ Utils.getAppVersionName(context) + "&nt="
				+ Utils.reportNetType(context) + urlArg + "&sid="
				+ SIDConstant.getSID(context);
		
		new NetWorkTask()
		.execute(context, requestType, null, url);
	}

	@Override
	public void doUploadReport(String behavior, String coldBootType,
			long startTime) {
		// nt is -1 when no network is available, and otherwise whatever reportNetType returns.
		String networkState = String.valueOf(NO_WLAN);
		if (Utils.isAvailable(context)) {
			networkState = String.valueOf(Utils.reportNetType(context));
		}
		// ok is fixed at 1, and ip and broken are sent empty.
		String url = "http://stat.vendor.example/ecom_mobile/"
				+ behavior
				+ "?dev="
				+ device
				+ "&mac="
				+ Utils.getLocalMacAddress(context)
				+ "&ver="
				+ Utils
						.getAppVersionName(context)
				+ "&nt="
				+ networkState
				+ "&btype="
				+ coldBootType
				+ "&btime="
				+ String.valueOf(startTime)
				+ "&ok="
				+ 1
				+ "&sr="
				+ Utils.getWidthPixels(context)
				+ "*"
				+ Utils.getHeightPixels(context)
				+ "&mem="
				+ Utils.getTotalInternalMemory()
				+ "&tdisk="
				+ Utils.getDeviceMemory(context)
				+ "&fdisk="
				+ Utils.getDeviceAvailableMemory(context)
				+ "&sid="
				+ SIDConstant.getSID(context)
				+ "&rt="
				+ System.currentTimeMillis()// 数据上传时间，毫秒
				+ "&ip="
				+ ""
				+ "&broken="
				+ "" + "&imei=" + Utils.getImeiAsRandomNumber(context);

		new NetWorkTask()
				.execute(context, Utils.APP_START_REPORTED_MESSAGE_TAG, null, url);
	}
}
