/*
 * Holds app-wide constants and process-wide mutable flags: broadcast action strings for media
 * scanning, the storage path under the app folder, CPU instruction-set codes, and message codes
 * for the audio and video playlists.
 */
package com.obrilor.video.util;

import android.os.Environment;

public class Constant {
	public static final String MEDIA_SCANNED = "com.obrilor.player.mediascanned";//scan连接
	public static final String MEDIA_SCANNING = "com.obrilor.player.mediascanning";//scan连接
	/**
	 * APPROOTNAME is declared lower down, but it is a compile-time constant, so this forward use
	 * gets "ObrilorPlayer" rather than null; the path ends with a slash.
	 */
	public static final String MEDIAPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constant.APPROOTNAME + "/";
	/**
	 * These flags are not final, so any code may change them; each starts false whenever the
	 * process starts.
	 */
	public static boolean isScaned = false;
	public static boolean isError = false;
	public static boolean isFirst = false;
	public static boolean isFirstScanTips = false;	// 是否是第一次扫描后的出错对话框，仅显示过一次 
	public static boolean isRunning = false;
	public static final String APPROOTNAME = "ObrilorPlayer";
	public static final String TABLE_FILE = "file";
	public static String TAG = "ObrilorPlayer";
	public static String DIR = "Directory";
	public static String activity = null;
	public final static int CPU_INSTRUCTIONSET_ARMV5 = 1;
	public final static int CPU_INSTRUCTIONSET_ARMV6_VFP = 2;
	public final static int CPU_INSTRUCTIONSET_ARMV7_VFPV3 = 3;
	public final static int CPU_INSTRUCTIONSET_NEON = 4;
	public static boolean FILEACTIVITY_IN_BACKGROUND = false;
	public static boolean isBackgroundPlaying = false; 
	public static boolean PLAY_BY_ASSOCIATE = false;// 是否是非Ux入口直接播放
  
	public interface Audio_Msg {
		int AUDIO_PLAYLIST_ITEM_CLICK = 1;
		int AUDIO_KEY_MENU_CLICK = 2;
	}
 
	public interface Video_Msg {
		int VIDEO_PLAYLIST_ITEM_CLICK = 1;
		int VIDEO_KEY_MENU_CLICK = 2;
	}
}
