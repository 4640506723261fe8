/*
 * Builds download and playback statistics and sends them one of two ways: speed and download-info
 * reports go out at once as query-string URLs through NetWorkTask, while progress and local-play
 * reports are appended as comma-separated records to the UploadUtils offline store under
 * UB_BEHAVIOR. Both URL reports share a device block (getDeviceType, OS version and model joined
 * by underscores, then MAC, app version and network type) and carry the SID. getDownloadPercent
 * and getNewReportField feed the progress record, and getUrlServerIp turns the download URL's host
 * into an address for the speed report. Every method is static and the class keeps no state
 * between calls.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.report.UploadUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

/**
 * 功能：下载日志相关上报
 */
public class DownloadUpReportListenter {
    
    /**
     * 功能：返回是aphone还是apad
     * @param context
     * @return
     */
    public static String getDeviceType(Context context) {
        // A null device id is taken as the pad type and any non-null id as the phone type; the
        // result opens the dev field of both URL reports.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        String deviceType = "";
        if( tm.getDeviceId() == null){
        	deviceType = "apad";
        }else{
        	deviceType = "aphone";
        }
        return deviceType;
    }
    
    /**
     * 功能：返回下载百分比
     * @param job
     * @return
     */
    private static double getDownloadPercent(DownloadJob job){
    	// Starts at 0 so a null job or a total size of zero or less reports 0; otherwise, for
    	// example, 512 of 2048 downloaded gives 512*100/2048 = 25.0.
    	double d = 0d;
    	if(job != null && job.getmTotalSize() > 0){
    		d = (double) (job.getDownloadedSize() * 100) / job.getmTotalSize();
    	}
    	return d;
    }
    
    /**
     * 功能：上报下载速率
     * @param downSize 下载数据量
     * @param downTime 下载使用时间
     * @param url
     */
    public static void downloadSpeedReport(Context context, final int ev,double downSize,String hashId,String url,double downTime,final int dn){
    	
    	// A zero time returns before the division, so no report is sent; double division by zero
    	// would otherwise give an infinite or NaN rate.
    	if(downTime==0)
    	{
    		return;
    	}
    	// Size over time, then over 1024, which the log below labels KB/s; for example 2,048,000
    	// over 10 gives 200.0.
    	double drateDouble = downSize/downTime/1024;
    	String dev = getDeviceType(context) + "_" + Utils.getOSVersion(context) + "_"
				+ Utils.getDeviceModel();
    	String mac = Utils.getLocalMacAddress(context);
    	String ver = Utils.getAppVersionName(context);
    	String nt = String.valueOf(Utils.reportNetType(context));
    	String ih = hashId;
    	String svr = getUrlServerIp(url);
    	// The speed report always carries type 2, and rt and ip are always sent empty.
    	final String type = "2";
    	String tm = String.valueOf(downTime);
    	
    	// Keeps at most one decimal and drops a trailing zero, so 200.0 becomes "200" and 12.34
    	// becomes "12.3".
    	DecimalFormat df=new DecimalFormat("0.#");
    	String drate=df.format(drateDouble);
    	
    	String reportUrl = "http://stat.obrilor.net/ecom_mobile/rateinfo?"
    			+ "dev=" + dev
    			+ "&mac=" + mac
    			+ "&ver=" + ver
    			+ "&nt=" + nt 
    			+ "&ih=" + ih
    			+ "&svr=" + svr
    			+ "&type=" + type
    			+ "&ev=" + ev
    			+ "&tm=" + tm
    			+ "&drate=" + drate
    			+ "&sid=" + SIDConstant.getSID(context)
    			+ "&rt=&ip=" + "&dn=" + dn;
    	
    	LogUtil.i("down", "dev = " + dev);
    	LogUtil.i("down", "mac = " + mac);
    	LogUtil.i("down", "ver = " + ver);
    	LogUtil.i("down", "nt = " + nt);
    	LogUtil.i("down", "ih = " + ih);
    	LogUtil.i("down", "svr = " + svr);
    	LogUtil.i("down", "type = " + type);
    	LogUtil.i("down", "ev = " + ev);
    	LogUtil.i("down", "tm = " + tm);
    	LogUtil.i("down", "drate = " + drate + "KB/s");
    	LogUtil.i("down", "dn = " + dn);
    	
    	// Same call shape as downloadInfoReport: tag REPORTED_MESSAGE_TAG, no target object and
    	// the built URL.
    	new NetWorkTask().execute(context, Utils.REPORTED_MESSAGE_TAG, null, reportUrl);
    }
    
