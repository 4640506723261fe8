package com.obrilor.video.http;

import android.content.Context;
import android.os.Handler;

import com.obrilor.video.util.LogUtil;

public class DataAnalysisHelper {

	protected final static String TAG = "DataMode";

	protected Context													mContext;

	public DataAnalysisHelper(Context context) {
		mContext = context;
	}

	protected boolean comparisonNetworkStatus(String[] code, Handler handler) {
		boolean result = true;
		LogUtil.v("CODE_HTTP " + code[0]);
		if ("200".equals(code[0])) {
			result = true;
		} else if ("2000".equals(code[0])) {
			// an expired session is only logged and does not count as a failure
			LogUtil.e(TAG,"----Session expires, re-request session");
		} else {
			result = false;
		}
		return result;
	}

}
