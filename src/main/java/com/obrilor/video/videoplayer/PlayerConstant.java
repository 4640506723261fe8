/*
 * Gathers the video player's shared values: the system connectivity-change action, a pair of keys
 * for switching players, process-wide flags tracking which playback reports and stall states are
 * pending, and integer result codes for play reports. Apart from the connectivity action, every
 * member is public, static and not final, so any class can reassign it and the change is seen
 * everywhere in the process. The flags start false. The codes are negative except the success code
 * 0.
 */
package com.obrilor.video.videoplayer;

/**
 * Codes are grouped by meaning, not by value. The disaster-recovery and timeout codes, -14 and
 * -15, sit before -8 to -13, so a new code must be checked against every existing value to stay
 * unique. -100 and -101 cover unknown info and other errors.
 */
public class PlayerConstant {

    /** 网络发生变化广播的接收 */
    protected static final String CONNECTIVTY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /** 播放器切换的键 */
    public static String PLAYER_SWITCHING_KEY = "PLAYER_SWITCHING_KEY";

    /** 播放器切换 */
    public static String PLAYER_SWITCHING = "PLAYER_SWITCHING";

    /**
     * 首次缓冲上报
     */
    public static boolean isFirstBufferReport = false;
    /**
     * 首播失败还没有上报
     */
    public static boolean isFailedReport = false;
    /**
     * 上报时长标志
     */
    public static boolean isTimeReport = false;
    /**
     * 拖动缓冲的时候进行上报的标志
     */
    public static boolean isDragBufferReport = false;
    /**
     * 卡顿标识
     */
    public static boolean isStuckReport = false;
    /**
     * 判断是否卡顿，用于播放的
     */
    public static boolean isPlayStuck = false;
    /**
     * 判断是否卡顿，用于拖动的
     */
    public static boolean isDragStuck = false;

    /**
     * 从卡顿状态到拖到状态
     */
    public static boolean isDragToStuck = false;

    /**
     * 播放报告的 replay 默认值
     */
    public static int PLAY_REPORT_DEFAULT = -1;

    /**
     * 播放报告的 replay 播放正常
     */
    public static int PLAY_REPORT_PLAY_SUCCESS = 0;
    /**
     * 播放报告 MEDIA_ERROR_UNKNOWN 系统分配的 id = 1
     */
    public static int PLAY_REPORT_MEDIA_ERROR_UNKNOWN = -2;
    /**
     * 首播错误退出
     */
    public static int PLAY_REPORT_FIRST_PLAY_ERROR_EXIT = -3;
    /**
     * 状态码为错
     */
    public static int PLAY_REPORT_CODE_ERROR = -4;
    /**
     * 首播失败用户强行退出（无网络）
     */
    public static int PLAY_REPORT_FIRST_PLAY_AND_NO_NETWORK = -5;
    /**
     * 首播失败用户强行退出（APP crash ）
     */
    public static int PLAY_REPORT_FIRST_PLAY_AND_APP_CRACH = -6;
    /**
     * 首播失败用户强行退出（其他app干扰）
     */
    public static int PLAY_REPORT_FIRST_PLAY_AND_OTHER_APP = -7;

    /**
     * 首播失败用户强行退出（灾备回收）
     */
    public static int PLAY_REPORT_FIRST_PLAY_AND_DISASTER_RECOVERY = -14;

    /**
     * 首播超时退出
     */
    public static int PLAY_REPORT_FIRST_OVER_TIME_AND_EXIT = -15;
    /**
     * 播放报告 MEDIA_ERROR_SERVER_DIED 系统分配的 id = 100
     */
    public static int PLAY_REPORT_MEDIA_ERROR_SERVER_DIED = -8;
    /**
     * 播放 MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK 系统分配的id = 200
     */
    public static int PLAY_REPORT_MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = -9;
    /**
     * 播放 MEDIA_INFO_BAD_INTERLEAVING 系统分配的id = 800
     */
    public static int PLAY_REPORT_MEDIA_INFO_BAD_INTERLEAVING = -10;
    /**
     * 播放 MEDIA_INFO_VIDEO_TRACK_LAGGING 系统分配的id = 700
     */
    public static int PLAY_REPORT_MEDIA_INFO_VIDEO_TRACK_LAGGING = -11;
    /**
     * 播放 MEDIA_INFO_NOT_SEEKABLE 系统分配的id = 801
     */
    public static int PLAY_REPORT_MEDIA_INFO_NOT_SEEKABLE = -12;
    /**
     * 播放 MEDIA_INFO_METADATA_UPDATE 系统分配的id = 802
     */
    public static int PLAY_REPORT_MEDIA_INFO_METADATA_UPDATE = -13;
    /**
     * 播放报告 MEDIA_INFO_UNKNOWN
     */
    public static int PLAY_REPORT_MEDIA_INFO_UNKNOWN = -100;
    /**
     * 其他播放错误
     */
    public static int REPLAY_ERROR = -101;
}
