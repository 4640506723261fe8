/*
 * Fetches whether the remote control is locked. getControlData makes a GET request through
 * HttpAgent, retrying once with the fourth argument changed from 0 to 1. It returns "0" unless a
 * response passes the inherited comparisonNetworkStatus check, in which case the JSON "flag" value
 * is parsed.
 */
package com.obrilor.video.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataAnalysis extends DataAnalysisHelper {

	private HttpAgent httpAgent;

	public ReportDataAnalysis(Context mContext, HttpAgent httpAgent) {
		super(mContext);
		this.httpAgent = httpAgent;
	}

	/**
	 * Returns "0" for an empty body, the text "null", or a body that cannot be parsed as JSON. Any
	 * flag ending in "1" becomes "1". Otherwise the raw flag is returned, or "" when the key is
	 * absent.
	 */
	private String analysisControlLogData(String json, Handler handler) {
		String result = "0";

		if (TextUtils.isEmpty(json) || "null".equals(json)) {
			return result;
		}

		try {

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.optString("flag");

			if (result != null && result.endsWith("1")) {

				result = "1";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取遥控器
	 * 
	 * @param handler
	 * @param urlStr
	 * @return
	 */
	public String getControlData(Handler handler, String urlStr) {

		String[] data = httpAgent.getMessageByGet(null, urlStr,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(data, handler)) {
			// data[1] holds the response body passed to the parser.
			return analysisControlLogData(data[1], handler);
		}

		data = httpAgent.getMessageByGet(null, urlStr, "sessionId",
				1, 0);
		if (comparisonNetworkStatus(data, handler)) {
			return analysisControlLogData(data[1], handler);
		}

		return "0";
	}
}
