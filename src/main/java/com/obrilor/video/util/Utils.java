/*
 * Gathers static helpers for a video client: network and access-point classification, storage
 * paths and recursive deletion, MD5 hashing, bitmap conversion, preference access, time and string
 * formatting, and dialog and toast display. Most methods stand alone and take a Context. The two
 * custom dialog helpers share the static dialog and customBuilder fields and build on
 * BaseActivity.mBaseActivity, while the loading dialog lives in mWaitingDialog under a lock.
 * Device identifiers and the app version are resolved lazily and cached in static fields, falling
 * back to private preference files and then to values derived from an MD5 of the current time.
 * getCpuType reports 2 until initCPUInfo has parsed /proc/cpuinfo.
 */
package com.obrilor.video.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.widgets.CustomDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * Nearly every member is static and needs no instance; only imgCache and getImgCache belong to an
 * instance.
 */
public class Utils {

    /**
     * Created lazily by getImgCache, and only when the file it checks for is absent; otherwise it
     * stays null.
     */
    private HashMap<String, Drawable> imgCache;
    private static final String TAG = "ApadUtils";
    /**
     * Integer request codes 20 through 43, declared here for callers; no two share a value, so
     * callers can switch on them.
     */
    public static final int GET_MAIN_INDEX_ITEM_DATA = 24;
    public static final int REM_GET_ACTIVITY_GALLERYFLOW_BY_SERVER = 20;
    public static final int REM_GET_ACTIVITY_RECOMMEND_LIST_BY_SERVER = 21;
    public static final int MOVIE_GET_CONTENT_DATA = 22;
    public static final int GET_MEDIA_BY_SERVER = 23;
    public static final int GET_SEARCH_CONTENT_DATA = 25;
    public static final int GET_PLAY_LIST_DATA = 26;
    public static final int GET_SEARCH_KEY_DATA = 27;
    public static final int REPORTED_MESSAGE_TAG = 28;
    public static final int FEEDBACK_UPLOAD_INFOMATION = 29;
    public static final int GET_PLAY_HISTORY_LIST_DATA = 30;
    public static final int REPORTED_ERROR_MESSAGE_TAG = 31;
    public static final int GET_MEDIA_HISTORY_BY_SERVER = 32;
    public static final int REPORTED_PLAY_TIME_TAG = 33;
    public static final int FRIST_BUFFERRE_PORTED_MESSAGE_TAG = 34;
    public static final int DRAG_BUFFERRE_PORTED_MESSAGE_TAG = 35;
    public static final int STUCK_BUFFERRE_PORTED_MESSAGE_TAG = 36;
    public static final int ERROR_BUFFERRE_PORTED_MESSAGE_TAG = 37;
    public static final int APP_START_REPORTED_MESSAGE_TAG = 38;
    public static final int START_APP_TAG_LOGINCONFIGURATION = 39;
    public static final int GET_DOWNLOAD_DATA = 40;
    public static final int GET_DR_DATA_ERROR_DATA = 42;
    public static final int Get_LOG_CONTROL_DATA = 43;
    /**
     * Each name appears twice with the same text; checkNetworkType compares the mobile network's
     * extra info against CMWAP, NET_WAP_3G and UNIWAP.
     */
    public static final String CMWAP = "cmwap";
    public static final String NET_CMWAP = "cmwap";
    public static final String UNIWAP = "uniwap";
    public static final String NET_UNIWAP = "uniwap";
    public static final String WAP_3G = "3gwap";
    public static final String NET_WAP_3G = "3gwap";
    /**
     * Codes returned by getContentType; 0 is its fallback when no prefix matches.
     */
    public static final int MEDIA_CONTENT_PROVIDER_CONTENT = 0;
    public static final int STREAMING_CONTENT = 1;
    public static final int SDCARD_FILE_CONTENT = 2;
    public static final int EMAIL_ATTACHMENT_CONTENT = 3;
    public static final int MMS_ATTACHMENT_CONTENT = 4;
    public static final int DRM_PROTECTED_CONTENT = 5;
    public static final int ON_PHONE_FLASH_CONTENT = 6;
    public static final int IMAGE_COMPRESS_WIDTH = 640;
    public static final int IMAGE_COMPRESS_HEIGHT = 480;
    /**
     * 200*1024 evaluates to 204800 bytes.
     */
    public static final int IMAGE_SIZE_COMPRESS = 200*1024;

    /**
     * reportNetType starts from TYPE_NET_WORK_DISABLED (0) and otherwise returns the literals 1, 2
     * and 3; codes 4 to 6 are what checkNetworkType returns.
     */
    public static final int TYPE_NET_WORK_DISABLED = 0;
    public static final int TYPE_MNO_CM = 1;
    public static final int TYPE_MNO_CU = 2;
    public static final int TYPE_MNO_CT = 3;
    
    public static final int TYPE_CM_CU_WAP = 4;// 移动联通wap ：通过代理上网，如cmwap
    public static final int TYPE_CT_WAP = 5;// 电信wap代理：接入点为ctwap
    public static final int TYPE_OTHER_NET = 6;
    
    /**
     * NET_WORK_INVAILABLE is getNetMode's result when no usable network exists; the two UNKNOWN
     * values are sentinels meaning mMacAddress or mAppVersion has not yet been resolved.
     */
    public static final String NET_WORK_INVAILABLE = "netInvailable";
    public static final String UNKNOWN_MAC_ADDRESS = "00:00:00:00:00:00";
    public static final String UNKNOWN_VERSION = "versionUnknown";

    /**
     * Byte-sized message codes 1 to 7, one per constant.
     */
    public static final byte HANDLER_SESSION_EXPIRED = 1;
    public static final byte HANDLER_DISMISS_PROGRESSDIALOG = 2;
    public static final byte HANDLER_LOGO_HTTP_FAILED = 3;
    public static final byte HANDLER_SHOW_ERRORMESSAGE = 4;
    public static final byte HANDLER_SHOW_ERRORMESSAGE_GOTO = 5;
    public static final byte HANDLER_SHOW_START_ERROR_MESSAGE = 6;
    public static final byte DELETE_CACHE_FILE = 7;

    /**
     * Status codes kept as strings so they compare directly with text fields. NULL is the literal
     * word null, which isEmpty treats as empty.
     */
    public static final String CODE_HTTP_SUCCEED = "200";
    public static final String CODE_HTTP_FAIL = "-1";
    public static final String CODE_PAGE_NOT_FOUND = "404";
    public static final String CODE_HTTPS_RECONNECT = "002";
    public static final String CODE_ERROR_RIGHT = "0";
    public static final String CODE_SESSION_EXPIRED = "2000";
    public static final String NULL = "null";
    public static final String CODE_HTTP_RESTART_CLIENT = "4000";
    public static final String CODE_STOP_SERVER = "5000";
    public static final String SERVER_NOT_RESPONDING = "10000";
    
    public static final String KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Leading and trailing slashes let callers append it straight to a directory, giving for
     * example a files dir followed by /imgfiles/.
     */
    public static final String CACHE_IMG_DIR_PATH = "/imgfiles/";
    public static final String FS_CACHE = "fscache";
    public static final String DOWNLOAD_KEY = "download_key";
    public static final String PLAY_HISTORY_KEY = "play_history_info_key";

    public static final String DB_NAME = "obrilor.db";
    public static final int DB_VERSION = 3;
    /**
     * IF NOT EXISTS lets this statement run on every database open without failing once the table
     * exists.
     */
    public static final String DB_PLAY_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS item (id integer primary key autoincrement, name varchar(20), url varchar(20),numalbum INTEGER,look INTEGER)";
    
