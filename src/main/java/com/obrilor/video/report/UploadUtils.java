/*
 * Collects report lines in a static buffer and flushes them to a dated log file under LOG_PATH, on
 * the SD card when one is present and in app storage otherwise, for UploadLogService to zip and
 * upload. writeOfflineData and startWrite share mUploadStr, count and mLogFileName under the class
 * lock, so any other code touching the buffer must lock UploadUtils.class too. Pending reports are
 * kept in SharedPreferences as JSON arrays of strings: saveReportData and saveStuckDada append to
 * them, and getAndCleanSavedReports drains them. The rest builds the comma-separated line header
 * and the bootstrap report URL, and zips single files.
 */
package com.obrilor.video.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.util.FileHelper;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadUtils {
	
	private static final String TAG = "UploadUtils";
	/**
	 * Buffer limit for writeOfflineData: after the first line creates the buffer, 30 more are
	 * appended before the next line triggers a flush.
	 */
	private static final int NUM = 30;

  	//	上传路径之类的常量
    public static final boolean FILE_UPLOAD_STYLE = true;
    //定义上报产品线标示
	public static final String UB_BEHAVIOR 	 = "ub_apad_";
	public static final String CRASH_INFO = "crash_apad_";
	//定义日志控制开关地址
	public static final String LOG_CONTROL_URL = "http://update.vendor.example/app/config/?client=apad";
	//定义SDCard日志使用地址
	public static final String LOG_SDCARD_PATH = Utils.SAVE_FILE_PATH_DIRECTORY + "/log";
	//定义内存中日志地址
	public static final String LOG_MEMORY_PATH = "/data/data/com.obrilor.video/log";
	// 定义正在使用的日志路径
	public static String LOG_PATH;
	
	public static final String UB_DOWNLOAD_RATES = "ubdownloadrates";
	

	/** 用于存放要采集的数据 **/
	public static StringBuffer mUploadStr = null;
	// 用于异步存储数据时的存放的字符串和文件名称
	private static int count = 0;
	/**
	 * Name of the file the buffer is flushed to. It lags mCurFileName when the date changes, so
	 * the old day's lines land in the old day's file.
	 */
	private static String mLogFileName = null;
	private static String mCurFileName = null;
	/**
	 * Replaced on every saveStuckDada call, so it holds only the last array written.
	 */
	private static JSONArray mJsonArray = new JSONArray();
	
	/**
	 * 创建存放日志文件夹,优先使用sd卡,否则使用内存
	 * 
	 * @return
	 */
	public static boolean isLogFolderExist() {
		File logDocument;
		boolean isMkdirSuccess = false;
		// Sets LOG_PATH as a side effect, which startWrite relies on to build the file path. mkdir
		// creates only the last folder, so it returns false when the parent is missing.
		if (Utils.isSDcardExist()) {
			UploadUtils.LOG_PATH = UploadUtils.LOG_SDCARD_PATH;
			logDocument = new File(UploadUtils.LOG_SDCARD_PATH);
			if (!logDocument.exists()) {
				isMkdirSuccess = logDocument.mkdir();
			} else {
				isMkdirSuccess = true;
			}
		} else {
			UploadUtils.LOG_PATH = UploadUtils.LOG_MEMORY_PATH;
			logDocument = new File(UploadUtils.LOG_MEMORY_PATH);
			if (!logDocument.exists()) {
				isMkdirSuccess = logDocument.mkdir();
			} else {
				isMkdirSuccess = true;
			}
		}
		return isMkdirSuccess;

	}
	
	/**
	 * 获取日志文件名字
	 * 
	 * @return
	 */
	public static String logFileName(String behavior) {

		// Colons are stripped so the MAC can sit in a file name; a null MAC is kept and prints as
		// null.
		String mac = Utils.getLocalMacAddress(BaseActivity.mBaseActivity);
		if (mac != null) {
			mac = mac.replace(":", "");
		}
		String date = getDate();
		// Produces behavior + version + _ + MAC + _ + yyyyMMdd + _0.log, so the name changes at
		// midnight; this is how writeOfflineData and the upload passes tell today's file from
		// older ones.
		String fileName = behavior + Utils.getAppVersionName(BaseActivity.mBaseActivity) + "_"
				+ mac + "_" + date
				+ "_0.log";
		return fileName;
	}

	private static String getDate() {
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat ("yyyyMMdd");
		return simpleDataFormat.format(new Date());
	}

	/**
	 * 采集数据到设备
	 * 
	 * @param dataStr
	 */
	public static synchronized void startWrite(String dataStr, String behavior) {
		try {
			// Empty or null data writes nothing, but the buffer and count are reset either way,
			// and also when the write fails.
			if (dataStr != null && !dataStr.equals("")) {
				if (isLogFolderExist()) {
					// Appends to mLogFileName, the name kept by writeOfflineData, not to a name
					// derived from behavior.
					FileHelper.WriteStringToFile(dataStr, new File(LOG_PATH, mLogFileName).toString(), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUploadStr.delete(0, mUploadStr.length());
		count = 0;
	}
	
	/**
	 * 拼接ub行为码的头字符串 格式是:行为码,当前时间戳,设备IP,设备型号,MAC地址,版本号,网络制式
	 * 
	 * @param ubCode
	 *            行为码
	 * @return
	 */
	public static String offlineDataHeader(String ubCode) {
		// Fields are joined by commas, while the device part uses underscores so it stays a single
		// field.
		return ubCode + "," 
				+ System.currentTimeMillis() + "," 
				+ getDeviceIP(BaseActivity.mBaseActivity) + "," 
				+ Utils.getDeviceType(BaseActivity.mBaseActivity) + "_" 
				+ Utils.getOSVersion(BaseActivity.mBaseActivity) + "_" 
				+ Utils.getDeviceModel() + "," 
				+ Utils.getLocalMacAddress(BaseActivity.mBaseActivity) + "," 
				+ Utils.getAppVersionName(BaseActivity.mBaseActivity) + "," 
				+ Utils.reportNetType(BaseActivity.mBaseActivity);
	}
	
	/**
	 * 将ub信息缓存,满一定条数或日期变化时写到日志文件中
	 * 
	 * @param msg
	 *            要写入的消息内容
	 * @param behavior
	 *            上报产品线标示
	 */
	public static synchronized void writeOfflineData(final String msg, final String behavior) {

		// 日志文件名按日期变化,变化时切换到新文件
		if (mLogFileName == null) {
			// The first call fixes the file name; after that it changes only when a date change is
			// flushed.
			UploadUtils.mLogFileName = UploadUtils.logFileName(UB_BEHAVIOR);
		}
		
		// Recomputed on every call, so a new date shows up as a different name.
		UploadUtils.mCurFileName = UploadUtils.logFileName(UB_BEHAVIOR);
		if (UploadUtils.mUploadStr == null) {
			UploadUtils.mUploadStr = new StringBuffer();
			UploadUtils.mUploadStr.append(msg + "\n");
		} else if (count < NUM && mLogFileName.contains(mCurFileName)) {
			UploadUtils.mUploadStr.append(msg + "\n");
			count++;
		} else if (UploadUtils.mLogFileName.contains(mCurFileName)) {
			// The buffer is full on the same file: this line is appended and everything is flushed
			// in the background, holding the class lock so no line comes or goes meanwhile.
			new Thread() {
				@Override
				public void run() {
					synchronized (UploadUtils.class) {
						UploadUtils.mUploadStr.append(msg + "\n");
						UploadUtils.startWrite(UploadUtils.mUploadStr.toString(),
								behavior);
						UploadUtils.mUploadStr.delete(0,
								UploadUtils.mUploadStr.length());
						count = 0;
					}
				}
			}.start();
		} else {
			// The date changed, so the old buffer is first flushed to the old file name. Then the
			// name is switched and the new line starts the buffer with count 1.
			new Thread() {
				@Override
				public void run() {
					synchronized (UploadUtils.class) {
						UploadUtils.startWrite(UploadUtils.mUploadStr.toString(),
								behavior);
						UploadUtils.mLogFileName = UploadUtils.mCurFileName;

						UploadUtils.mUploadStr.delete(0,
								UploadUtils.mUploadStr.length());
						UploadUtils.mUploadStr.append(msg + "\n");
						count = 1;
					}
				}
			}.start();
		}
	}
	
	/**
	 * 获得本机IP地址
	 * 
	 * @param context
	 * @return
	 */
	private static String getDeviceIP(Context context) {
		String ipAddress = "";
		WifiInfo wifiInfo = null;
		if (context != null) {
			// 获取wifi服务
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wm.getConnectionInfo();
		}
		// Stays empty when there is no context or no connection info.
		if (wifiInfo != null) {
			int ipAdd = wifiInfo.getIpAddress();
			ipAddress = intToIp(ipAdd);
		}
		return ipAddress;
	}

	private static String intToIp(int i) {

		// Prints the low byte first; masking each shifted value with 0xFF keeps every part within
		// 0 to 255, even for a negative int.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);

	}
	
	/**
	 * 保存上报数据到sharedpreference
	 * 
	 * @param context
	 * @param value
	 *            要保存的值
	 * @param key
	 *            sharedpreference名称及键
	 */
	public static void saveReportData(Context context, String value, String key) {

		// The preference file and the key inside it share one name, which is how
		// getAndCleanSavedReports finds the array again.
		JSONArray readContent = readContent(context.getSharedPreferences(key,
				Context.MODE_PRIVATE), key);

		// An empty value still rewrites the stored array unchanged.
		if (!TextUtils.isEmpty(value)) {
			readContent.put(value);
		}

		SharedPreferences bootData = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = bootData.edit();
		editor.putString(key, readContent.toString());
		// commit writes synchronously, so the array is stored by the time this method returns.
		editor.commit();

	}
	
	/**
	 * 保存启动数据到离线日志
	 * 
	 * @param context
	 * @param startWay
	 * @param startTime
	 * @param result
	 */
	public static void saveStartData(Context context, int startWay,
			long startTime, int result) {

		// The line goes into the shared ub log through writeOfflineData rather than into
		// SharedPreferences, so it is uploaded with the other behaviour lines.
		String persistence = offlineDataHeader("bootstrap") + "," + startWay
				+ "," + startTime + "," + result + ","
				+ Utils.getWidthPixels(context)
				+ "*"
				+ Utils.getHeightPixels(context)
				+ "," + Utils.getTotalInternalMemory() + ","
				+ Utils.getDeviceMemory(context) + ","
				+ Utils.getDeviceAvailableMemory(context) + ","
				+ SIDConstant.getSID(context) + ","
				+ "" + "," + "" + ","
				+ Utils.getImeiAsRandomNumber(context);

		writeOfflineData(persistence, UploadUtils.UB_BEHAVIOR);
	}
	
	/**
	 * 保存卡顿数据到sharedPreference key是stuckreport
	 * 
	 * @param context
	 * @param persistence
	 *            要保存的值
	 */
	public static void saveStuckDada(Context context, String persistence) {
		// The same name is used for the preference file and for the key inside it.
		String stored = context.getSharedPreferences("stuckreport",Context.MODE_PRIVATE).getString("stuckreport", null);
		if (stored == null) {
			stored = "";
		}
		LogUtil.e("==============preference=============", "" + stored);

		try {
			// If the preference is missing, parsing "" throws, and mJsonArray starts empty.
			mJsonArray = new JSONArray(stored);
			LogUtil.e("======================mJsonArray===============", "" + mJsonArray);

		} catch (JSONException e) {
			mJsonArray = new JSONArray();
			e.printStackTrace();
		}

		if (persistence != null && !"".equals(persistence)) {
			mJsonArray.put(persistence);
		}

		SharedPreferences stuckData = context.getSharedPreferences("stuckreport",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stuckData.edit();
		editor.putString("stuckreport", mJsonArray.toString());
		editor.commit();

	}
	
	/**
	 * 读取sharedPreference的值
	 * 
	 * @param bootData
	 * @param sharePreferenceName
	 * @return
	 */
	private static JSONArray readContent(SharedPreferences bootData,
			String sharePreferenceName) {
		String content = bootData.getString(sharePreferenceName, null);
		JSONArray array = new JSONArray();

		try {
			if (content != null) {
				array = new JSONArray(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * 读取上报失败的数据,并将sharepreference中的值进行下清除
	 * 
	 * @param context
	 * @param sharePreferenceName
	 * @return List
	 */
	public static List<String> getAndCleanSavedReports(Context context,
			String sharePreferenceName) {
		// Collections.emptyList is immutable, so callers must not add to the result.
		List<String> list = Collections.emptyList();
		SharedPreferences bootData = context.getSharedPreferences(sharePreferenceName,
				Context.MODE_PRIVATE);
		// readContent turns a corrupt stored value into an empty array, so nothing is returned and
		// nothing is cleared.
		JSONArray array = readContent(bootData, sharePreferenceName);
		LogUtil.e(TAG, "-----------上次上报失败的数据jsonArray=" + array);
		if (array != null && array.length() > 0) {
			list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				try {
					list.add(array.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Clears the whole preference file, and only after its values have been copied into
			// the list.
			SharedPreferences.Editor edit = bootData.edit();
			edit.clear();
			edit.commit();
		}

		return list;
	}
	
	/**
	 * 热映频道按钮点击上报
	 * 
	 * @param context
	 * @param appCorner
	 *            按钮序号
	 */
	public static void clickHotAppCornerUpload(Context context, int appCorner) {
		String str = UploadUtils.offlineDataHeader("ubhotappbtn") + "," + appCorner + "," + SIDConstant.getSID(context);
		UploadUtils.writeOfflineData(str, UploadUtils.UB_BEHAVIOR);
	}
	
	
	/**
	 * 获得冷启动的url地址
	 * @param context
	 * @param ok
	 */
	public static String getBootStrapUploadUrl(Context context,
			String coldBootType, long startTime, int ok) {
		int netType = -1;
		// nt is -1 without a network, matching UploadReportImpl's cold-boot report.
		if (Utils.isAvailable(context)) {
			netType = Utils.reportNetType(context);
		}
		String url = "http://stat.vendor.example/ecom_mobile/"
				+ "bootstrap"
				+ "?dev="
				+ getDevice(context)
				+ "&mac="
				+ Utils.getLocalMacAddress(context)
				+ "&ver="
				+ Utils
						.getAppVersionName(context)
				+ "&nt="
				+ netType
				+ "&btype="
				+ coldBootType
				+ "&btime="
				+ String.valueOf(startTime)
				+ "&ok="
				+ ok
				+ "&sr="
				+ Utils.getWidthPixels(context)
				+ "*"
				+ Utils.getHeightPixels(context)
				+ "&mem="
				+ Utils.getTotalInternalMemory()
				+ "&tdisk="
				+ Utils.getDeviceMemory(context)
				+ "&fdisk="
				+ Utils.getDeviceAvailableMemory(context)
				+ "&sid="
				+ SIDConstant.getSID(context)
				+ "&rt="
				+ System.currentTimeMillis()
				+ "&ip="
				+ ""
				+ "&broken="
				+ ""
				+ "&imei="
				+ Utils.getImeiAsRandomNumber(context);

		return url;
	}
	
	/**
	 * 获取device 格式：设备_系统版本_设备名称
	 * @param context
	 * @return
	 */
	private static String getDevice(Context context) {
		return Utils.getDeviceType(context) + "_"
				+ Utils.getOSVersion(context) + "_"
				+ Utils.getDeviceModel();
	}
	

	/**
	 * 将文件内容追加到zip中,之后删除原文件
	 * @param filePath
	 * @param zipOutputStream
	 * @throws Exception
	 */
	private static void ZipFiles(String filePath, ZipOutputStream zipOutputStream)throws Exception {
		if (zipOutputStream != null) {
			File file = new File(filePath);
			// A missing path or a folder produces a zip with no entries.
			if (file.isFile()) {
				ZipEntry entry = new ZipEntry(file.getName());

				FileInputStream fis = new FileInputStream(file);
				zipOutputStream.putNextEntry(entry);
				int nNumber = 0;
				byte[] buffer = new byte[4096];
				while ((nNumber = fis.read(buffer)) != -1) {
					zipOutputStream.write(buffer, 0, nNumber);
				}
				fis.close();
				zipOutputStream.closeEntry();

			}
			// The source is deleted after copying, so zipFile consumes its input; a folder is
			// removed only if it is empty.
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static void zipFile(String log, String zip) throws Exception {
		// Creates the zip at this path, replacing any file already there.
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zip));
		ZipFiles(log, zipout);
		// finish writes the zip's central directory; without it the output is not a complete
		// archive.
		zipout.finish();
		zipout.close();
	}
	
}
