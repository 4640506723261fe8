/*
 * Static helpers for the player: deriving a short file name from a play path, classifying the
 * current connection through ConnectivityManager, and turning the host of a video address into an
 * IP string. They share no state and can be called in any order. Where they catch an exception,
 * they print its stack trace and return a fallback value instead of rethrowing.
 */
package com.obrilor.video.videoplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.ProxyUtils;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;

public class PlayerUtils {
    /**
     * Log tag passed to LogUtil in getFileName.
     */
    private static String TAG = "PlayerUtils";

    /**
     * 获取缓存文件名
     */
    public static String getFileName(final String fileName) {
        String mVideoName = null;
        String result = fileName;

        if (fileName == null) {
            return null;
        }

        String encodeUri = fileName;
        String[] strList = new String[] {};

        try {

            if (encodeUri != null) {
                // split cuts at every "sdcard/", so only the text between the first and any second
                // occurrence is used below.
                strList = encodeUri.split("sdcard/");
            }

            if ((strList != null) && (strList.length > 1)) {
                // Percent-decoding with UTF-8 runs only when a '%' is present. Example:
                // "/mnt/sdcard/video/a%20b.mp4" gives strList ["/mnt/", "video/a%20b.mp4"] and
                // mVideoName "video/a b.mp4".
                if (strList[1].contains("%")) {
                    mVideoName = URLDecoder.decode(strList[1],
                            "UTF-8");
                } else {
                    mVideoName = strList[1];
                }
            }

            LogUtil.i(TAG, "播放地址encodeUri：" + mVideoName);

            if (mVideoName != null) {
                // Rebuilds the full path around the decoded part, here "/mnt/sdcard/video/a
                // b.mp4", and the next block keeps "a b.mp4".
                mVideoName = strList[0] + "sdcard/" + mVideoName;
            }

            if (mVideoName != null) {
                int _start = mVideoName.lastIndexOf("/");
                int _end = mVideoName.length();

                if ((_start != -1) && (_end != -1)) {
                    result = mVideoName.substring(_start + 1, _end);
                }
            } else {

                int _start = encodeUri.lastIndexOf("/");
                int _end = encodeUri.length();

                if ((_start != -1) && (_end != -1)) {
                    encodeUri = encodeUri.substring(_start + 1, _end);
                }

                int nameLength = encodeUri.length();

                // With no "sdcard/" in the path, the last segment is kept whole up to 50
                // characters. Above that, only its final 20 are kept; a 60-character name yields
                // substring(40, 60).
                if (nameLength > 50) {
                    result = encodeUri.substring(nameLength - 20,
                            encodeUri.length());
                } else {
                    result = encodeUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取网络连接状态
     * 
     * @param context
     * @return 1WIFI网络- 2移动网络 3断网 -1无法获取ConnectivityManager
     */
    protected static int getNetworkStatus(final Context context) {
        // A null context gives 3, the same code as disconnected. Any exception also falls through
        // to 3.
        if (context == null) {
            return 3;
        }
        try {
            final ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return -1;
            }

            final NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo.State gprs = mobileInfo == null ? null : mobileInfo.getState();
            final NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            // The mobile state is checked first, so when mobile and Wi-Fi both report CONNECTED or
            // CONNECTING the result is 2. CONNECTING counts the same as CONNECTED.
            if ((gprs == NetworkInfo.State.CONNECTED) || (gprs == NetworkInfo.State.CONNECTING)) {
                return 2; // 移动网络
            } else if ((wifi == NetworkInfo.State.CONNECTED)
                    || (wifi == NetworkInfo.State.CONNECTING)) {
                return 1; // wifi网络
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * 获取视频地址的主机IP（非mp4/3gp地址先取重定向后的地址）
     * 
     * @param strUri
     * @return 主机IP，无法解析时为主机名，主机为空时为""
     */
    public static String getUriHostAddress(final String strUri) {
        String strhostAddress = null;

        if (strUri != null) {
            try {
                String strattachurl = null;

                if (strUri.endsWith(".mp4") || strUri.endsWith(".3gp")) {
                    strhostAddress = Uri.parse(strUri).getHost();
                } else {
                    try {
                        strattachurl = ProxyUtils.getRedirectUrl(strUri);
                        strhostAddress = Uri.parse(strattachurl).getHost();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // A failed redirect falls back to the original address, so the block below
                        // still takes the host from strUri.
                        strattachurl = strUri;
                    }
                }

                // 重定向失败时回退到原地址取主机
                if (strattachurl != null) {
                    strhostAddress = Uri.parse(strattachurl).getHost();
                }

                if (strhostAddress != null) {
                    final InetAddress address = InetAddress
                            .getByName(strhostAddress);

                    if (address != null) {
                        strhostAddress = address.getHostAddress();
                    }
                } else {
                    strhostAddress = "";
                }
            } catch (final UnknownHostException e) {
                e.printStackTrace();
            }
        }

        return strhostAddress;
    }

}