    public static final int TIMEOUT = 60;
    public static final String BAST_URL= "http://jsonfe.vendor.example/";
    public static final String UPGRADE_URL = "http://update.vendor.example/update/check_android.php?uid=";
    public static final String GET_FEEDBACK_URL = "http://i.vendor.example/api/zeus_feedback/";
    /**
     * Unlike the neighbouring URLs this one is not final, so other code can reassign it at run
     * time.
     */
    public static String REPORTED_URL = "http://stat.vendor.example/ecom_mobile/";
    /**
     * Public, mutable and starting at 0; nothing in this class writes it.
     */
    public static long mAPPstatTime = 0L;
    public static final String CLIENT = "apad";
    /**
     * closeWaitingDialog and startWaitingDialog both lock on this string, so a check-then-show
     * cannot interleave with a dismiss-and-clear.
     */
    private static final String synchronizeds = "synchronized";
    /**
     * Null means no loading dialog exists; startWaitingDialog creates it and closeWaitingDialog
     * clears it.
     */
    private static Dialog mWaitingDialog;

    /**
     * Holds the resolved identifier once getLocalMacAddress finds or generates one; the sentinel
     * value means it has not been set yet.
     */
    private static String mMacAddress = Utils.UNKNOWN_MAC_ADDRESS;
    private static String MAK_KEK="mac_key";
    private static String MAK_VALUE="mac_value";

    /**
     * Set only by getAppVersionName; setVersionNameFromPackage does nothing while it is null.
     */
    private static Context mContext = null;
    private static String mAppVersion = UNKNOWN_VERSION;
    public static boolean isLogined = false;
    public static boolean isPlayerCrashSystem = false;

    /**
     * Uppercase digits, so toHexString produces uppercase output.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Keeps a most-recent-first URL list in numbered keys recent0, recent1 and so on; an existing
     * entry equal to uri ignoring case is dropped and uri is put first, so stored b, a, c plus A
     * becomes A, b, c.
     */
    public static void addToRecents(Context context, String uri) {
        SharedPreferences perfs = context.getSharedPreferences("pref_video_recent_urls", 0);
        SharedPreferences.Editor editor = perfs.edit();
        ArrayList<String> urls = new ArrayList<String>();
        // Reading stops at the first missing key, so the list is assumed to be contiguous from
        // recent0.
        for (int i = 0; i < 10; i++) {
            String key = "recent" + Integer.toString(i);
            String value = perfs.getString(key, null);
            if (value == null) {
                break;
            }
            // Every key read is removed before rewriting, so the list is renumbered from recent0
            // with no stale entry left where a duplicate was dropped.
            editor.remove(key);
            if (uri.compareToIgnoreCase(value) != 0) {
                urls.add(value);
            }
        }
        urls.add(0, uri);
        for (int i = 0; i < urls.size(); i++) {
            editor.putString("recent" + Integer.toString(i), urls.get(i));
        }
        // commit writes synchronously and returns only after the preferences are on disk.
        editor.commit();
    }

