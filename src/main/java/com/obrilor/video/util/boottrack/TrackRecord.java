/*
 * Captures one app launch for reporting. trackStart stamps the start time and classifies how the
 * app was opened, and trackStop stamps the end time and the success flag. toString then serializes
 * that state, together with device and app details pulled from the shared AndroidProbe, into a
 * single key=value string joined by '&'. Calls are expected in the order trackStart, trackStop,
 * toString. reset clears the timestamps and the result, so hasData stays false until the next
 * trackStart.
 */
package com.obrilor.video.util.boottrack;

import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.boottrack.enviroment.AndroidProbe;
import com.obrilor.video.util.boottrack.enviroment.DeviceInfo;

/**
 * Record bean
 *
 */
public class TrackRecord
{
    private static final String TAG = "TrackRecord";
    
    /**
     * Keys of the serialized fields, in the order toString writes them.
     */
    private static final String SEG_DEVICE = "dev";
    private static final String SEG_MAC_ADDR = "mac";
    private static final String SEG_APP_VERSION = "ver";
    private static final String SEG_NET_TYPE = "nt";
    private static final String SEG_BOOT_TYPE = "btype";
    private static final String SEG_TIME_CONSUME = "btime";
    private static final String SEG_BOOT_RESULT = "ok";
    private static final String SEG_RESOLUTION = "sr";
    private static final String SEG_MEMORY_SIZE = "mem";
    private static final String SEG_DISK_SIZE = "tdisk";
    private static final String SEG_SPARE_DISK_SIZE = "fdisk";
    private static final String SEG_CHANNEL_ID = "sid";
    private static final String SEG_BOOT_TIMESTAMP = "rt";
    private static final String SEG_BOOT_IP = "ip";
    private static final String SEG_BOOT_BROKEN = "broken";
    private static final String SEG_BOOT_IMEI = "imei";

    public static final class BootType 
    {
        public static final int UNDEFINE = 0;
        public static final int SHORTCUT = 1;
        public static final int NATIVE_PLAYER = 2;
        public static final int STATUSBAR_PUSH = 3;
        public static final int STATUSBAR_DOWNLOAD = 4;
        public static final int WEB_BROWSER = 5;
        public static final int HOME_BACK = 6;
        public static final int POPWINDOW_PUSH = 7;
        public static final int NOTIFICATION = 8;
        
        /**
         * Accepts exactly the inclusive range 0 to 8; setBootType relies on this to tell a
         * BootType constant apart from a raw intent flag value.
         */
        static boolean isValid(int defineType) {
            return defineType >= UNDEFINE && defineType <= NOTIFICATION;
        }
    }

    /**
     * Source of device, app and network details; toString reads it on every call.
     */
    private AndroidProbe mProbe;
    private int mBootType;
    private long mTimeTrackStart; 
    private long mTimeTrackStop;
    /**
     * Holds one of the BOOT_RESULT_* values; until trackStop or reset runs it holds the Java
     * default 0.
     */
    private byte mBootResult;
    
    /**
     * Written as btime for every boot type other than SHORTCUT.
     */
    private static final long TIME_COST_DEFALT = -1L;
    private static final long TIME_COST_REGARDLESS = 0L;
    private static final long TIME_COST_LIMIT_FLOOR = 1000L;
    /**
     * Upper cap in milliseconds, 300000, applied by formatTimeCost.
     */
    private static final long TIME_COST_LIMIT_UPPER = 300 * 1000;
    /**
     * Durations below this threshold are reported as TIME_COST_REGARDLESS.
     */
    private static final long TIME_COST_LIMIT_REGARDLESS = 0L;
    
    /**
     * 启动结果： 失败。
     */
    private static final byte BOOT_RESULT_FAILD = -1;
    /**
     * 启动结果： 成功。
     */
    private static final byte BOOT_RESULT_SUCCEED = 1;
    
    /**
     * 启动结果： 未定义。
     */
    private static final byte BOOT_RESULT_UNDEFINED = 127;

    /* 
     * intent flags that are treated as a start from the desktop shortcut
     */
    private static final int INTENT_FLAG_SHORTCUT = 270532608;
    /**
     * Second intent-flag value that setBootType maps to SHORTCUT, alongside INTENT_FLAG_SHORTCUT.
     */
    private static final int INTENT_FLAG_HOME_LONG = 269484032;
    
    
    public TrackRecord(AndroidProbe probe) {
        mProbe = probe;
        
        // Zeroing the timestamps keeps hasData false until trackStart runs.
        resetTimeTrack();
        
        LogUtil.i(TAG, "construct trackRecord: " + probe);
    }

    /**
     * Writes platform, OS release and device name joined by '_', such as apad_<release>_<model>,
     * for the dev field. It returns the same builder so toString can chain the '&', or null when
     * given null.
     */
    private StringBuilder appendDeviceInfo(StringBuilder sb)
    {
        if (null != sb)
        {
            sb.append(mProbe.getPlatform()).append('_');
            sb.append(mProbe.getOS()).append('_');
            sb.append(mProbe.getDeviceInfo().getName());
        }
        
        return sb;
    }
    
