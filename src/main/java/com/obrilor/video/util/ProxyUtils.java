/*
 * Resolves one redirect hop of a URL by reading the Location header of a 301 or 302 reply.
 */
package com.obrilor.video.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @function 解析重定向
 */
public class ProxyUtils {
	/**
	 * @param originalUrl
	 * @return
	 * @function 获取重定向后的Url
	 */
	public static String getRedirectUrl(String originalUrl) {
		String realUrl = originalUrl;
		try {
		URL url = new URL(originalUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Turning off automatic following makes the 301 or 302 code and its header visible
			// here.
			conn.setInstanceFollowRedirects(false);
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
				// If the header is absent, this yields null, and null is what gets returned.
				realUrl = conn.getHeaderField("Location");
			}
			conn.disconnect();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return realUrl;
	}
	
}
