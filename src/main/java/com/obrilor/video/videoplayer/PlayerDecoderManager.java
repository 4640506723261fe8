/*
 * Holds process-wide decoder state in static fields: whether the system decoder is needed, a
 * first-switch flag, a playback-success flag and a system-player flag. These last only as long as
 * the process, while the chosen decoder type is persisted in SharedPreferences so it survives
 * restarts.
 */
package com.obrilor.video.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerDecoderManager {
	/**
	 * 系统 解码mNeedSysDecoder=true，非系统解码mNeedSysDecoder=false
	 */
	private static boolean mNeedSysDecoder = true;

	/**
	 * 解码器播放
	 */
	public static final int SYSTEM_SURFACEVIEW = 0;
	/**
	 * Both values are child indexes passed to ViewFlipper.setDisplayedChild, so they must match
	 * the order of the two surfaces in the layout.
	 */
	public static final int OBRILOR_SURFACEVIEW = 1;

	/**
	 * 第一次切换解码器
	 */
	private static boolean mFirstDecoder = true;

	/**
	 * 解码器播放成功
	 */
	private static boolean mPlaySucceeded = false;
	/**
	 * 是否使用系统解码器
	 */
	private static boolean mUseSystemPlayer = false;

	/**
	 * 获取上次切换的解码器类型
	 * 
	 * @return 为true 解码类型为系统解码，false 解码类型为非系统解码
	 */
	public static boolean getPlayerdecoding(Context mContext) {
		if (mContext != null) {
			SharedPreferences decodePreferences = mContext.getSharedPreferences(PlayerConstant.PLAYER_SWITCHING_KEY, Context.MODE_PRIVATE);
			// A missing key, or a null context, yields true, meaning system decoding.
			return decodePreferences.getBoolean(PlayerConstant.PLAYER_SWITCHING, true);
		}
		return true;
	}

	/**
	 * 第一次加载
	 */
	public static boolean isFirstDecoder() {
		return mFirstDecoder;
	}

	/**
	 * 是否需要系统解码
	 */
	public static boolean isNeedSysDecoder() {
		return mNeedSysDecoder;
	}

	/**
	 * 解码器播放是否都成功了
	 */
	public static boolean isPlaySucceeded() {
		return mPlaySucceeded;
	}

	/**
	 * 是否使用系统解码
	 */
	public static boolean isUseSystemPlayer() {
		return mUseSystemPlayer;
	}

	/**
	 * 设置第一次加载
	 */
	public static void setFirstDecoder(boolean isFirstDecoder) {
		mFirstDecoder= isFirstDecoder;
	}

	/**
	 * 设置是否需要系统解码
	 */
	public static void setNeedSysDecoder(boolean isNeedSysDecoder) {
		mNeedSysDecoder= isNeedSysDecoder;
	}

	/**
	 * 解码器播放是否都成功或者出错了
	 */
	public static void setPlaySucceeded(boolean isPlaySucceeded) {
		mPlaySucceeded = isPlaySucceeded;
	}

	/**
	 * 保存解码器 type, 为true系统解码，false为非系统解码
	 * 
	 * @param isSysDecode 解码器类型
	 */
	public static void setPlayerdecoding(Context mContext, boolean isSysDecode) {
		// Unlike the getter, this has no null guard, so a null context throws
		// NullPointerException; commit writes synchronously and its result is ignored.
		SharedPreferences decodePreferences = mContext.getSharedPreferences(PlayerConstant.PLAYER_SWITCHING_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor decodeEditor = decodePreferences.edit();
		decodeEditor.putBoolean(PlayerConstant.PLAYER_SWITCHING, isSysDecode);
		decodeEditor.commit();

	}

	/**
	 * 是否使用系统解码
	 */
	public static void setUseSystemPlayer(boolean isUseSystemPlayer) {
		mUseSystemPlayer = isUseSystemPlayer;
	}

	

}