    /**
     * Returns stop minus start in milliseconds, clamped: start 1000 and stop 4500 gives 3500. A
     * negative difference, as when trackStop has not run and stop is 0, becomes 0, and anything
     * above 300000 becomes 300000.
     */
    private long formatTimeCost()
    {
        long result = mTimeTrackStop - mTimeTrackStart;
        if (result < TIME_COST_LIMIT_REGARDLESS)
            result = TIME_COST_REGARDLESS;
        else if (result > TIME_COST_LIMIT_UPPER)
            result = TIME_COST_LIMIT_UPPER;
        
        return result;
    }

    private void resetTimeTrack() {
        mTimeTrackStart = 0;
        mTimeTrackStop = 0;
        
        LogUtil.i(TAG, "resetTimeTrack !!!!!");
    }

    public int geBootType()
    {
        return mBootType;
    }

    /**
     * True only after trackStart has stamped a start time; construction and reset put it back to
     * 0.
     */
    public boolean hasData()
    {
        return mTimeTrackStart > 0L;
    }
    
    /**
     * Unlike construction, reset also marks the result as undefined (127); mBootType is left as it
     * was.
     */
    public void reset()
    {
        resetTimeTrack();
        mBootResult = BOOT_RESULT_UNDEFINED;
    }

    /**
     * <table>
     * <tr><td>dev</td>

     * <tr><td>mac</td>

     * <tr><td>ver</td>

     * <tr><td>nt</td>

     * <tr><td>btype</td>

     * <tr><td>btime</td>

     * <tr><td>ok</td>

     * <tr><td>sr</td>

     * <tr><td>mem</td>

     * <tr><td>tdisk</td>

     * <tr><td>fdisk</td>

     * <tr><td>sid</td>

     * <tr><td>rt</td>

     * <tr><td>ip</td>

     * <tr><td>broken</td>

     * <tr><td>imei</td>
     * <table>
     */
    @Override
    public String toString()
    {
        // The first call to getDeviceInfo builds and caches the probe's DeviceInfo, so the first
        // serialization is the one that queries screen, storage and identifiers.
        DeviceInfo deviceInfo = mProbe.getDeviceInfo(); 
        final StringBuilder sb = new StringBuilder();
        sb.append(SEG_DEVICE).append('=');
        appendDeviceInfo(sb).append('&'); //dev
        sb.append(SEG_MAC_ADDR).append('=').append(deviceInfo.getMac()).append('&');
        sb.append(SEG_APP_VERSION).append('=').append(mProbe.getAppVersion()).append('&');
        sb.append(SEG_NET_TYPE).append('=').append(mProbe.getNetType()).append('&');
        sb.append(SEG_BOOT_TYPE).append('=').append(mBootType).append('&');
        // Only shortcut launches carry a measured duration; every other type reports -1.
        if (BootType.SHORTCUT == mBootType)
        {
            sb.append(SEG_TIME_CONSUME).append('=').append(formatTimeCost()).append('&');
        }else {
            sb.append(SEG_TIME_CONSUME).append('=').append(TIME_COST_DEFALT).append('&');
        }
        // The byte is appended as its number: -1, 1, 127, or 0 before any trackStop or reset.
        sb.append(SEG_BOOT_RESULT).append('=').append(mBootResult).append('&');
        sb.append(SEG_RESOLUTION).append('=').append(deviceInfo.getScreenWidth()).append('*').append(deviceInfo.getScreenHeight()).append('&');
        sb.append(SEG_MEMORY_SIZE).append('=').append((deviceInfo.getMemorySize())).append('&');
        sb.append(SEG_DISK_SIZE).append('=').append(deviceInfo.getTotalDiskSize()).append('&');
        sb.append(SEG_SPARE_DISK_SIZE).append('=').append((deviceInfo.getSpareDiskSize())).append('&');
        sb.append(SEG_CHANNEL_ID).append('=').append(mProbe.getChannelID()).append('&');
        // rt is the stop time in epoch milliseconds, or 0 if trackStop has not run.
        sb.append(SEG_BOOT_TIMESTAMP).append('=').append(mTimeTrackStop).append('&');
        // ip and broken are always written with empty values.
        sb.append(SEG_BOOT_IP).append('=').append('&');
        sb.append(SEG_BOOT_BROKEN).append('=').append('&');
        sb.append(SEG_BOOT_IMEI).append('=').append(deviceInfo.getImei());
        
        return sb.toString();
    }
    
    /**
     * Accepts either a BootType constant or raw intent flags; setBootType sorts out which.
     */
    public void trackStart(int bootType)
    {
        mTimeTrackStart = System.currentTimeMillis();
        setBootType(bootType);
    }

    /**
     * If trackStart has not run, start is 0 and formatTimeCost reports the cap of 300000.
     */
    public void trackStop(boolean isSucceed)
    {
        mBootResult = isSucceed ? BOOT_RESULT_SUCCEED : BOOT_RESULT_FAILD;
        mTimeTrackStop = System.currentTimeMillis();
    }

    // maps raw intent flags to a boot type
    private void setBootType(int bootType)
    {
        // Values 0 to 8 are kept as they are, the two known shortcut flag values become SHORTCUT,
        // and any other value becomes UNDEFINE.
        if (BootType.isValid(bootType))
            mBootType = bootType;
        else if (INTENT_FLAG_SHORTCUT == bootType || INTENT_FLAG_HOME_LONG == bootType)
            mBootType = BootType.SHORTCUT;
        else
            mBootType = BootType.UNDEFINE;
    }
}
