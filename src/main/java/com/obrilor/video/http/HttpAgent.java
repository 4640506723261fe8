/*
 * Makes blocking HttpURLConnection calls and turns every outcome into a two-element array, so
 * callers test element 0 instead of catching exceptions. Both requests use open for the timeouts
 * and answer for reading the reply. Each connection is disconnected in finally, whether the call
 * succeeded, failed or threw.
 */
package com.obrilor.video.http;

import android.content.Context;

import com.obrilor.video.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP access for DataMode. Every call answers {status, body}: status "200" with the body on
 * success, the HTTP code with the error text otherwise, "-1" when no answer came. Never null.
 */
public class HttpAgent {
	private static final String TAG = "HttpAgent";
	private static final int TIMEOUT = 15000;

	/**
	 * The context is not needed for the requests themselves.
	 */
	public HttpAgent(Context context) {
	}

	/**
	 * attempt 1 is DataMode's retry and waits twice as long; kind is logged only.
	 */
	public String[] getMessageByGet(String params, String url, String session, int attempt, int kind) {
		LogUtil.v(TAG, "GET " + url + " attempt=" + attempt + " kind=" + kind);
		if (url == null) {
			return new String[] { "-1", "url is null" };
		}
		HttpURLConnection conn = null;
		try {
			// The timeout grows with attempt: 0 gives 15000 ms and 1 gives 30000 ms. The value
			// applies separately to connecting and to reading.
			conn = open(url, TIMEOUT * (attempt + 1));
			return answer(conn);
		} catch (Exception e) {
			LogUtil.e(TAG, "GET " + url + ": " + e);
			// Any failure before a status code arrives, such as a malformed URL, a refused
			// connection or a timeout, becomes "-1" with the exception's message appended.
			return new String[] { "-1", "网络连接失败：" + e.getMessage() };
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the feedback form as application/x-www-form-urlencoded UTF-8.
	 */
	public String[] requestMessageByPost(String url, String client, String ver, String type,
			String desc, String email, String qq, String phone) {
		HttpURLConnection conn = null;
		try {
			// Every field is URL-encoded in UTF-8, and a null field becomes an empty value; for
			// example, a missing qq is sent as "qq=".
			String body = "client=" + encode(client) + "&ver=" + encode(ver) + "&type=" + encode(type)
					+ "&askDescription=" + encode(desc) + "&email=" + encode(email)
					+ "&qq=" + encode(qq) + "&phone=" + encode(phone);
			byte[] bytes = body.getBytes("UTF-8");
			conn = open(url, TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixing the length from the encoded bytes sends a Content-Length header and streams
			// the body without buffering. It must be set before getOutputStream.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return answer(conn);
		} catch (Exception e) {
			LogUtil.e(TAG, "POST " + url + ": " + e);
			return new String[] { "-1", "网络连接失败：" + e.getMessage() };
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static HttpURLConnection open(String url, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String[] answer(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Codes of 400 and above are read from the error stream, which may be null. Either way,
		// the body is read in full before the code is judged.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		String body = in == null ? "" : read(in);
		// Only 200 counts as success. Any other code, for example 204 or 404, is returned as its
		// number with a generic error text, and the body is dropped.
		if (code != HttpURLConnection.HTTP_OK) {
			return new String[] { String.valueOf(code), "服务器错误（" + code + "）" };
		}
		return new String[] { "200", body };
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
