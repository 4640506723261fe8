/*
 * Process-wide crash handler: init saves the previous default handler and installs this singleton
 * in its place. When a thread dies, handleException shows a toast if the thread has a Looper,
 * records a player-crash flag, turns the stack trace into text, writes it to a log file on a
 * separate thread that it joins, then closes all activities through ActivityHolder. Because
 * handleException returns false for every input, control then passes to the saved handler whenever
 * one exists. The log goes under the SD-card path when Utils reports a card and under the app data
 * directory otherwise.
 */
package com.obrilor.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obrilor.video.report.UploadUtils;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.FileHelper;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 全局未捕获异常处理
 *
 */
public class HandlerError implements UncaughtExceptionHandler {

	// 该类必须是单例的,用饿汉单例实现
	private static final HandlerError INSTANCE = new HandlerError();

	// 系统默认的UncaughtException处理类
	private UncaughtExceptionHandler mDefaultHandler;
	// 程序的Context对象
	private Context mContext;
	//崩溃信息
	private String crashInfo;

	/**
	 * Chosen by isLogFolderExist and read by the writer thread right after, so it is set before
	 * any file is built.
	 */
	private String LOG_PATH;
	
	// sd卡下存储日志文件的地址
	private final String LOG_SDCARD_PATH = Utils.SAVE_FILE_PATH_DIRECTORY + "/log";
	// 内存下日志文件的地址
	private final String LOG_MEMORY_PATH = "/data/data/com.obrilor.video/log";
	
	private static final String TAG = "HandlerError";

	/** 保证只有一个HandlerError实例 */
	private HandlerError() {
	}

	/** 获取HandlerError单例 ,单例模式 */
	public static HandlerError getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Runs the write on a fresh thread and blocks on join until it ends. The preference flag
	 * "error" from "reported_error" is passed as the third argument of WriteStringToFile and set
	 * to true after the write, so every later crash passes true.
	 */
	private void WriteCrashInfo2File() throws InterruptedException {
		Thread writer = new Thread(){
			@Override
			public void run() {
				// The thread prepares a Looper and quits it after the write, so Looper.loop()
				// returns and the caller's join ends.
				Looper.prepare();
				try {
					//生成上传的崩溃日志的文件名字
					String fileName = UploadUtils.logFileName("crash_apad_") ;
					
					LogUtil.e(TAG,"崩溃日志文件名称" +fileName);
					if (isLogFolderExist()) {
						File filePath = new File(LOG_PATH, fileName);
						if (filePath != null) {
							SharedPreferences preference = mContext.getSharedPreferences("reported_error",Context.MODE_PRIVATE);
							boolean flag = preference.getBoolean("error", false);
							Log.e(TAG,"flag=="+flag);
							Log.e(TAG,"filePath=="+filePath);
							
							String filename = filePath.toString();
							Log.e(TAG,"fileName=="+filename);
							
							FileHelper.WriteStringToFile(crashInfo,
									filename, flag);
							Editor edit = preference.edit();
							edit.putBoolean("error", true);
							edit.commit();
							
							ActivityHolder.getInstance().finishAllActivity();
							Log.e(TAG,"ok==");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					Looper.myLooper().quit();
					Looper.loop();
			}
		};
		writer.start();
		// 等日志写完再交给系统默认处理器，它会立即结束进程
		writer.join();
	}
	
	/**
	 * Returns the exception's stack trace followed by its direct cause's trace, or an empty string
	 * if printing fails.
	 */
	private String getCrashInfo(Throwable ex){
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		try{
			ex.printStackTrace(pw);
			Throwable cause = ex.getCause();
			// 把异常原因也写入writer中
			if (cause != null) {
				cause.printStackTrace(pw);
			}
			pw.close();// 记得关闭
			String result = writer.toString();
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				writer.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return  "";
	}
	
	/** 
	 * 自定义错误处理,收集错误信息并写入日志文件.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示异常信息
		Log.e(TAG, "HandlerError ="+ex.toString()+" "+ex.getMessage());
		
		// Toast needs a Looper on the calling thread; a crashing background thread without one
		// skips the message.
		if (Looper.myLooper() != null) {
			Toast.makeText(mContext, "程序出错了，请重新进入！", Toast.LENGTH_LONG).show();
		}
		
		Utils.isLogined = true;
		
		try{
			
			Editor edit = mContext.getApplicationContext().
					getSharedPreferences("reported_error",Context.MODE_PRIVATE).
					edit();
			if(Utils.isPlayerCrashSystem){
				
				if(null!=edit){
					edit.putBoolean("isplayercrashsystem", true);
					edit.commit();
				}
				
				Utils.isPlayerCrashSystem=false;
			}
			
			//获取崩溃信息
			crashInfo = getCrashInfo(ex);
			//将崩溃信息写入指定文件
			WriteCrashInfo2File();
			
			ActivityHolder.getInstance().finishAllActivity();
			Log.e(TAG,"ok==");
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**  是否存在日志文件夹 */
	private boolean isLogFolderExist() {
		// Returns true when the directory already exists or mkdir succeeds; mkdir creates only the
		// last path level.
		boolean flag = true;
		if (Utils.isSDcardExist()) {
			LOG_PATH = LOG_SDCARD_PATH;
			File dir = new File(LOG_SDCARD_PATH);
			if (!dir.exists()) {
				flag = dir.mkdir();
			}
		} else {
			LOG_PATH = LOG_MEMORY_PATH;
			File dir = new File(LOG_MEMORY_PATH);
			if (!dir.exists()) {
				flag = dir.mkdir();
			}
		}
		return flag;
	}

	public void init(Context context) {
		mContext = context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 捕获到异常之后执行的方法
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException always returns false, so with a saved handler that handler always runs;
		// the five-second sleep is reached only when no earlier handler was installed.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
}
