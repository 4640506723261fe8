/*
 * Application subclass that, when the process starts, publishes itself as a static singleton,
 * installs the crash handler, creates the shared DownloadManager and configures the Universal
 * Image Loader. It also holds app-wide state that other components read and write through its
 * getters and setters: the download list, a download-restart flag, a first-start flag and
 * foreground/background traffic flags. getInstance returns null until onCreate has run.
 */
package com.obrilor.video;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.download.DownloadManager;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class FSApplication extends Application {
	private static final int MB = 1024*1024;
	private static final int SD_CACHE_SIZE = 10;
	public static String CACHE_PATH = "/obrilor/imgfiles/";
	/**
	 * Set in onCreate; null before the framework creates the Application.
	 */
	private static FSApplication mInstance;
	private DownloadManager mDownloadManager;
	private Context mContext = null;
	// 前台与后台占用流量标识
	private boolean isUsedFgFlag = true;
	private boolean isUsedBgFlag = true;
	// 是否是第一次启动
	private boolean isFirstStart = true;
	/**
	 * Shared list of downloads; null until some caller invokes setDownList.
	 */
	private ArrayList<DownloadInfo> downList;

	private boolean isDownlaodReStart = false;

	public static FSApplication getInstance() {
		return mInstance;
	}
	
	/**
	 * Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3, so image loading runs below normal
	 * threads; five worker threads take tasks first-in first-out, and the memory cache keeps only
	 * one size of each image.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.threadPoolSize(5)
			.denyCacheImageMultipleSizesInMemory()
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.enableLogging()
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public Context getContext() {
		return mContext;
	}

	public ArrayList<DownloadInfo> getDownList() {
		return downList;
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public boolean isDownlaodReStart() {
		return isDownlaodReStart;
	}

	public boolean isFirstStart() {
		return isFirstStart;
	}

	public boolean isUsedBgFlag() {
		return isUsedBgFlag;
	}

	public boolean isUsedFgFlag() {
		return isUsedFgFlag;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of setup so that code reached from the calls below can already
		// use getInstance.
		mInstance = this;
		mContext = getApplicationContext();
		// 得到当前应用程序版本
		Utils.getAppVersionName(mContext);
		
		//在这里初始化SID为了其他地方可以直接取到值
		SIDConstant.getSID(mContext);
		
		//在这里设置崩溃捕捉
		HandlerError mCrashHandler = HandlerError.getInstance();
		// Installs HandlerError as the default uncaught-exception handler, so crashes in the setup
		// steps after this are already recorded.
		mCrashHandler.init(getApplicationContext());
		//初始化downloadManager
		mDownloadManager = new DownloadManager(this);
		//UIL单例模式初始化
		initImageLoader(getApplicationContext());
	}

	public void setDownList(ArrayList<DownloadInfo> downList) {
		this.downList = downList;
	}

	public void setDownlaodReStart(boolean isDownlaodReStart) {
		this.isDownlaodReStart = isDownlaodReStart;
	}

	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}

	public void setUsedBgFlag(boolean isUsedBgFlag) {
		this.isUsedBgFlag = isUsedBgFlag;
	}

	public void setUsedFgFlag(boolean isUsedFgFlag) {
		this.isUsedFgFlag = isUsedFgFlag;
	}

	

}
