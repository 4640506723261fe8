/*
 * Gathers device, app and network details for boot tracking from an Android Activity.
 * configContext must be called first, because the version, channel, device info, network and
 * platform lookups all dereference the stored Activity. Each of these computes its value lazily
 * and caches it in a field that starts at a sentinel (UNKNOWN_VERSION, UNKNOWN_SID,
 * NetType.UNDEFINE or null). While the field still holds the sentinel, for example after a caught
 * exception, the lookup runs again on the next call. getDeviceInfo assembles one DeviceInfo from
 * the name, MAC, screen, storage and IMEI helpers and returns that same instance afterward.
 */
package com.obrilor.video.util.boottrack.enviroment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obrilor.video.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AndroidProbe {
    
    /**
     * getAppVersion and getChannelID retry their lookup while their field still equals one of
     * these sentinels.
     */
    public static final String UNKNOWN_SID = "sidUnknown";
    public static final String UNKNOWN_MAC_ADDRESS = "00:00:00:00:00:00";
    public static final String UNKNOWN_VERSION = "versionUnknown";
    
    private Activity mContext;
    private String mAppVersion = UNKNOWN_VERSION;
    private String mChannelID = UNKNOWN_SID;
    /**
     * Starts at UNDEFINE so getNetType queries the connectivity service on first use.
     */
    private byte mNetModel = NetType.UNDEFINE;
    private String mPlatform;
    private DeviceInfo mDeviceInfo;
    
    public static final class NetType {
        public static final byte WIFI = 1;
        public static final byte NET_3G = 2;
        public static final byte UNDEFINE = 3;
        public static final byte NONE = -1;
    }

    public static final class PlatformeType {
        public static final String APAD = "apad";
        public static final String APHONE = "aphone";
    }
    

    private String getDeviceMAC()
    {
        String result = Utils.getLocalMacAddress(mContext);
        return result;
    }

    /**
     * URL-encodes the model name, so a space becomes '+', letting it sit inside the '&'-joined
     * record. Returns null if encoding throws.
     */
    private String getDeviceName()
    {
        String result = null;
        String model = android.os.Build.MODEL;
        try {
            result = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return result; 
    }

    
    private void setDeviceScreenSize(DeviceInfo deviceInfo)
    {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceInfo.setScreenSize(dm.widthPixels, dm.heightPixels);
    }
    
    public void configContext(Activity context)
    {
        mContext = context;
    }
    
    /**
     * Reads versionName from the package manager. An empty name or an exception leaves
     * UNKNOWN_VERSION in place, so the next call tries again.
     */
    public String getAppVersion() {
        if (UNKNOWN_VERSION.equals(mAppVersion))
        {
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
                if (null != pi)
                {
                    String version = pi.versionName;
                    if (!TextUtils.isEmpty(version))
                    {
                        mAppVersion = version;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        
        return mAppVersion;
    }

    
    public String getChannelID() {
        
        if (UNKNOWN_SID.equals(mChannelID))
        {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                // Reads the whole asset named config into memory in 10-byte chunks.
                inputStream = mContext.getAssets().open("config");
                outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[10];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1)
                {
                    outputStream.write(buf, 0, len);
                }

                byte[] data = outputStream.toByteArray();
                // Decodes with the platform default charset.
                String content = new String(data);
                String[] lines = content.split("\r\n");
                // Takes the text after the first '=' of the first CRLF-separated line. For
                // "sid=abc\r\nx=y", lines[0] is "sid=abc", '=' sits at 3, and substring(4, 7)
                // yields "abc". With no '=', indexOf gives -1, so the whole first line is used.
                String channel = content.substring(
                        lines[0].indexOf("=") + 1, lines[0].length());
                // An empty value leaves UNKNOWN_SID in place, and any exception does the same;
                // either way the asset is read again next call.
                if (!TextUtils.isEmpty(channel))
                {
                    mChannelID = channel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != outputStream && null != inputStream) {
                    try {
                        outputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        
        return mChannelID;
    }

    /**
     * Built once; later calls return the same object, so values captured here, such as the screen
     * size, are not refreshed.
     */
    public DeviceInfo getDeviceInfo() {

        if (null == mDeviceInfo) {
            final String deviceName = getDeviceName();
            final String deviceMac = getDeviceMAC();
            mDeviceInfo = new DeviceInfo(deviceName, deviceMac);
            setDeviceScreenSize(mDeviceInfo);
            setInternalMemory(mDeviceInfo);
            setExternaMemory(mDeviceInfo);
            String imei = Utils.getImeiAsRandomNumber(mContext);
            mDeviceInfo.setImei(imei);
        }

        return mDeviceInfo;
    }
    
    public byte getNetType() {
        if (NetType.UNDEFINE == mNetModel) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isAvailable()) {
                        // Only mobile and Wi-Fi types are mapped. Other types, an unavailable
                        // network or no active network leave UNDEFINE, so the service is queried
                        // again next time.
                        switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            mNetModel = NetType.NET_3G;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            mNetModel = NetType.WIFI;
                            break;
                        }
                    };
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return mNetModel;
       
    };

    /**
     * Not cached; it is read from the build properties on each call.
     */
    public String getOS() {
        return android.os.Build.VERSION.RELEASE;
    }; 
    
    public String getPlatform()
    {
        if (null == mPlatform)
        {
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            // Diagonal in inches is the pixel diagonal over density times 160. For example,
            // 720x1280 at density 2.0 gives about 1468.6 / 320 ≈ 4.59 (aphone), while 1280x800 at
            // density 1.0 gives about 1509.4 / 160 ≈ 9.43 (apad).
            double screenInches = Math.sqrt(Math.pow(dm.widthPixels, 2.0D) + Math.pow(dm.heightPixels, 2.0D)) / (dm.density * 160.0F);
            // Open interval: diagonals of 2 inches or less, and of 5 inches or more, are both
            // classed as apad.
            if ((2.0D < screenInches) && (screenInches < 5.0D)) {
                mPlatform = PlatformeType.APHONE;
            } else {
                mPlatform = PlatformeType.APAD;
            }
        }
        return mPlatform;
    }
    /**
     * Sets the total and available external storage size in MB; both stay 0 if the storage is not mounted
     * or cannot be read.
     * @param deviceInfo the device info to fill
     */
    public void setExternaMemory(DeviceInfo deviceInfo) {
        double totalMemory = 0;
        double availableMemory = 0;
        long multiplier = 1024L * 1024L;
        try {
            boolean canRead = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (canRead) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                // The division is done on longs before widening to double, so partial megabytes
                // are dropped: block size 4096 times 1000000 blocks gives 4096000000 / 1048576 =
                // 3906, not 3906.25.
                totalMemory = (blockSize * blockCount) / multiplier;
                availableMemory = (availableBlocks * blockSize) / multiplier;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

       
        deviceInfo.setDiskInfo(totalMemory, availableMemory);
    }

    /**
     * Sets the total size of the data partition in MB; it stays 0 if it cannot be read.
     * @param deviceInfo the device info to fill
     */
    public void setInternalMemory(DeviceInfo deviceInfo) {
        // The data-partition size goes to setMemoryInfo, which TrackRecord writes as the mem
        // field, truncated to whole MB like the external sizes.
        double result = 0L;
        try {
            File file = Environment.getDataDirectory();
            StatFs stat = new StatFs(file.getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            long multiplier = 1024L * 1024L;
            result = (blockSize * blockCount) / multiplier;
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceInfo.setMemoryInfo(result);
    }
    
}
