/*
 * Sends a download rate report as a GET request. The request is built from device details, network
 * type, the caller's numbers and the resolved server address, and each field is logged before
 * NetWorkTask sends it.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.net.Uri;

import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DownloadReport {

	public static void downloadSpeedReport(Context c,int ev, int tm, int drate, String hashid, String svr,long rt) {
		StringBuilder dev = new StringBuilder();
	
		dev.append(Utils.getDeviceType(c)).append("_").append(Utils.getOSVersion(c)).append("_").append(Utils.getDeviceModel());
		// svr is parsed as a URL, and only its host, resolved to an IP where possible, goes into
		// the query.
		String url = "http://stat.video.example/ecom_mobile/rateinfo" + 
		"?dev="+dev.toString()+
		"&mac="+ Utils.getLocalMacAddress(c) +
		"&ver="+ Utils.getAppVersionName(c) +
		"&nt="+ Utils.reportNetType(c) + 
		"&ih="+ hashid + 
		"&svr="+ getUrlServerIp(svr) +
		"&type=2" + // 2 表示下载
		"&ev=" + ev + 
		"&tm="+tm +
		"&drate="+drate + 
		"&sid="+ SIDConstant.getSID(c) +
		"&rt="+rt+ 
		"&ip=";
		
		
		LogUtil.i("down","dev = " + dev.toString());
		LogUtil.i("down","mac = " + Utils.getLocalMacAddress(c));
		LogUtil.i("down","ver = " + Utils.getAppVersionName(c));
		LogUtil.i("down","nt = " + Utils.reportNetType(c) );
		LogUtil.i("down","ih = " + hashid );
		// getUrlServerIp runs again here, so the host is looked up twice per report.
		LogUtil.i("down","svr = " + getUrlServerIp(svr) );
		LogUtil.i("down","type = 2" );
		LogUtil.i("down","ev = " + ev);
		LogUtil.i("down","tm = "+tm);
		LogUtil.i("down","drate = "+drate + "KB/s");
		LogUtil.i("down","rt = "+rt);
		
		LogUtil.e("down","真正上报!!!!!!!!!!!!!!!!!!!!!!");
		new NetWorkTask().execute(c, Utils.REPORTED_MESSAGE_TAG, null,url);
		
	}
	
	// Resolves the host of the given URL to its IP address; falls back to the host name
	private static String getUrlServerIp(String url) {
		// Returns null when the URL has no host. InetAddress.getByName does a blocking lookup on
		// the calling thread, and on UnknownHostException the host name itself is returned.
		String server = null;
		Uri uri = Uri.parse(url);
		server = uri.getHost();
		if (server != null) {
			try {
				InetAddress addr = InetAddress.getByName(server);
				if (addr != null) {
					server = addr.getHostAddress();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return server;
	}
}
