/*
 * Holds a snapshot of device properties that AndroidProbe fills and TrackRecord reads when
 * serializing. Name and MAC are fixed by the constructor. The IMEI, the sizes in MB and the screen
 * size are set afterward and read back as null or 0 until their setters run.
 */
package com.obrilor.video.util.boottrack.enviroment;

public class DeviceInfo
{
    private final String mName;
    private final String mMac;
    private String mImei;

    /**
     * Total data-partition size in MB, as filled by AndroidProbe.setInternalMemory.
     */
    private double mMemorySize;
    private double mTotalDiskSize;
    private double mSpareDiskSize;
    private int mScreenWidth;
    private int mScreenHeight;

    public DeviceInfo(String name, String mac) {
        mName = name;
        mMac = mac;
    }

    public String getImei() {
        return mImei;
    }
    
    public String getMac() {
        return mMac;
    }

    public double getMemorySize() {
        return mMemorySize;
    }

    public String getName() {
        return mName;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public double getSpareDiskSize() {
        return mSpareDiskSize;
    }

    public double getTotalDiskSize() {
        return mTotalDiskSize;
    }

    public void setDiskInfo(double totalSize, double spareSize) {
        mTotalDiskSize = totalSize;
        mSpareDiskSize = spareSize;
    }

    public void setImei(String imei) {
       mImei = imei;
    }

    public void setMemoryInfo(double memSize) {
        mMemorySize = memSize;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

}
