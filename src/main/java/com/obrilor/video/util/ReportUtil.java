/*
 * Sends usage statistics in two ways. mediaViewReported and reportJsonferesp build a GET URL on
 * the stats server from device, version, network and SID values, then hand it to a NetWorkTask
 * with a message tag. The toUploadReport overloads and upLoadOrderInfo instead join fields with
 * commas after an UploadUtils header and write the line as offline data with the ub_apad_ prefix.
 * The int constants are category and ranking codes kept for callers.
 */
package com.obrilor.video.util;

import android.content.Context;

import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.newutils.DeviceInfoUtil;
import com.obrilor.video.report.UploadUtils;

public class ReportUtil {
	public static final int MOVIE_TAG = 17;
	public static final int TV_TAG = 18;
	public static final int ANIMATION_TAG = 19;
	public static final int ARTS_TAG = 20;
	public static final int DAILY = 21;
	public static final int WEEKLY = 22;
	public static final int TOTAL_RANK = 23; 
	public static final int CLEAR_HISTORY = 15; 
	public static final int DOWNLOAD = 16; 
	public static final String REPORTED_URL = "http://stat.videoapp.example/ecom_mobile/";
	
	public static final String LOG_CONTROL_URL = "http://update.videoapp.example/app/config/?client=aphone";
	/**
	 * 上报播放视频的信息
	 * @param context
	 * @param type 媒体大类
	 * @param mid 媒体ID
	 */
	public static void mediaViewReported(Context context,String type,String mid,int resolution,String result){
		// Values are concatenated without URL encoding, so type, mid and result must hold no
		// characters that need escaping. Example: type movie, mid 123, resolution 2 and result 1
		// give ...mediainfo?dev=...&type=movie&mid=123&flag=2&sid=...&tunerok=1.
		String compel_url = REPORTED_URL + "mediainfo" + "?" + 
							"dev=" + DeviceInfoUtil.getDeviceInfo(context) + "&" + 
							"type=" + type + "&" +
							"mid=" + mid + "&" +
							"flag=" + resolution + "&" +
							"sid=" + SIDConstant.getSID(context) + "&" +
							"tunerok" + "=" + result;
		new NetWorkTask().execute(context, Utils.REPORTED_MESSAGE_TAG, null, compel_url);

	}
	/**
	 * 上报json播放接口回应时间
	 * @param context
	 * @param time
	 */
	public static void reportJsonferesp(Context context,long time,int code) {
		// A null context returns early, since every query value below is read from it.
		if(context == null){
			return;
		}
		String rt_url = REPORTED_URL + "jsonferesp" + "?" + 
				"dev=" + DeviceInfoUtil.getReportDeviceInfo(context) + "&" + 
				"mac=" + Utils.getLocalMacAddress(context) + "&" +
			    "ver=" + Utils.getAppVersionName(context) + "&" + 
			    "nt=" + Utils.reportNetType(context) + "&" +
		        "rt=" + time + "&" +
			    "ok=" + code + "&" +
		        "sid=" + SIDConstant.getSID(context);
		new NetWorkTask().execute(context, Utils.FRIST_BUFFERRE_PORTED_MESSAGE_TAG, null, rt_url);

	}
	public static void toUploadReport(Context context,MediaItem item,String clktnd,String rank) {
		// Concatenation would print null as the text "null", so it becomes an empty field instead.
		if(clktnd == null){
			clktnd = "";
		}
		String messageBody = UploadUtils.offlineDataHeader("ubmediacategory") + "," +
										   item.getMid() + "," +
										   item.getHashid() + "," +
										   item.getMediatype() + "," +
										   clktnd + "," +
										   rank + "," +
										   SIDConstant.getSID(context);
		 UploadUtils.writeOfflineData(messageBody, "ub_apad_");
		 
	}
	public static void toUploadReport(Context context,String clktnd,String mid,String mediatype) {
		if(clktnd == null){
			clktnd = "";
		}
		// This overload has no hash id or rank, so it writes an empty hash id and a rank of 1 in
		// the same field positions as the other overload.
		String messageBody = UploadUtils.offlineDataHeader("ubmediacategory") + "," +
										   mid + "," +
										   ""  + "," +
										   mediatype + "," +
										   clktnd + "," +
										   "1" + "," +
										   SIDConstant.getSID(context);
		 UploadUtils.writeOfflineData(messageBody, "ub_apad_");
		 
	}

	public static void upLoadOrderInfo(String orderInfo,Context context) {
		String messageBody = UploadUtils.offlineDataHeader("uborderinfo") + 
								"," + orderInfo + 
								"," + SIDConstant.getSID(context);
		UploadUtils.writeOfflineData(messageBody, "ub_apad_");
	}
}
