/*
 * Holds the address and short key names for reporting download statistics, plus a static flag that
 * is not final like the rest and records for the whole process whether that report has been sent.
 */
package com.obrilor.video.download;

public class DownloadConstant {

	public static final String DOWNLOAD_REPORT_REQUEST_URL = "http://stat.videoapp.example/ecom_mobile/rateinfo";

	public static final String DOWNLOAD_REPORT_TIME = "tm";
	public static final String DOWNLOAD_REPORT_FLAG = "flag";
	public static final String DOWNLOAD_REPORT_URL = "url";
	public static final String DOWNLOAD_REPORT_DRATE = "drate";
	public static final String DOWNLOAD_REPORT_EVENT = "ev";
	public static final String DOWNLOAD_REPORT_HASHID = "ih";
	public static final String DOWNLOAD_REPORT_RT = "rt";

	// 下载统计数据是否已上报
	public static boolean isReportTed = false;

}
