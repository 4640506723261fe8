/*
 * Integer codes for player control commands (play, pause, stop, seek, release and volume),
 * numbered 0 to 5 so each value is distinct.
 */
package com.obrilor.video.videoplayer;

public class PlayerCommand {

    // 播放器控制命令
    /** 播放命令 */
    public static final int OBRILOR_PLAY = 0;

    /** 暂停命令 */
    public static final int OBRILOR_PAUSE = 1;

    /** 停止播放命令 */
    public static final int OBRILOR_STOP = 2;

    /** 设置播放位置命令 */
    public static final int OBRILOR_SEEK = 3;

    /** 释放命令 */
    public static final int OBRILOR_RELEASE = 4;

    /** 音量水平调节 */
    public static final int OBRILOR_SET_VOLUME = 5;
}
