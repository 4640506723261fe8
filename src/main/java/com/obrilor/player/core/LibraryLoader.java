/*
 * Loads the native codec and player libraries once per process. It derives two candidate library
 * directories from the Context, picks a codec/player pair from the CPU type reported by Utils, and
 * drops to the armv6 vfp pair when the preferred player library is in neither directory. If the
 * chosen player library is still missing, it unpacks the APK's libraries into the files-based
 * directory first. The static fields are shared by every caller, and GetPath reports the directory
 * used only after a load has succeeded.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.util.Log;

import com.obrilor.video.util.Utils;

import java.io.File;
import java.io.IOException;

public class LibraryLoader {

	private static final String TAG = "LibraryLoader";

	private static String mAppRootPath = null;

	private static String mAppFilesPath = null;

	private static String mAppPath = null;
	
	/**
	 * Set only after both System.load calls return, so a failed or skipped load leaves it false
	 * and a later call tries again.
	 */
	private static boolean isLoaded = false;

	public static String GetPath() {

		// Before a successful load this returns null, even if the paths were already computed.
		if (!isLoaded) {
			return null;
		}

		return mAppPath;
	}

	public static void loadLibrary(Context context) {

		//if library fsplayer and codec are already loaded , return  
		if (isLoaded) {
		    Log.e(TAG, " library codec and fsplayer are already loaded !");
			return;
		}
		
		// A null context returns quietly without loading anything, so isLoaded stays false.
		if (context == null) {
			return;
		}

		// library path
		if (context.getFilesDir() != null) {
			mAppRootPath = context.getFilesDir().getParent() + "/lib";
			mAppFilesPath = context.getFilesDir() + "/lib";

		} else {
			String pkgName = context.getPackageName();
			if (pkgName != null) {
				mAppRootPath = "/data/data/" + pkgName + "/lib";
				mAppFilesPath = "/data/data/" + pkgName + "/files/lib";
			} else {
				mAppRootPath = "/data/data/com.obrilor.video/lib";
				mAppFilesPath = "/data/data/com.obrilor.video/files/lib";
			}

		}

		// the lib name
		String libCodec = null;
		String libFSPlayer = null;
		int type = Utils.getCpuType();

		// 4: armv7 neon, 3: armv7 vfp3, otherwise armv6 vfp
		if (type == 4) {
			Log.d(TAG, "load lib neon");
			libCodec = "libcodec_armv7neon.so";
			libFSPlayer = "libfsplayer_armv7neon.so";

			// if the lib exists in neither path, fall back to armv6 vfp
			if (!new File(mAppRootPath, "libfsplayer_armv7neon.so").exists()
					&& !new File(mAppFilesPath, "libfsplayer_armv7neon.so").exists()
					) {
				libCodec = "libcodec_armv6vfp.so";
				libFSPlayer = "libfsplayer_armv6vfp.so";
			}
		} else if (type == 3) {
			Log.d(TAG, "load lib armv7 vfp3");
			libCodec = "libcodec_armv7vfp3.so";
			libFSPlayer = "libfsplayer_armv7vfp3.so";

			// if the lib exists in neither path, fall back to armv6 vfp
			if ( !new File(mAppRootPath, "libfsplayer_armv7vfp3.so").exists() 
					&& !new File(mAppFilesPath, "libfsplayer_armv7vfp3.so").exists()
					 ) {
				libCodec = "libcodec_armv6vfp.so";
				libFSPlayer = "libfsplayer_armv6vfp.so";
			}
		} else {
			Log.d(TAG, "load lib armv6 vfp");
			libCodec = "libcodec_armv6vfp.so";
			libFSPlayer = "libfsplayer_armv6vfp.so";
		}

		// Only the player library decides the directory, and the root path wins when both
		// directories have it. The codec is then expected to sit in the same directory.
		if (new File(mAppRootPath, libFSPlayer).exists()) {
			mAppPath = mAppRootPath;
		} else if (new File(mAppFilesPath, libFSPlayer).exists()) {
			mAppPath = mAppFilesPath;
		} else {
			// Extraction targets mAppFilesPath, so that directory is used afterwards. An
			// extraction failure becomes an UnsatisfiedLinkError.
			try {
				PackageHelper.unpackNativeLibs(context, mAppFilesPath);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new UnsatisfiedLinkError(e.getMessage());
			}
			mAppPath = mAppFilesPath;
		}

		Log.d(TAG, " This app working path is " + mAppPath);

		// The codec is loaded before the player library.
		System.load(new File(mAppPath, libCodec).getAbsolutePath());
		System.load(new File(mAppPath, libFSPlayer).getAbsolutePath());
		isLoaded = true;
	}

}
