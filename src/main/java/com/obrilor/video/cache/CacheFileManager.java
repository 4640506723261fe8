/*
 * Runs one blocking GET through HttpAgent and reduces the two-element result to the response body,
 * or to null for any status other than "200".
 */
package com.obrilor.video.cache;

import com.obrilor.video.http.HttpAgent;

/**
 * Blocking requests for callers that already run off the main thread.
 */
public class CacheFileManager {

	/**
	 * GETs url and returns the body, or null when the request fails.
	 */
	public static String getHttpRequest(String url) {
		String[] message = new HttpAgent(null).getMessageByGet(null, url, null, 0, 0);
		return "200".equals(message[0]) ? message[1] : null;
	}
}
