package com.obrilor.video.report;

import android.content.Context;

/**
 * UploadReportImpl builds the report URL and sends it with NetWorkTask.
 */
public interface UploadReport {

	/**
	 * 数据上报
	 * @param context
	 * @param behavior
	 * @param urlArg
	 * @param requestType
	 */
	void doUploadReport(Context context, String behavior, String urlArg, int requestType);

	/**
	 * 冷启动数据上报
	 * 
	 * @param behavior
	 *            数据类型
	 * @param coldBootType
	 *            启动方式
	 * @param startTime
	 *            启动时间
	 */
	void doUploadReport(String behavior, String coldBootType, long startTime);
}
