/*
 * Uploads the app's behaviour and crash logs from the log folder, and the intent flags choose
 * which flow runs. For a crash report (flags 6), a thread checks the folder and uploads
 * crash_apad_ files at once. Any other value makes a thread flush the pending in-memory lines to
 * the log file and then ask the log control URL whether to upload; bindData takes that answer and
 * either runs uploadLog in the background or stops the service. checkLogFile must run before
 * either upload pass, because it sets UploadUtils.LOG_PATH and prunes old files. Each pass zips
 * .log files, uploads the zips and deletes a zip once its upload succeeds.
 */
package com.obrilor.video.report;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.IBindData;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.FileHelper;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.util.Date;

public class UploadLogService extends Service implements IBindData{

	private static final String TAG = "UploadLogService";
	/**
	 * Base upload address; onStartCommand appends "crash" or "ub" to it to form mUpLoadUrl, which
	 * both upload passes post to.
	 */
	private String mCommonUpLoadUrl = "http://service-log.vendor.example/app/index.php?type=";
	private String mUpLoadUrl = "";
	private final int REPORTED_CRASH_INFO = 6;
	/**
	 * Last switch value from the log control request; only "1" lets uploadLog run.
	 */
	private String mUploadFlag = "0";
	
	@Override
	public void bindData(int requestType, Object obj) {
		// Only the Get_LOG_CONTROL_DATA type is handled, the same request type getUploadMsg passes
		// to NetWorkTask. obj must be a String, or the cast throws; null counts as off.
		if (requestType == Utils.Get_LOG_CONTROL_DATA) {
			mUploadFlag = (String) obj;
			if ("1".equals(mUploadFlag)) {
				// The upload does file and network work, so it runs off the calling thread;
				// uploadLog stops the service when it finishes.
				new AsyncTask<Object, Void, String>() {
					@Override
					protected String doInBackground(Object... arg0) {
						uploadLog(); 
						return null;
					}
				}.execute();
			} else {
				stopSelf();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null){
			// The upload type travels in the intent flags rather than an extra; a null intent
			// starts nothing.
			int uploadType = intent.getFlags();
			if(REPORTED_CRASH_INFO == uploadType){
				mUpLoadUrl = mCommonUpLoadUrl + "crash";
				LogUtil.e(TAG, "上报路径" + mUpLoadUrl);
				upLoadCrashInfo();
			}else{
				mUpLoadUrl = mCommonUpLoadUrl + "ub";
				LogUtil.e(TAG, "上报路径" + mUpLoadUrl);
				getUploadMsg();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void upLoadCrashInfo(){
		new Thread(){

			@Override
			public void run() {
				// checkLogFile also sets LOG_PATH and deletes expired logs, so it has to run
				// before upLoadCrashLog reads the folder.
				boolean flag = checkLogFile();
				LogUtil.e(TAG, "当前崩溃日志是否过期-----------------------" + flag);
				if (Utils.isAvailable(UploadLogService.this) && flag) {
					upLoadCrashLog();
				}else{
					stopSelf();
				}
			}
			
		}.start();
	}
	
	private void getUploadMsg() {
		
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG,"mUploadStr=" + UploadUtils.mUploadStr);
				
				//判断mUploadStr是否为空,不为空保存到日志文件
				synchronized (UploadUtils.class) {
					if (UploadUtils.mUploadStr != null) {
						Log.i(TAG,"run if");
						UploadUtils.startWrite(UploadUtils.mUploadStr.toString(), UploadUtils.UB_BEHAVIOR);
					}
				}
				// The parameters are taken from BaseActivity.mBaseActivity rather than from the
				// service as context.
				String logControlUrl = UploadUtils.LOG_CONTROL_URL
					+ "&ver="
					+ Utils.getAppVersionName(BaseActivity.mBaseActivity)
					+ "&sid="
					+ SIDConstant.getSID(BaseActivity.mBaseActivity)
					+ "&mac="
					+ Utils.getLocalMacAddress(BaseActivity.mBaseActivity);

				//检测网络状态和日志是否过期
				if (Utils.isAvailable(UploadLogService.this) && checkLogFile()) {
					new NetWorkTask().execute(UploadLogService.this, Utils.Get_LOG_CONTROL_DATA, null, logControlUrl);
				}else{
					Log.i(TAG,"run else");
					stopSelf();
				}
				super.run();
			}
		}.start();
	}
	
	private void upLoadCrashLog(){
		File logDoc = new File(UploadUtils.LOG_PATH);
		
		if (logDoc != null && logDoc.exists()) {
			File[] files = logDoc.listFiles();
			if (files != null) {
				if (files.length > 0) {
					// Each file is handled in its own try, so one failed zip or upload leaves the
					// loop running and the file in place for a later run.
					for (int i = 0; i < files.length; i++) {
						//log文件需要压缩然后上传,zip文件不需要压缩的直接上传
						boolean isCrashLog = isCrashLog(files[i].getName(),".log");
						boolean isZipLog = isCrashLog(files[i].getName(),".zip");
						if (isCrashLog) {
							String zipPath = UploadUtils.LOG_PATH + "/" + files[i].getName() + ".zip";
							String logPath = UploadUtils.LOG_PATH + "/" + files[i].getName();
							try { 
								// zipFile deletes the .log once it is copied, so if the upload
								// fails the .zip is what remains, and a later pass sends it
								// through the .zip branch.
								UploadUtils.zipFile(logPath, zipPath);
								boolean isSuccess = FileHelper.uploadFile(zipPath, mUpLoadUrl);
								if (isSuccess) {
									LogUtil.e(TAG, "delete upload data " + files[i].getName());
									File zipFiles = new File(zipPath);
									if (zipFiles.exists()) {
										zipFiles.delete();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(isZipLog){
							try{
								String zipPath = UploadUtils.LOG_PATH + "/" + files[i].getName();
								// This zip is deleted only once uploadFile reports success.
								boolean isSuccess = FileHelper.uploadFile(zipPath, mUpLoadUrl);
								File zipFiles = new File(zipPath);
								if (isSuccess && zipFiles.exists()) {
									zipFiles.delete();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					
					stopSelf();
				}
			}
		}
	}

	//上传日志
	private void uploadLog() {
		File logDoc = new File(UploadUtils.LOG_PATH);

		if (logDoc.exists()) {
			File[] files = logDoc.listFiles();
			if (files != null) {
				if (files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						//log文件需要压缩然后上传,zip文件不需要压缩的直接上传
						boolean isObrilorLog = isObrilorLog(files[i].getName(),
								".log");
						boolean isZipLog = isObrilorLog(files[i].getName(),
								".zip");
						if (isObrilorLog) {
							String zipPath = UploadUtils.LOG_PATH + "/" + files[i].getName() + ".zip";
							String logPath = UploadUtils.LOG_PATH + "/" + files[i].getName();
							//不上传当前日志
							if (!logPath.contains(UploadUtils.logFileName(UploadUtils.UB_BEHAVIOR))) {
								try {
									UploadUtils.zipFile(logPath, zipPath);

									boolean isSuccess = FileHelper.uploadFile(zipPath, mUpLoadUrl);
									if (isSuccess) {
										LogUtil.e(TAG, "delete upload data " + files[i].getName());
										File zipFiles = new File(zipPath);
										if (zipFiles.exists()) {
											zipFiles.delete();
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (isZipLog) {
							try {
								String zipPath = UploadUtils.LOG_PATH + "/" + files[i].getName();
								boolean isSuccess = FileHelper.uploadFile(zipPath, mUpLoadUrl);
								File zipFiles = new File(zipPath);
								if (isSuccess && zipFiles.exists()) {
									zipFiles.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Runs whether or not anything was uploaded, so the service ends after every "1" answer
		// from the control request.
		stopSelf();
	}

	private boolean checkLogFile() {
		boolean flag = false;
		
		// Picks the SD card folder when one is present and internal storage otherwise, the same
		// choice isLogFolderExist makes when writing.
		if (Utils.isSDcardExist()) {
			UploadUtils.LOG_PATH = UploadUtils.LOG_SDCARD_PATH;
		} else {
			UploadUtils.LOG_PATH = UploadUtils.LOG_MEMORY_PATH;
		}

		File logDoc = new File(UploadUtils.LOG_PATH);
		if (logDoc.exists()) {
			File[] files = logDoc.listFiles();
			//判断日志文件夹中文件是否存在
			if (files != null && files.length > 0) {
				//遍历所有文件,删除过期日志,并判断是否有可上传的日志
				for(int i = 0; i < files.length; i++){
					boolean isObrilorLog = isObrilorLog(files[i].getName(),".log");
					boolean isZipLog = isObrilorLog(files[i].getName(),".zip");
					
					if (isObrilorLog || isZipLog) {
						LogUtil.v(TAG, "log name " + files[i]);
						Date logDate = new Date(files[i].lastModified());
						Date todayDate = new Date();

						long dayLong = 1000 * 60 * 60 * 24;
						// Days are counted by integer division: a file 7.9 days old gives 7 and is
						// kept, while one 8 days old gives 8 and is deleted. A modification time
						// in the future fails the second test and is deleted too.
						if ((todayDate.getTime() - logDate.getTime()) / dayLong <= 7 && todayDate.getTime() >= logDate.getTime()) {
							
							//不上传当前日志
							boolean contains = files[i].getName().contains(UploadUtils.logFileName(UploadUtils.UB_BEHAVIOR));
							if (!contains) {
								// flag turns true only for a kept ub_apad_ or crash_apad_ file
								// other than today's ub log, so a folder holding just the current
								// log reports nothing to upload.
								flag = true;
							}
						}else{
							files[i].delete();
							LogUtil.e(TAG, "delete expired data " + files[i].getName());
						}
					}
				}
			}
		}
		return flag;
	}

	private boolean isObrilorLog(String fileName, String suffix) {
		// Matches both the ub_apad_ and crash_apad_ prefixes, where isCrashLog matches crash_apad_
		// only. The suffix test is exact, so ".log.zip" counts as ".zip" and not ".log".
		if (!(fileName.startsWith(UploadUtils.UB_BEHAVIOR) || fileName.startsWith(UploadUtils.CRASH_INFO))) {
			return false;
		}

		if (fileName.endsWith(suffix)) {
			return true;
		}

		return false;
	}
	
	private boolean isCrashLog(String fileName, String suffix) {
		if (!fileName.startsWith(UploadUtils.CRASH_INFO)) {
			return false;
		}

		if (fileName.endsWith(suffix)) {
			return true;
		}

		return false;
	}
}