    /**
     * 功能：上报下载进度
     * @param context
     */
    public static void doDownloadPercentReport(Context context,DownloadJob job)
    {
		// Without a context or a job nothing is written.
		if (context == null || job == null) {
			return;
		}
		// The header is built for UB_DOWNLOAD_RATES while the record is filed under UB_BEHAVIOR;
		// the full record reads header, then ",title,percent,", then the SID.
		StringBuffer sb = new StringBuffer(UploadUtils.offlineDataHeader(UploadUtils.UB_DOWNLOAD_RATES));
		sb.append(getNewReportField(job));
		sb.append(SIDConstant.getSID(context));
		UploadUtils.writeOfflineData(sb.toString(), UploadUtils.UB_BEHAVIOR);
    }
    
    /**
     * 
     * 功能：组合上报数据字符串
     * @param job
     * @return
     */
    private static String getNewReportField(DownloadJob job) {
        StringBuffer sb = new StringBuffer();
        String title = "";
        // A job without an entity gets an empty title, giving for example ",,25.0,"; with a name
        // it reads ",Name,25.0,", the percent appended unformatted as a double.
        DownloadEntity entity = job.getEntity();
        if (entity != null) {
            title = entity.getDisplayName();
        }
        sb.append(",").append(title).append(",").append(getDownloadPercent(job)).append(",");
        return sb.toString();
    }
    
    
    /**
     * 功能：解析url成ip
     * @param url
     * @return
     */
    private static String getUrlServerIp(String url){
		 // A null URL is reported as UNKNOWN.
		 if(url == null){
			 return "UNKNOWN";
		 }
		 Uri uri = Uri.parse(url);
		 // Only the host is kept; a URL without a host leaves null, which is returned as is.
		 url = uri.getHost();
		 try {
			if(url != null){
				 // Resolves the host name, which can wait on a DNS lookup; on UnknownHostException
				 // the host name itself is returned instead of an address.
				 InetAddress address = InetAddress.getByName(url);
				 if(address != null){
					 url = address.getHostAddress();
				 }
			 }
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		 
		 return url;
	 }
    
    /**
     * 功能：上报下载数据
     * @param ctx
     * @param item
     */
    public static void downloadInfoReport(Context ctx, MediaItem item) {
    	// Nothing is sent when Utils.isAvailable(ctx) is false.
    	if(!Utils.isAvailable(ctx)){
    		return ;
    	}
    	String dev = getDeviceType(ctx) + "_" + Utils.getOSVersion(ctx) + "_"
				+ Utils.getDeviceModel();
		String mac = Utils.getLocalMacAddress(ctx);
		String ver = Utils.getAppVersionName(ctx);
		String nt = String.valueOf(Utils.reportNetType(ctx));
		// Unlike the speed report this carries the media id and hash from the MediaItem, with no
		// rate, time or server fields.
		String reportUrl = "http://stat.obrilor.net/ecom_mobile/download?dev=" + dev + "&mac=" + mac + "&ver=" 
				+ ver + "&nt=" + nt + "&mid=" + item.getMid() + "&ih=" + item.getHashid()
				+ "&sid=" + SIDConstant.getSID(ctx);
		
		new NetWorkTask().execute(ctx, Utils.REPORTED_MESSAGE_TAG, null, reportUrl);
    }
    
    /**
     * 功能：播放本地电影上报
     * @param ctx
     * @param type
     */
    public static void ublocalplay(Context ctx,int type) {
    	// Record reads header, ",type,-1,", then the SID, written to the UB_BEHAVIOR offline store
    	// like the progress record.
    	StringBuffer sb = new StringBuffer();
    	sb.append(UploadUtils.offlineDataHeader("ublocalplay"));
    	sb.append(",").append(type).append(",").append("-1").
    	append(",").append(SIDConstant.getSID(ctx));
    	UploadUtils.writeOfflineData(sb.toString(), UploadUtils.UB_BEHAVIOR);
    }
    
}
