package com.obrilor.video.report;

import android.app.Activity;
import android.content.Context;

import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;
import com.obrilor.video.util.boottrack.TrackRecord;
import com.obrilor.video.util.boottrack.enviroment.AndroidProbe;

import java.util.List;

/**
 * 启动各阶段时间统计，以及日志上报。
 */
public class BootTrackUploadReporter {

	/** 启动上报类型标识 */
	public static final String REPORT_TYPE = "bootstrap";

	/**
	 * One shared instance serves every screen, so the probe and the boot record persist from
	 * gatherRecord to uploadRecord.
	 */
	private static BootTrackUploadReporter mReporter = null;
	private Context mContext;
	private AndroidProbe mProbe = new AndroidProbe();
	/**
	 * The record is built on the same probe that refreshContext reconfigures, so the record sees
	 * whichever activity was passed last.
	 */
	private TrackRecord mRecord = new TrackRecord(mProbe);

	private static final String TAG = "BootTrackUploadReporter";

	private BootTrackUploadReporter() {
	}

	/**
	 * 获取BootTrackReporter的实例
	 * 
	 * @return 实例
	 */
	public static BootTrackUploadReporter getInstance() {
		// The instance is created on the first call, and later calls return that same object.
		if (mReporter == null) {
			mReporter = new BootTrackUploadReporter();
		}

		return mReporter;
	}

	private void refreshContext(Activity activity) {
		mContext = activity;
		mProbe.configContext(activity);
	}

	private void upload(String urlArgs) {
		new NetWorkTask().execute(mContext, Utils.APP_START_REPORTED_MESSAGE_TAG, null, wrapURL(urlArgs));
	}
	
	private String wrapURL(String urlArgs){
		
		// Saved history reports that already begin with REPORTED_URL are sent unchanged, so the
		// prefix is never added twice.
		if(urlArgs.startsWith(Utils.REPORTED_URL))
			return urlArgs;
		
		// For example, the arguments "a=1" become REPORTED_URL + "bootstrap?a=1".
		return Utils.REPORTED_URL + REPORT_TYPE + "?" + urlArgs;
	}

	/**
	 * Refreshes the context and starts tracking a new boot.
	 * 
	 * @param activity
	 *            the activity which needs boot.
	 * @param bootType
	 *            the boot type to track
	 */
	public void gatherRecord(Activity activity, int bootType) {
		refreshContext(activity);
		mRecord.trackStart(bootType);
	}

	public int getCurrentBootType() {
		return mRecord.geBootType();
	}

	public boolean isInTracking() {
		return mRecord.hasData();
	}

	/**
	 * Stops tracking and uploads the record; for boot type 1 the saved
	 * history reports are uploaded first.
	 * 
	 * @param activity
	 *            the activity that triggers boot tracking
	 * @param status
	 *            boot succeeded or not
	 */
	public void uploadRecord(Activity activity, boolean status) {
		refreshContext(activity);
		mRecord.trackStop(status);

		// Only boot type 1 sends the saved history. Those reports are cleared from preferences
		// when they are read, before any of them is sent.
		if (getCurrentBootType() == 1) {

			LogUtil.i(TAG, "To upload history boot reports!!");

			List<String> savedReports = UploadUtils.getAndCleanSavedReports(mContext, REPORT_TYPE);

			for (String record : savedReports) {
				LogUtil.i(TAG, "One History Record: " + record);
				upload(record);
			}

			LogUtil.i(TAG, "Uploaded all history boot reports!!");
		}

		// The record is serialized after trackStop and before reset, because reset clears the data
		// that isInTracking checks.
		upload(mRecord.toString());
		LogUtil.i(TAG, "BootTrackUploadReporter-->" + mRecord.toString());

		mRecord.reset();
	}

	/**
	 * Same as {@link #uploadRecord(Activity, boolean)} with the last used
	 * context.
	 * 
	 * @param status
	 *            boot succeeded or not
	 */
	public void uploadRecord(boolean status) {
		// mContext is the activity from the last refreshContext. Before any activity has been
		// passed, this passes null.
		uploadRecord((Activity) mContext, status);
	}

}
