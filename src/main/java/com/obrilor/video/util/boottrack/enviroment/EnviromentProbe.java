/*
 * Declares the getters a probe supplies for boot tracking, along with the same sentinel,
 * network-type and platform constants that AndroidProbe defines, plus iphone and ipad platform
 * names. AndroidProbe declares methods with matching signatures but does not implement this
 * interface.
 */
package com.obrilor.video.util.boottrack.enviroment;

/**
 * Interface with environment information used for data acquisition (no support).
 *
 */
@Deprecated
public interface EnviromentProbe {

    public static final String UNKNOWN_SID = "sidUnknown";
    public static final String UNKNOWN_MAC_ADDRESS = "00:00:00:00:00:00";
    public static final String UNKNOWN_VERSION = "versionUnknown";

    public static final class NetType {
        public static final byte WIFI = 1;
        public static final byte NET_3G = 2;
        public static final byte UNDEFINE = 3;
        public static final byte NONE = -1;
    }

    public static final class PlatformeType {
        public static final String APAD = "apad";
        public static final String APHONE = "aphone";
        public static final String IPHONE = "iphone";
        public static final String IPAD = "ipad";
    }

    public String getAppVersion();

    public String getChannelID();

    public DeviceInfo getDeviceInfo();

    public byte getNetType();

    public String getOS();

    public String getPlatform();
}
