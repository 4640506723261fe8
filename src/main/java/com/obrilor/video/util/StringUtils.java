/*
 * Small string helpers: ensuring exactly one trailing slash, formatting milliseconds as a clock
 * time, and testing for blank text.
 */
package com.obrilor.video.util;

public class StringUtils {
	
	private final static String TAG = "StringUtils";

	/**
	 * 在末尾补上'/'，已以'/'结尾时不重复添加
	 */
	public static String fixLastSlash(String path) {
		String rPath = "/";
		if (path != null) {
			rPath = path.trim() + "/";
		}
		// Example: "a/" becomes "a//" and drops the extra slash; "a" becomes "a/"; null or ""
		// gives "/".
		if (rPath.length() >= 2 && rPath.charAt(rPath.length() - 2) == '/') {
			return rPath.substring(0, rPath.length() - 1);
		}

		return rPath;
	}
	
	public static String generateTime(long time) {
		// Example: 3725000 ms is 3725 s, giving 01:02:05; 65000 ms gives 01:05, with no hour
		// field.
		int totalSeconds = (int)(time/1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;		
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}	
	}	
	
	public static boolean isBlank(String incoming) {
		if (incoming == null || incoming.trim().equals("")) {
			return true;
		}
		return false;
	}
}