    public static void call(Context context, String phonenumber) {

        // The dialer opens only when the SIM is ready and the number is non-empty; otherwise
        // nothing happens. ACTION_DIAL shows the number without placing the call.
        if (isCheckSimCardAvailable(context)) {
            if (!TextUtils.isEmpty(phonenumber)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + phonenumber));
                context.startActivity(intent);
            }
        }

    }

    /**
     * 检查邮件地址
     * 
     * @return
     */
    public static boolean checkEmail(String userId) {
        String mail = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(mail);
        Matcher matcher = p.matcher(userId);
        boolean isMail = matcher.find();
        return isMail;
    }

    /** SDcard 目录 */
    public static final String SAVE_FILE_PATH_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obrilor";
    

    /**
     * 检查应用数据目录是否存在，不存在则创建
     */
    public static boolean checkAppFileDirectory(Context context) {
        // Works on the internal files directory, not the SD card; returns true when it already
        // exists, otherwise whatever mkdirs reports.
        String path = getAppFilesDirByData(context);
        File file = new File(path);
        boolean result = true;
        if (!file.exists()) {

            result = file.mkdirs();
        }
        return result;
    }

    public static String getAppFilesDir(Context context) {
        String str;
        // Prefers the external folder whenever storage is mounted and falls back to internal
        // storage otherwise.
        if (isSDcardExist()) {
            str = getAppFilesDirBySDCard(context);
        } else {
            str = getAppFilesDirByData(context);
        }
        return str;
    }

    public static String getAppFilesDirByData(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getAppFilesDirBySDCard(Context context) {
        // The context is not consulted; the same constant path comes back every time.
        return Utils.SAVE_FILE_PATH_DIRECTORY;
    }

    /**
     * 检查文件夹
     * 
     * @return
     */
    public static boolean checkFileDirectory() {
        // mkdirs also creates missing parents; an existing directory counts as success without any
        // check that it is writable.
        File file = new File(SAVE_FILE_PATH_DIRECTORY);
        boolean result = true;
        if (!file.exists()) {

            result = file.mkdirs();

        }
        return result;
    }

    /**
     * 删除文件
     * 
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        // Returns true when the path is absent, the delete result for a regular file, and false
        // when the path exists but is a directory.
        boolean result = false;

        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            result = file.delete();
        } else if (!file.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * 删除文件夹及其中的内容
     * 
     * @param dir
     * @return
     */
    public static boolean delDir(File dir) {
        // Null, missing and plain-file arguments return false. Children are removed first because
        // File.delete fails on a non-empty directory; the true result only means the walk ran, not
        // that every delete succeeded.
        if (dir == null || !dir.exists() || dir.isFile()) {
            return false;
        }
        File[] files = dir.listFiles();
        for (File child : files) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                delDir(child);
            }
        }
        dir.delete();
        return true;
    }

    /**
     * 字节数组转十六进制字符串
     * 
     * @param value
     * @return
     */
    private static String toHexString(byte[] value) {
        // Each byte becomes two characters, high nibble first. Masking with 0xf0 before the
        // unsigned shift keeps sign extension out, so byte -1 gives FF and 0x0A gives 0A.
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (int i = 0; i < value.length; i++) {
            hex.append(HEX_DIGITS[(value[i] & 0xf0) >>> 4]);
            hex.append(HEX_DIGITS[value[i] & 0xf]);
        }
        return hex.toString();
    }

    /**
     * 检查文件md5
     * 
     * @param path
     * @return
     */
    public static String checkFilemd5(String path) {
        // Returns null for a null path or on any exception, otherwise 32 uppercase hex characters.
        // The file is hashed in 1024-byte chunks so it is never fully loaded into memory.
        String md5 = null;
        if (path != null) {

            InputStream in = null;
            try {
                in = new FileInputStream(path);
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[1024];
                int numRead = -1;
                while ((numRead = in.read(buffer)) > 0) {
                    md.update(buffer, 0, numRead);
                }
                md5 = toHexString(md.digest());
            } catch (Exception e) {
                System.out.println("error");
            } finally {
                // The finally block closes the stream whether hashing finished or threw.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return md5;
    }

    /**
     * 判断文件是否可播放
     * 
     * @param path
     * @return
     */
    public static boolean checkFileIsPlayed(String path) {
        boolean playe = true;
        if (path != null && !path.trim().equals("")) {
            if (path.startsWith("/")) {
                File file = new File(path);
                if (file.exists()) {
                    if (!file.isFile()) {
                        playe = false;
                    }
                } else {
                    playe = false;
                }
            } else if (path.startsWith("file://")) {
                path = path.replaceAll("file://", "");

                File file = new File(path);
                if (file.exists()) {
                    if (!file.isFile()) {
                        playe = false;
                    }
                } else {
                    playe = false;
                }
            } else if (!path.startsWith("http://")
                    && !path.startsWith("https://")
                    && !path.startsWith("rtsp://")
                    && !path.startsWith("content://")) {
                playe = false;
            }
        } else {
            playe = false;
        }
        return playe;
    }

    /**
     * 根据地址前缀判断内容类型
     * 
     * @param url
     * @return
     */
    public static int getContentType(String url) {
        // Order matters: /mnt/ and /sdcard/ are tested before the general / check, so they count
        // as SD-card files and only other absolute paths become ON_PHONE_FLASH_CONTENT. Two
        // mail-app provider prefixes map to EMAIL_ATTACHMENT_CONTENT, and any unmatched content
        // URI falls back to 0. A null url throws.
        int type = MEDIA_CONTENT_PROVIDER_CONTENT;
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) {
            type = STREAMING_CONTENT;
        } else if (url.startsWith("/mnt/") || url.startsWith("/sdcard/")) {
            type = SDCARD_FILE_CONTENT;
        } else if (url.startsWith("content://com.htc.android.mail") || url.startsWith("content://gmail")) {
            type = EMAIL_ATTACHMENT_CONTENT;
        } else if (url.startsWith("content://mms/")) {
            type = MMS_ATTACHMENT_CONTENT;
        } else if (url.startsWith("content://drm/")) {
            type = DRM_PROTECTED_CONTENT;
        } else if (url.startsWith("/")) {
            type = ON_PHONE_FLASH_CONTENT;
        }
        return type;
    }

    /**
     * 获得字符串md5（取中间16位并转为大写）
     * 
     * @param info
     *            String
     * @return String
     */
    public static String getMD5Str(String info) {
        // STARTBYTE and ENDBYTE index characters of the hex string, not digest bytes: the
        // 32-character hex form is cut to characters 8 through 23, which is digest bytes 4 to 11.
        // Returns null if MD5 or UTF-8 is unavailable.
        MessageDigest m = null;
        String mdStr = null;
        final int STARTBYTE = 8;
        final int ENDBYTE = 24;
        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            byte[] bytes = info.getBytes("UTF-8");
            m.update(bytes);
            byte[] allDigest = m.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < allDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & allDigest[i]);
                // Single-digit values are zero-padded so every byte contributes exactly two
                // characters: 0x0a gives a, written as 0a.
                if (hex.length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & allDigest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & allDigest[i]));
                }
            }
            // A hex string 0123456789abcdef0123456789abcdef yields 89ABCDEF01234567.
            mdStr = hexString.substring(STARTBYTE, ENDBYTE).toString().toUpperCase();
        } catch (NoSuchAlgorithmException e1) {
            LogUtil.e(TAG, e1.toString());
        } catch (UnsupportedEncodingException e2) {
            LogUtil.e(TAG, e2.toString());
        }
        return mdStr;
    }

    public static int getCpuType() {
        // Returns the value last set by initCPUInfo, or the initial 2 if it has not run.
        return cpuType;
    }

    /**
     * Public and mutable; only initCPUInfo sets it inside this class.
     */
    public static int cpuType = 2;

    public static void initCPUInfo() {

        String cpuInfo = getCPUInfo();
        if (cpuInfo != null) {
            // Lowercasing first makes the flag search case-insensitive, and neon is checked before
            // vfpv3, so a CPU listing both gets 4. Unreadable cpuinfo, or neither flag, gives 2.
            cpuInfo = cpuInfo.toLowerCase();
            if (cpuInfo.contains("neon")) {
                cpuType = 4;
            } else if (cpuInfo.contains("vfpv3")) {
                cpuType = 3;
            } else {
                cpuType = 2;
            }
        } else {
            cpuType = 2;
        }
        Log.d(TAG, "!!! cpuType is " + cpuType);

    }

    private static String getCPUInfo() {
        // Lines are concatenated with no separator; the contains tests in initCPUInfo look for
        // substrings and do not need line breaks. Returns null after any IOException.
        StringBuilder sb = new StringBuilder();
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                LogUtil.i(TAG,"---"+line);
            }
            br.close();
            return sb == null ? null : sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取当前网络env
     * 
     * @param context
     * @return
     */
    public static String getNetMode(Context context) {
        // Wi-Fi yields the type name and mobile yields the network's extra info; no usable network
        // yields NET_WORK_INVAILABLE and an exception yields an empty string.
        String ret = "";
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {

                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    ret = networkInfo.getTypeName();
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    ret = networkInfo.getExtraInfo();
                }
            } else {
                ret = NET_WORK_INVAILABLE;
            }

        } catch (Exception ex) {
            ret = "";
            ex.printStackTrace();
        } finally {
            // finally runs after both the normal and the exception path, so an empty result,
            // including one for a type that is neither Wi-Fi nor mobile, and one particular
            // access-point name are both reported as 3G. A null extra info passes through as null,
            // since neither comparison matches it.
            if (!"epc.tmobile.com".equals(ret) && !"".equals(ret)) {

            } else {
                ret = "3G";
            }
        }
        return ret;
    }

    public static boolean checkNetworkConnection(Context context, boolean isWifi) {
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isOnline;
        // The guard checks that the NetworkInfo about to be used is non-null before isConnected is
        // called on it: the Wi-Fi info when isWifi is true, the active network's info otherwise.
        if (connectionManager != null
                && (!isWifi || connectionManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
                && (isWifi || connectionManager.getActiveNetworkInfo() != null)) {
            if (isWifi) {
                isOnline = connectionManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).isConnected();
            } else {
                isOnline = connectionManager.getActiveNetworkInfo().isConnected();
            }
        } else {
            Log.e(TAG, "Network is offline.");
            isOnline = false;
        }

        // Logged again whether offline came from a missing manager or info, or from a disconnected
        // one.
        if (!isOnline) {
            Log.w(TAG, "Network is offline");
        }
        return isOnline;
    }

    /**
     * 获取可见显示区域的底边位置
     */
    public static int getStatusBarHeight(Context context) {
        // The context must be an Activity because of the cast. The visible frame's bottom is
        // returned whenever it is zero or more, for example 1280 for a frame spanning 38 to 1280;
        // only a negative bottom falls back to the top edge, or 0.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int view_top = frame.top;
        int h_window = frame.bottom;
        int statusbarHeight = h_window;
        if (h_window < 0) {
            if (view_top >= 0) {
                statusbarHeight = view_top;
            } else {
                statusbarHeight = 0;
            }
        }
        return statusbarHeight;
    }

    /**
     * 获取当前设备的宽度像素
     * 
     * @param context
     */
    public static int getWidthPixels(Context context) {
        // The context must be an Activity; the value is the default display's width in pixels as
        // reported by the window manager.
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;

    }

    /**
     * 获取当前设备的高度像素
     * 
     * @param context
     */
    public static int getHeightPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取当前设备的密度
     * 
     * @param context
     */
    public static float getWidthDpi(Context context) {

        DisplayMetrics metric = new DisplayMetrics();

        // Reads densityDpi, a density bucket such as 160 or 240, from the application's resources
        // and widens it to float.
        return context.getApplicationContext().getResources()
                .getDisplayMetrics().densityDpi;
    }

    /**
     * 获取当前设备纵向的密度
     * 
     * @param context
     */
    public static float getHeightDpi(Context context) {

        DisplayMetrics metric = new DisplayMetrics();

        // ydpi is the physical pixel density along the vertical axis, which may differ from
        // densityDpi.
        return context.getApplicationContext().getResources()
                .getDisplayMetrics().ydpi;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest: at density 1.5,
        // 11dp gives 16.5 plus 0.5, so 17. The cast truncates toward zero.
        return (int) (scale * dpValue + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The inverse of dip2px: 17px at density 1.5 gives 11.33 plus 0.5, so 11.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Shared by showDialog, showDownSizeDialog and closeDialog, so only one custom dialog is
     * tracked at a time and each new one replaces the last.
     */
    private static Dialog dialog = null;
    private static CustomDialog.Builder customBuilder = null;

    /**
     * 关闭对话框
     */
    public static void closeDialog() {
        // Dismisses without clearing the reference; a later showDownSizeDialog checks isShowing
        // before dismissing it again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void showDownSizeDialog(String title, String buttonOk,
            String buttonCancel, String message, final boolean state,
            final String tips) {
        // Always bound to BaseActivity.mBaseActivity rather than a context passed in. Null title
        // or message get built-in defaults, and a button appears only when its label is non-null.
        customBuilder = new CustomDialog.Builder(BaseActivity.mBaseActivity);
        if (customBuilder != null) {
            if (title != null) {
                customBuilder.setTitle(title);
            } else {
                customBuilder.setTitle("提示");
            }
        }
        if (customBuilder != null) {

            if (message != null) {

                customBuilder.setMessage(message);
            } else {
                customBuilder.setMessage("确定要退出吗？");
            }
        }
        if (customBuilder != null) {
            if (buttonOk != null) {
                customBuilder.setPositiveButton(buttonOk,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();

                                // Clearing the builder makes the next call start from a fresh one;
                                // the dialog field still holds the dismissed dialog. When state is
                                // true the OK button also opens the download screen.
                                customBuilder = null;
                                if (state) {
                                    Intent intent = new Intent(BaseActivity.mBaseActivity,
                                            DownloadActivity.class);
                                    BaseActivity.mBaseActivity.startActivity(intent);

                                }

                            }
                        });
            }

        }

        if (customBuilder != null) {
            if (buttonCancel != null) {
                customBuilder.setNegativeButton(buttonCancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                // After dismissing, the cancel button shows tips as a short toast.
                                customBuilder = null;
                                Toast.makeText(BaseActivity.mBaseActivity, tips,
										Toast.LENGTH_SHORT).show();

                            }
                        });
            }

        }
        // A dialog still on screen is dismissed before the field is overwritten; otherwise it
        // would stay visible with no reference left to close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (customBuilder != null) {
            dialog = customBuilder.create();
        }
        if (dialog != null) {

            dialog.show();
        }
    }

    public static void showDialog(String title, String buttonOk,
            String buttonCancel, String message, boolean state) {
        try {
            // Copied into a final local so the anonymous click listener can capture it.
            final boolean isFinshing = state;
            // Any earlier dialog is dismissed and both shared fields are cleared before building,
            // so only the new dialog remains tracked.
            if (dialog != null) {
                dialog.dismiss();
                customBuilder = null;
                dialog = null;
            }
            customBuilder = new CustomDialog.Builder(BaseActivity.mBaseActivity);
            if (customBuilder != null) {
                if (title != null) {
                    customBuilder.setTitle(title);
                } else {
                    customBuilder.setTitle("提示");
                }
            }
            if (customBuilder != null) {

                if (message != null) {

                    customBuilder.setMessage(message);
                } else {
                    customBuilder.setMessage("确定要退出吗？");
                }
            }
            if (customBuilder != null) {
                if (buttonOk != null) {
                    customBuilder.setPositiveButton(buttonOk,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                    if (isFinshing) {
                                        // With state true the OK button finishes the base
                                        // activity, and overridePendingTransition is called right
                                        // after finish so the fade replaces the default exit
                                        // animation.
                                        BaseActivity.mBaseActivity.finish();
                                        // 切换动画
                                        BaseActivity.mBaseActivity.overridePendingTransition(
                                                R.anim.fade, R.anim.hold);
                                    }
                                    customBuilder = null;
                                }
                            });
                }

            }

            if (customBuilder != null) {
                if (buttonCancel != null) {
                    customBuilder.setNegativeButton(buttonCancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    customBuilder = null;
                                }
                            });
                }

            }
            if (customBuilder != null) {
                dialog = customBuilder.create();
            }
            if (dialog != null) {
                dialog.show();

            }
        } catch (Exception e) {
           // Any failure while building or showing is printed and swallowed, so the caller never
           // sees it.
           e.printStackTrace();
        }

    }

    /**
     * 关闭loading
     */
    public static void closeWaitingDialog() {
        // Nulling the field makes the next startWaitingDialog build a fresh dialog for whatever
        // context it is then given.
        synchronized (synchronizeds) {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
        }

    }

    /**
     * 显示loading
     * 
     * @param context
     */
    public static void startWaitingDialog(final Context context) {
        try {
            synchronized (synchronizeds) {
                // A dialog is created only when none exists, so an existing one is reused, and
                // re-shown if hidden, even when a different context is passed. Touches outside it
                // do not dismiss it.
                if (mWaitingDialog == null) {
                    mWaitingDialog = new Dialog(context, R.style.waiting);
                    mWaitingDialog.setContentView(R.layout.waiting);
                    mWaitingDialog.setCanceledOnTouchOutside(false);
                    
                    mWaitingDialog.show();


                } else if (!mWaitingDialog.isShowing()) {
                    mWaitingDialog.show();
                   
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Activity activity, String text) {
        // Overloads without a duration default to LENGTH_LONG; those taking an int use it as a
        // string resource id.
        showToast(activity, text, Toast.LENGTH_LONG);
    }

    public static void showToast(Activity activity, String text, int duration) {
        Toast.makeText(activity, text, duration).show();

    }

    public static void showToast(Activity activity, int text, int duration) {
        Toast.makeText(activity, text, duration).show();

    }

    public static void showToast(Context context, int text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastError(Context context, String strinfo,
            int duration) {
        // Uses the custom error layout centred on screen; a null strinfo leaves the layout's own
        // text in place.
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.error, null);
        TextView stoast = (TextView) view.findViewById(R.id.error_text);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if(strinfo!=null){
            stoast.setText(strinfo);
        }
        toast.show();
    }

    /**
     * 搜索框触摸时清除焦点、恢复提示文字并隐藏软键盘
     */
    public static View.OnTouchListener focusOnTouchListener(final Context context, final View view,
            final RelativeLayout searchbar) {
        // The view must be an EditText and the context an Activity because of the casts.
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a press the field loses focus, the search bar gets its default background
                // back, and the hint is set whenever the text object is non-null.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.clearFocus();
                    searchbar.setBackgroundResource(R.drawable.search_bar_bg);
                    if (((EditText) view).getText() != null) {
                        if ("".equals(((EditText) view).getText().toString().trim())) {
                            ((TextView) view).setHint("请输入影片名");
                        }
                        if (((EditText) view).getText() != null) {
                            ((TextView) view).setHint("请输入影片名");
                        }
                    }
                }
                // The keyboard is hidden for every touch action, not only ACTION_DOWN, using the
                // window token of whichever view currently has focus.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    View currentFocus = ((Activity) context).getCurrentFocus();
                    if (currentFocus != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        };
    }

    public static boolean checkUri(Context mcontext, Uri uri) {
        // True when the scheme contains http anywhere, so https also qualifies; a null uri or
        // missing scheme gives false.
        boolean urlscheme = false;
        if (uri != null) {
            if (uri.getScheme() != null) {
                if (uri.getScheme().length() > 0) {
                    if (uri.getScheme().contains("http")) {
                        urlscheme = true;
                    } else if (uri.getScheme().equals("http")) {
                        urlscheme = true;
                    }
                }
            }
            LogUtil.i(TAG,"---checkUri()--getScheme()==" + uri.getScheme());

        }

        return urlscheme;
    }

    // 获取时间
    public static String getStringTime(int milliseconds) {
        String timeStr = null;
        // Zero or negative gives 00:00. Formatting in GMT turns a millisecond count into elapsed
        // time with no local offset: 3,725,000 ms has an hour part and gives 01:02:05, while
        // 65,000 ms gives 01:05.
        if (milliseconds <= 0)
            timeStr = "00:00";
        else {
            SimpleDateFormat df;
            if (milliseconds / 1000 / 3600 > 0) {
                df = new SimpleDateFormat("HH:mm:ss");
            } else {
                df = new SimpleDateFormat("mm:ss");
            }
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            timeStr = df.format(Integer.valueOf(milliseconds));
        }
        return timeStr;
    }

    public static String getStringDate() {
        Date currentTime = new Date();
        // Uses the device's default time zone, zero-padded, with 24-hour HH.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    public static String getSystemTime() {
        Date date = new Date(System.currentTimeMillis());
        // Date's getters count years from 1900 and months from 0, hence the +1900 and +1. Fields
        // are not zero-padded, so 7 minutes shows as 7.
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        int hours = date.getHours();
        int minutes = date.getMinutes();
        LogUtil.e("当前系统时间" + year + "-" + month + "-" + day + " " + hours + ":"
                + minutes);
        return year + "-" + month + "-" + day + " " + hours + ":" + minutes;
    }

    /**
     * 写文件
     * 
     * @param content
     */
    public static synchronized void writeFile(String content) {
        // Empty or null content is skipped, and nothing is written unless external storage is
        // mounted. synchronized keeps concurrent appends from interleaving.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        RandomAccessFile raFile = null;
        if (isSDcardExist()) {
            try {
                // createNewFile needs the parent folder to exist already; checkFileDirectory
                // creates it.
                if (!file.exists()) {
                    file.createNewFile();
                }
                raFile = new RandomAccessFile(file, "rw");

                // Seeking to the current length makes each write an append.
                raFile.seek(raFile.length());
                raFile.writeBytes(content);
                raFile.close();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());

            }
        }

    }

    public static String getString(int resid) {
        String str = null;
        try {
            // Resolves through the shared base activity; returns null if that lookup throws, for
            // example when no base activity has been set.
            str = BaseActivity.mBaseActivity.getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Static fields initialise in textual order; this works because SAVE_FILE_PATH_DIRECTORY is
     * declared earlier in the class.
     */
    private static final String LOG_PATH = Utils.SAVE_FILE_PATH_DIRECTORY + "/fslog.txt";
    public static File file = new File(LOG_PATH);

    /**
     * isSDcardExist, checkSDCard and sdcardExists all perform the same mounted-state comparison.
     */
    public static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * isSystemWindows is true only where the platform separator is a backslash; with a forward
     * slash, isSymlink goes on to its path comparison.
     */
    private static final char SYSTEM_SEPARATOR = File.separatorChar;

    private static boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        if (isSystemWindows()) {
            return false;
        }
        // The parent is canonicalised first, so only a link in the final path component makes the
        // canonical and absolute forms differ: /a/link pointing to /a/real canonicalises to
        // /a/real, not /a/link, giving true.
        File fileInCanonicalDir = null;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }

        return !fileInCanonicalDir.getCanonicalFile().equals(
                fileInCanonicalDir.getAbsoluteFile());
    }

    private static boolean isSystemWindows() {
        return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
    }

    private static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Existence is captured before deleting so a failure can be reported as either a
            // missing file or one that could not be removed.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    public static void deleteDirectory(File directory) throws IOException {
        // A missing directory returns silently. A symlinked directory is not emptied, so only the
        // link is removed and its target's contents survive; failing to remove the directory
        // itself throws.
        if (!directory.exists()) {
            return;
        }
        if (!isSymlink(directory)) {
            cleanDirectory(directory);
        }
        if (!directory.delete()) {
            String message =
                    "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    private static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }
        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }

        // Deletion carries on past failures and only the last IOException is rethrown, so as many
        // children as possible are removed before reporting.
        IOException exception = null;
        for (File file : files) {
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    /**
     * 写图片
     * 
     * @param bitmap
     * @param path
     * @return
     */
    public static boolean saveImage(Bitmap bitmap, String path) {
        LogUtil.e(TAG, "存入本地缓存" + path);
        boolean isSaved = false;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            // PNG is lossless and ignores the quality argument. The parent folder must already
            // exist; any exception makes the method return false.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            isSaved = true;
            LogUtil.e(TAG, "存入本地成功" + path);
        } catch (Exception e) {
            LogUtil.e(TAG, "存入本地失败" + path);
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        return isSaved;
    }

    /**
     * 获取图片
     * 
     * @param path
     * @return
     */
    public static Bitmap getImgCacheFromLocal(String path) {
        // Returns null when the file is missing, cannot be decoded, or reading throws.
        Bitmap bm = null;
        FileInputStream fis;
        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                LogUtil.i(TAG, "fis==" + fis);
                bm = BitmapFactory.decodeStream(fis);
                fis.close();
                fis = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        return bm;
    }

    /**
     * 建立文件夹
     * 
     * @param context
     * @param path
     */
    public static void mkdirsFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Creates missing parents too; the mkdirs result is not returned.
            file.mkdirs();
        }
    }

    /**
     * 初始化缓存文件夹
     */
    public static void initCacheFile(Context mContext) {
        // Picks the SD-card cache folder when storage is mounted and the internal one otherwise,
        // matching getAppFilesDir.
        if (isSDcardExist()) {
            initCacheFileBySDCard(mContext);
        } else {
            initCacheFileByData(mContext);
        }
    }

    public static void initCacheFileByData(Context mContext) {
        String path = getAppFilesDirByData(mContext) + CACHE_IMG_DIR_PATH;
        File file = new File(path);
        if (!file.exists()) {

            file.mkdirs();
        }
    }

    public static void initCacheFileBySDCard(Context mContext) {
        String path = getAppFilesDirBySDCard(mContext) + CACHE_IMG_DIR_PATH;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 对图片进行压缩操作，根据给出的宽高比例对图片进行比例压缩
     * 
     * @param bm
     *            传入的bitmap对象
     * @param newWidth
     *            宽度
     * @param newHeight
     *            高度
     * @return
     */
    public static Bitmap imageCompression(Bitmap bm, int newWidth, int newHeight) {
        int width;
        int height;
        if (bm == null) {
            bm = null;
        } else {
            float scaleWidth;
            float scaleHeight;
            width = bm.getWidth();
            height = bm.getHeight();
            Matrix matrix = new Matrix();

            // Width and height scale independently, so the aspect ratio changes unless the target
            // keeps it: 1280x960 to 640x480 scales both by 0.5, but 1280x720 to 640x480 scales by
            // 0.5 and 0.667. A null bitmap comes back as null; filtering is on.
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;

            matrix.postScale(scaleWidth, scaleHeight);
            bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        return bm;
    }

    /**
     * 将毫秒数格式化为时间字符串
     * 
     * @param millseconds
     * @return
     */
    public static String formatTime(long millseconds) {
        // Zero, negative and sub-second inputs all give 0:00. Hours appear only when non-zero,
        // minutes are padded only after an hour, and seconds are always padded: 3,725,000 ms gives
        // 1:02:05 and 65,000 ms gives 1:05.
        if (millseconds <= 0) {
            return "0:00";
        } else {
            long seconds = millseconds / 1000;
            long secondPart = seconds % 60;
            long minuteValue = seconds / 60;
            long minuePart = minuteValue % 60;
            long hourPart = minuteValue / 60;

            StringBuilder formatBuilder = new StringBuilder();

            if (hourPart > 0) {
                formatBuilder.append(hourPart);
                formatBuilder.append(':');
            }

            if (hourPart > 0 && minuePart < 10) {
                formatBuilder.append('0');
            }

            formatBuilder.append(minuePart);
            formatBuilder.append(':');

            if (secondPart < 10) {
                formatBuilder.append('0');
            }

            formatBuilder.append(secondPart);

            return formatBuilder.toString();
        }
    }

    public static Bitmap setAlpha(Bitmap sourceImg, int number) {
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg
                .getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                        sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
        // number is a percentage mapped onto 0 to 255 with integer division: 50 gives 12750 / 100,
        // which is 127.
        number = number * 255 / 100;
        for (int i = 0; i < argb.length; i++) {
            // Fully transparent pixels stay transparent; every other pixel gets the same alpha in
            // place of its own, keeping its colour bits. The result is a new ARGB_8888 bitmap.
            if ((argb[i] & 0xff000000) != 0x00000000) {
                argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
            }
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }

    /**
     * 获取系统版本号
     * 
     * @param context
     * @return
     */
    
    public static String getOSVersionSDK(Context context){
    	// Build.VERSION.SDK is the API level as a string; SDK_INT below gives it as an int. The
    	// context argument is not consulted by these methods.
    	return Build.VERSION.SDK;	
    }
    
    public static int getOSVersionSDKINT(Context context){
    	return Build.VERSION.SDK_INT;	
    }
    
    public static String getOSVersion(Context context) {
        return "android" + Build.VERSION.RELEASE;
    }

    /**
     * 获取设备标识ID
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Requires the telephony system service to be present on the device.
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * 获取设备型号
     * 
     * @return
     */
    public static String getDeviceModel() {
        // URL-encoding makes the model string query-safe, so spaces become plus signs; returns
        // null if UTF-8 encoding is unsupported.
        String tmpStr = Build.MODEL;
        String modelStr = null;
        try {
            modelStr = URLEncoder.encode(tmpStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modelStr;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic size, since createBitmap rejects zero or
        // negative dimensions. Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use
        // RGB_565 at half the memory per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public HashMap<String, Drawable> getImgCache() {
        // The relative name resolves against the process working directory. The map is created
        // only when that file does not yet exist, so if it exists and the cache is still null,
        // null is returned.
        if (imgCache == null) {
            File file = new File("imgs.dat");
            if (!file.exists()) {
                imgCache = new HashMap<String, Drawable>();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgCache;
    }

    /**
     * Public and mutable. CTWAP is the prefix checkNetworkType looks for in the preferred access
     * point's user field, and PREFERRED_APN_URI is the content URI it queries.
     */
    public static String CTWAP = "ctwap";
    public static String CTNET = "ctnet";
    public static int CURRECT_NET_WORK_TYPE = TYPE_OTHER_NET;
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static int BITMAP_DENSITY = 160;
    public static int POSITION = 1000;
    public static int CURRENT_SYSTEM_DENSITY = 160;

    /**
     * 获取当前接入点类型：电信wap返回TYPE_CT_WAP，移动联通wap返回TYPE_CM_CU_WAP，其他返回6
     * 
     * @param aContext
     * @return
     */
    public static int checkNetworkType(Context aContext) {
        // Returned for Wi-Fi, for no network, and whenever an exception occurs.
        int C_W_TYPE_NONE = TYPE_OTHER_NET;
        try {
            ConnectivityManager cm = (ConnectivityManager) aContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // No active or available network returns TYPE_OTHER_NET straight away.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return C_W_TYPE_NONE;
            }
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return C_W_TYPE_NONE;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {

                // The access-point check runs first, so a user field starting with ctwap gives
                // TYPE_CT_WAP even when the extra info would also match a WAP name. The cursor is
                // closed on both the early-return and the fall-through path.
                Cursor cursor = aContext.getContentResolver().query(PREFERRED_APN_URI,
                        null, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                    String user = cursor.getString(cursor
                            .getColumnIndex("user"));

                    if (!TextUtils.isEmpty(user)) {

                        if (user.startsWith(Utils.CTWAP)) {
                            cursor.close();
                            return Utils.TYPE_CT_WAP;
                        }
                    }
                    cursor.close();
                }

                // The comparison is exact and case-sensitive against three WAP names; any other
                // name falls through to TYPE_OTHER_NET.
                String name = networkInfo.getExtraInfo();
                if ((name != null)
                        && (name.equals(Utils.CMWAP) || name.equals(Utils.NET_WAP_3G) || name.equals(UNIWAP))) {
                    return TYPE_CM_CU_WAP;

                }

            }

        } catch (Exception e) {

        }

        return C_W_TYPE_NONE;
    }

    public static int reportNetType(Context context) {
        // Returns 1 for Wi-Fi, 2 for mobile, 3 when no network is available or an exception
        // occurs, and 0 for any other connection type.
        int netype = Utils.TYPE_NET_WORK_DISABLED;  
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                // 网络不可用时返回3
                return 3;
            }
            final int nType = activeNetworkInfo.getType();
            if(nType == ConnectivityManager.TYPE_WIFI){
            	netype = 1;
            }else if(nType == ConnectivityManager.TYPE_MOBILE){
            	netype = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            netype = 3;
        }
        return netype;
    }
    
    public static int getNetType(Context context) {
        // Returns the raw ConnectivityManager type constant, or -1 when no network is available or
        // an exception occurs before the assignment.
        int netype = -1;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                // 网络不可用
                return netype;
            }
            netype = activeNetworkInfo.getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netype;
    }
    
    /**
     * 判断网络是否可用
     * @param context
     * @return 是否可用
     */
    public static boolean isAvailable(Context context) {
        // Tests availability, not connection; isCheckNetAvailable below follows the same logic.
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info != null){
            result = info.isAvailable();
        }
        
        return result;
    }
    public static boolean isCheckNetAvailable(Context mContext) {

        ConnectivityManager connectionManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectionManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }


    public static boolean isCheckSimCardAvailable(Context mContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked and unknown states all give false. call and
        // sms both depend on this.
        int simState = mTelephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    public static long getPref(Context context, String category, long defaultValue) {
        // The file name matches the platform's default shared-preferences file for the package.
        // Each key must be read back with the type it was written with, or SharedPreferences
        // throws ClassCastException.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        return preferences.getLong(category, defaultValue);
    }

    public static String getPref(Context context, String category, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        return preferences.getString(category, defaultValue);
    }

    public static boolean getPref(Context context, String category, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(category, defaultValue);
    }

    public static void removePref(Context context, String category) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // SharedPreferences treats a null string value as a remove, so this clears the key
        // whatever type it was stored as.
        editor.putString(category, null);
        editor.commit();
    }

    public static void setPref(Context context, String category, String value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(category, value);
        editor.commit();
    }

    public static void setPref(Context context, String category, long value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(category, value);
        editor.commit();
    }

    public static void setPref(Context context, String category, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(category, value);
        editor.commit();
    }

    public static String parseJsonDate(String date) {

        // Keeps the first 10 characters, the date part of a yyyy-MM-dd... string; a shorter or
        // null input throws, whereas getData returns null in those cases.
        return date.substring(0, 10);
    }

    public static String getData(String dateTimeString) {
        if (TextUtils.isEmpty(dateTimeString)) {
            return null;
        }
        return dateTimeString.length() >= 10 ? dateTimeString.substring(0, 10)
                : null;

    }

    private static SimpleDateFormat getFormat(String string) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and is not safe
        // to share between threads.
        SimpleDateFormat format = new SimpleDateFormat(string);
        return format;

    }

    /**
     * 读取assets文件中的内容
     * 
     * @param context
     * @param fileName
     * @param isGBK
     * @return
     */
    public static String getFromAssets(Context context, String fileName, boolean isGBK) {
        String result = "";
        try {
            // Reads as many bytes as available reports, in a single read, then decodes them as GBK
            // or UTF-8. Any failure leaves the result as an empty string.
            InputStream in = context.getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int length = in.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            if (isGBK) {
                result = EncodingUtils.getString(buffer, "GBK");
            } else {
                result = EncodingUtils.getString(buffer, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    public static boolean isEmpty(String str) {
        // Null, empty, whitespace-only and the exact word null all count as empty; the comparison
        // is case-sensitive, so NULL does not.
        if (TextUtils.isEmpty(str) || Utils.NULL.equals(str)) {
            return true;
        }
        if (str != null && "".equals(str.trim())) {
            return true;
        }
        return false;
    }

    public static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output; NO_WRAP would give a single line.
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    /**
     * 提取文本中以@开头的名称，去重后按出现顺序返回
     * 
     * @param text
     * @return
     */
    public static List<String> getBlogSensitiveStrings(CharSequence text) {
        // Each match is @ followed by non-whitespace characters outside a long excluded set, and
        // includes the @. The LinkedHashSet drops repeats but keeps first-seen order: @a hi @b @a
        // gives @a and @b.
        Set<String> names = new LinkedHashSet<String>();
        List<String> result = new ArrayList<String>();
        Matcher matcher = Pattern.compile("\\@[[^\uff01]&&[^\u3001]&&[^?]&&[^\ufe51]&&[^`]&&[^\uff07]&&[^\u02ca]&&[^\u02cb]&&[^\u2032]&&[^?]&&[^\u201c]&&[^\uff03]&&[^\uff04]&&[^\uff05]&&[^\uff06]&&[^\u2018]&&[^\uff08]&&[^\uff09]&&[^\uff0a]&&[^\uff0b]&&[^\uff0c]&&[^\uff0d]&&[^\u3002]&&[^\uff0f]&&[^\uff1a]&&[^\uff1b]&&[^\uff1c]&&[^\uff1d]&&[^\uff1e]&&[^\uff1f]&&[^\u2026\u2026]&&[^\uff40]&&[^\uff5b]&&[^\uff5c]&&[^\uff5d]&&[^\uff5e]&&[^\uff3b]&&[^\uff3d]&&[^\u300a]&&[^\u300b]&&[^\u300c]&&[^\u300d]&&[^\u300e]&&[^\u300f]&&[^\u3016]&&[^\u3017]&&[^\u3010]&&[^\u3011]&&[\\S]]+",
                Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            names.add(matcher.group());
        }
        result.addAll(names);
        return result;
    }

    public static boolean isIDCardLegitimate(String idCard) {
        boolean isidcard = false;
        if (!TextUtils.isEmpty(idCard)) {
            // 15-character input must be all digits; 18-character input is checked by its final
            // character; any other length, null or empty gives false.
            if (idCard.length() == 15) {
                Pattern pattern = Pattern.compile("^[0-9]*$");
                Matcher matcher = pattern.matcher(idCard);
                isidcard = matcher.matches();
            } else if (idCard.length() == 18) {
                int validateCode[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
                char lastBit[] = { '1', '2', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
                char cs[] = idCard.toCharArray();
                int sum = 0;
                // The first 17 characters are weighted by validateCode and summed; the sum mod 11
                // picks the expected final character. A sum of 189 gives 189 mod 11 = 2, so the
                // last character must be X, and a lowercase x is upcased before comparing.
                for (int i = 0; i < cs.length - 1; i++) {
                    int bit = cs[i] - '0';
                    sum += bit * validateCode[i];
                }
                char lastCode = lastBit[sum % 11];
                char lastOneBit = idCard.charAt(17);
                lastOneBit = lastOneBit == 'x' ? 'X' : lastOneBit;
                if (lastCode == lastOneBit) {
                    isidcard = true;
                }

            }
        }
        return isidcard;

    }

    /**
     * 将字符串截取为指定字节长度，长度相符时在前面追加指定的前缀
     * 
     * @param source
     *            处理源字符串
     * @param targetLen
     *            规定长度
     * @param prefix
     *            追加的前缀
     * @return 处理结果串
     */
    public static String substringAndAddPrefix(String source, int targetLen,
            String prefix) {
        // Characters are kept while the byte count is below targetLen, each measured in the
        // default charset, and prefix is added when the count lands exactly on targetLen or one
        // past it. ASCII abcd with targetLen 3 keeps abc and adds the prefix; a 16-character hex
        // string with targetLen 15 keeps 15 characters.
        String result = "";
        if (source == null) {
            result = "";
        } else {
            char[] mChars = source.toCharArray();
            int nCurrentIndex = 0;
            for (int i = 0; i < mChars.length; i++) {
                // Once the count reaches targetLen nothing more is appended, though the loop still
                // runs to the end. With three-byte characters and targetLen 4, two of them reach 6
                // bytes, which is neither 4 nor 5, so no prefix is added.
                if (targetLen > nCurrentIndex) {
                    String strWord = String.valueOf(mChars[i]);
                    nCurrentIndex += strWord.getBytes().length;
                    result += mChars[i];
                }
            }

            if (targetLen == nCurrentIndex
                    || targetLen == (nCurrentIndex - 1)) {
                result = prefix + result;
            }
        }
        return result;
    }

    public static long getcurrentTimeMillis() {
     
        return System.currentTimeMillis();
  
      }
    /**
     * 换行显示问题
     * @param utils
     * @param title
     * @param oneline
     * @return
     */
    public static String cutStringLength(String [] utils,String title,int oneline){
        String name=title;
        
        // A title longer than oneline is cut to oneline characters and then back to its last
        // double space if one exists: ab  cdef with 6 becomes ab  cd, then ab. A blank short title
        // becomes a fixed placeholder; null throws.
        if (name.length()>oneline) {
        	
        	name=name.substring(0, oneline);
        	if(name.lastIndexOf("  ")!= -1){
        		name=name.substring(0,name.lastIndexOf("  "));
        	}
            
        }else {
            if ("".equals(name.trim())) {
                name="暂无";
                
            }

        }
        return name;
    }

    public static String getFormatDataString(Date date) {
        // Formats in the device's default time zone.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        String time = formater.format(date);
        return time;
    }

    private static final String UNKNOWN_IMEI = "imeiunknown";
    /**
     * Stays at the sentinel until a value is loaded from preferences; a freshly generated value is
     * saved but not stored here.
     */
    private static String mStrImei = UNKNOWN_IMEI;

    private static String IMEI_KEY = "imei_key";
    private static String IMEI_VALUE = "imei_value";

    public static String getImeiAsRandomNumber(Context context) {
        // A null context falls back to the application instance; if that is also null, the cached
        // value, possibly the sentinel, is returned.
        context = context == null ? FSApplication.getInstance() : context;
        String imei = mStrImei;
        if (!UNKNOWN_IMEI.equals(mStrImei) || context == null) {
            return imei;
        }
        try {
            // Lookup order: in-memory value, then the saved preference, then a new value. On the
            // generating path mStrImei keeps the sentinel, so the next call loads the saved value
            // from preferences.
            String oldImei = getCacheRadomImei(context);
            if (!isEmpty(oldImei)) {
                mStrImei = oldImei;
                return mStrImei;
            } else {
                String strTimestame = String
                        .valueOf(System.currentTimeMillis());
                String md5Str = getMD5Str(strTimestame);
                // The middle-16 hex digest trimmed to its first 15 characters with an empty
                // prefix, so 89ABCDEF01234567 becomes 89ABCDEF0123456.
                imei = substringAndAddPrefix(md5Str, 15, "");
                if (!isEmpty(imei)) {
                    setCacheRadomImei(context, imei);
                } else {
                    imei = mStrImei;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            imei = mStrImei;
        }
        return imei;

    }

    /**
     * Stored in its own private preferences file, apart from the package's default preferences
     * used by getPref.
     */
    private static String getCacheRadomImei(Context context) {
        String cacheRadomImei = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    IMEI_KEY, Context.MODE_PRIVATE);
            cacheRadomImei = settings.getString(IMEI_VALUE, null);
        }
        return cacheRadomImei;
    }

    private static void setCacheRadomImei(Context context, String imei) {
        // Empty values are never saved, so getCacheRadomImei cannot return one written here.
        if (context != null && !isEmpty(imei)) {
            SharedPreferences settings = context.getSharedPreferences(
                    IMEI_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(IMEI_VALUE, imei);
            edit.commit();
        }
    }

    /**
     * 使用随机生成md5字符串位数标识作为设备mac地址
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {

        // Lookup order: in-memory value, then the Wi-Fi MAC (also saved to preferences), then the
        // saved value, then a generated one. Any exception returns the in-memory value, possibly
        // the sentinel.
        context = context == null ? FSApplication.getInstance() : context;
        String localMacAddr = mMacAddress;
        if (!Utils.UNKNOWN_MAC_ADDRESS.equals(mMacAddress) || context == null) {
            return localMacAddr;
        }
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !isEmpty(wifiInfo.getMacAddress())) {
                setCacheMacAddress(context, wifiInfo.getMacAddress());
                localMacAddr = wifiInfo.getMacAddress();
                mMacAddress = localMacAddr;
            } else {
                String  oldMac = getCacheMacAddress(context);
                if (!isEmpty(oldMac)) {
                    mMacAddress = oldMac;
                    localMacAddr = mMacAddress;
                } else {
                    String strTimestame = String.valueOf(System
                            .currentTimeMillis());
                    String md5Str = getMD5Str(strTimestame);
                    // Takes the first 10 characters of the middle-16 hex digest and prefixes AP,
                    // giving a 12-character value such as AP89ABCDEF01; like the IMEI path,
                    // mMacAddress is not updated here.
                    localMacAddr = substringAndAddPrefix(md5Str, 10, "AP");
                    if (!isEmpty(localMacAddr)) {
                        setCacheMacAddress(context, localMacAddr);
                    } else {
                        localMacAddr = mMacAddress;
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            localMacAddr = mMacAddress;
        }
        return localMacAddr;
    }

    private static String getCacheMacAddress(Context context) {
        String cacheMacAddress = null;
        if (context != null) {
            // Stored in a separate private preferences file, under its own key.
            SharedPreferences settings = context.getSharedPreferences(
                    MAK_KEK, Context.MODE_PRIVATE);
            cacheMacAddress = settings.getString(MAK_VALUE, null);
        }
        return cacheMacAddress;
    }

    private static void setCacheMacAddress(Context context,
            String macAddress) {
        if (context != null && !isEmpty(macAddress)) {
            SharedPreferences settings = context.getSharedPreferences(
                    MAK_KEK, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(MAK_VALUE, macAddress);
            edit.commit();
        }
    }

    private static boolean isNeedToSetVersionNumber() {
        // True only while the version is still the sentinel and a context has been supplied, so
        // after one successful lookup later calls return the cached name without querying.
        return UNKNOWN_VERSION.equals(mAppVersion) && mContext != null;
    }

    private static void setVersionNameFromPackage() {
        if (isNeedToSetVersionNumber()) {
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0);
                if (pi != null) {
                    if (!isEmpty(pi.versionName)) {
                        // An empty version name is ignored and the sentinel kept, so the lookup is
                        // retried on the next call.
                        mAppVersion = pi.versionName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mAppVersion = UNKNOWN_VERSION;
            }
        }
    }

    public static String getAppVersionName(Context context) {
        // The given context is kept in the static mContext before the lookup runs; passing null
        // leaves the cached or sentinel value unchanged.
        mContext = context;
        setVersionNameFromPackage();
        return mAppVersion;
    }

    public static void sms(Context mContext, String body) {
        // Opens the messaging screen with body prefilled only when the SIM is ready and body is
        // non-empty; otherwise nothing happens.
        if (isCheckSimCardAvailable(mContext) && !TextUtils.isEmpty(body)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", body);
            intent.setType("vnd.android-dir/mms-sms");
            mContext.startActivity(intent);
        }

    }

    /**
     * Check if sd card is available.
     */
    public static boolean sdcardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static double getTotalInternalMemory() {
        double total = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Block count times block size in bytes, divided by 1048576 to give mebibytes. The
            // long division truncates before widening: 3000 blocks of 4096 bytes is 12,288,000
            // bytes, reported as 11.
            total = totalBlocks * blockSize / 1048576;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return total;

    }

    public static double getAvailableInternalMemory() {
        double availMemory = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availMemory = availableBlocks * blockSize / 1048576;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return availMemory;

    }

    public static double getTotalExternaMemory() {
        double total = 0;
        // Returns 0 when external storage is not mounted; the same whole-mebibyte truncation
        // applies.
        if (sdcardExists()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            total = (totalBlocks * blockSize) / 1048576;
        }
        return total;
    }

    public static double getAvailableExternalMemory() {
        double availMemory = 0;
        if (sdcardExists()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availMemory = (availableBlocks * blockSize) / 1048576;
        }
        return availMemory;

    }

    public static double getDeviceMemory(Context context) {
        double total = 0;
        try {

            double internalMemory = Utils.getTotalInternalMemory();
            double externaMemory = Utils.getTotalExternaMemory();

            // The two totals are added unless they are exactly equal, in which case only one is
            // counted: 12 and 30 give 42, 12 and 12 give 12. Missing external storage contributes
            // 0.
            total = internalMemory;
            if (internalMemory != externaMemory) {
                total = total + externaMemory;
            }
        } catch (Exception e) {
            total = 0;
            e.printStackTrace();
        }

        return total;
    }

    public static double getDeviceAvailableMemory(Context context) {
        double total = 0;
        try {

            double internalMemory = Utils.getAvailableInternalMemory();
            double externaMemory = Utils.getAvailableExternalMemory();

            // Combines available space with the same rule as getDeviceMemory, counting equal
            // figures once.
            total = internalMemory;
            if (internalMemory != externaMemory) {
                total = total + externaMemory;
            }
        } catch (Exception e) {
            total = 0;
            e.printStackTrace();
        }

        return total;

    }

    public static String getDeviceType(Context context){
    	String DEVICE_TYPE="apad";
    	float x=getWidthPixels(context);
    	float dx=getWidthDpi(context);
    	
    	 DisplayMetrics displayMetrics = new DisplayMetrics();
         ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         // Width and height in inches come from pixels over xdpi and ydpi. 720x1280 at 320 dpi
         // gives 2.25 and 4.0, a diagonal of about 4.59, so strictly between 2 and 5 means aphone;
         // anything else, including exactly 5, is apad. The context must be an Activity.
         double x1 = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
         double y1 = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);

         double screenInches = Math.sqrt(x1 + y1);

         if(2.0 < screenInches && 5.0 > screenInches){
         DEVICE_TYPE="aphone";
         
         }else{
        	 DEVICE_TYPE="apad";
        	 
         }
    	return DEVICE_TYPE;
    }
    
    public static String getExternalStoragePath() {

        final String path;

        // Returns / when storage is not mounted. A root of /mnt/flash is replaced by the first
        // existing of /mnt/sdcard and /sdcard, or / if neither exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            path = Environment.getExternalStorageDirectory().getAbsolutePath();

           
            if (path == null) {

                return "/";
            }

            // 外部存储为 /mnt/flash 时改用已存在的 sdcard 路径
            if ("/mnt/flash".equalsIgnoreCase(path)) {
                if (new File("/mnt/sdcard").exists()) {
                    return "/mnt/sdcard";
                } else if (new File("/sdcard").exists()) {
                    return "/sdcard";
                } else {
                    return "/";
                }
            }
        } else {

            return "/";
        }

        return path;
    }
    public static String getMntPath(){
    	String path;
    	// /mnt only when the storage path is exactly /mnt/sdcard; every other result, including
    	// /sdcard, gives /.
    	if ("/mnt/sdcard".equals(getExternalStoragePath())) {
    		path = "/mnt";
    	} else {
    		path = "/";
    	}
    	return path;
    }

    public static String getThumbnailPath() {

        final String extStorePath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last level, so DCIM must already exist. The path is returned
            // even if creation fails, and null is returned when storage is not mounted.
            extStorePath = getExternalStoragePath() + "/DCIM/.thumbnails";
            File thumbNailsdir = new File(extStorePath);
            if (!thumbNailsdir.exists()) {
                thumbNailsdir.mkdir();
            }

            return thumbNailsdir.getAbsolutePath();
        }

        return null;
    }
    /**
     * 获取cpu信息
     * @return
     */
    public static String getDeviceCPUInfo(){
    	// The first entry of getDivceInfo, or an empty string if that entry is empty.
    	String CPU_INFO = "";
    	String data[]=getDivceInfo();
    	if(data!=null&&data.length>0){
    		CPU_INFO=data[0];
    	}
    	return CPU_INFO;
    }

	private static String[] getDivceInfo() {
		// Only the first two lines of /proc/cpuinfo are read, each expected in the form key :
		// value. Tokens from index 2 skip the key and colon, so Processor : Foo Bar gives Foo Bar
		// with a trailing space; the second line keeps only its third token. An IOException leaves
		// both entries empty.
		String datas[] = { "", "" };
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String processor = "";
			String hardware = "";
			String line0 = br.readLine();
			if (line0 != null) {
				String[] proce = line0.split("\\s+");
				for (int i = 2; i < proce.length; i++) {
					processor = processor + proce[i] + " ";
				}
				datas[0] = processor;
			}
			String line1 = br.readLine();
			if (line1 != null) {
				String[] proce = line1.split("\\s+");
				hardware = hardware + proce[2];
				datas[1] = hardware;

			}
			br.close();
		} catch (IOException e) {
		}
		return datas;
	}
    
    public static boolean isNetworkUri(Uri uri){
    	if(uri == null){
    		return false;
    	}
    	boolean rlt = false;
    	try{
    		String url = uri.toString();
    		if(!Utils.isEmpty( url )){
          	
          	  String urlstr = uri.getScheme();
          	  LogUtil.i(TAG,"---isNetwork(String uri)--getScheme()==" +urlstr);
          	  if(urlstr != null) {
          	         // True when the scheme contains http, www, rtsp or mms anywhere, so https and
          	         // mmsh also count. A null uri, empty text, null scheme or any exception gives
          	         // false.
          	         if (urlstr.contains("http") || urlstr.contains("www") || urlstr.contains("rtsp")|| urlstr.contains("mms")) {
          	        rlt = true;
          	          }
          	       }
          	 
          }
    	}catch(Exception e){
    	}
    	return rlt;
    }

}
