/*
 * Holds a context for subclasses and maps a response status code to a pass or fail result, logging
 * each code it checks.
 */
package com.obrilor.video.http;

import android.content.Context;
import android.os.Handler;

import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

public class DataAnalysisHelper {

	protected final static String TAG = "DataMode";

	protected Context													mContext;

	public DataAnalysisHelper(Context context) {
		mContext = context;
	}

	/**
	 * Only code[0] is read, so a zero-length array throws ArrayIndexOutOfBoundsException.
	 */
	protected boolean comparisonNetworkStatus(String[] code, Handler handler) {
		boolean result = true;
		LogUtil.v("CODE_HTTP " + code[0]);
		// Calling equals on the constant means a null code[0] returns false rather than throwing.
		if (Utils.CODE_HTTP_SUCCEED.equals(code[0])) {
			result = true;
		} else if (Utils.CODE_SESSION_EXPIRED.equals(code[0])) {
			// an expired session is only logged and does not count as a failure
			LogUtil.e(TAG,"----Session expires, re-request session");
		} else {
			result = false;
		}
		return result;
	}

}
