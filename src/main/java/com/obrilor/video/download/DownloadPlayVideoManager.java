/*
 * Starts the player on a downloaded file. playVideo packs the file's address, name, size and
 * watchable share into a local-file PlayData, then takes the saved play record for the item or
 * makes a new one. setHistoryInfo fills the record, and both objects travel in the intent to the
 * player class that PlayerAgent names.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;
import com.obrilor.video.videoplayer.config.PlayerAgent;

/**
 * 播放已下载到本地的视频：组装 PlayData 与播放记录，启动播放器（与 DownloadService.playFromNotify 同样的步骤）
 */
public class DownloadPlayVideoManager {

	private static final String TAG = "DownloadPlayVideoManager";

	/**
	 * 播放本地下载文件
	 * @param context 启动播放器的界面
	 * @param url 本地文件地址 file://...
	 * @param name 显示的片名
	 * @param size 文件总大小（字节数的文本）
	 * @param percent 已下载比例 0~1
	 * @param downloadInfo 下载项的媒资信息（mid、类型、片名、集名、hashid）
	 */
	public void playVideo(Context context, String url, String name, String size, double percent, DownloadInfo downloadInfo) {
		PlayData data = new PlayData();
		data.setUrl(url);
		data.setName(name);
		data.setSize(size);
		data.setWatchablePercent(percent);
		data.setLocalFiel(true);

		// 播放记录按 mid 查找；属于同一影片的另一集时从头播放
		PlayHistoryInfo playHistoryInfo = PlayHistoryDao.getInstance().findByHashid(downloadInfo.getMid());
		// With no saved record, a new one starts at its default position. A record whose hashid
		// differs from this download has its position set to 0, so another episode does not resume
		// at the old episode's spot.
		if (playHistoryInfo == null) {
			playHistoryInfo = new PlayHistoryInfo();
		} else if (!downloadInfo.getHashId().equals(playHistoryInfo.getHashid())) {
			playHistoryInfo.setPosition(0);
		}
		setHistoryInfo(downloadInfo, playHistoryInfo, url, size, percent);
		LogUtil.i(TAG, "playVideo url=" + url + " percent=" + percent);

		Intent intent = new Intent(context, PlayerAgent.getPlayerClass());
		Bundle bundle = new Bundle();
		bundle.putSerializable(StartVideoPlayerUtils.DOWNLOAD_KEY, data);
		bundle.putSerializable(StartVideoPlayerUtils.PLAY_HISTORY_KEY, playHistoryInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 用下载项的信息填写播放记录：媒资字段、本地地址、大小与已下载比例
	 */
	public static void setHistoryInfo(DownloadInfo downloadInfo, PlayHistoryInfo playHistoryInfo, String url, String size, double percent) {
		playHistoryInfo.setMid(downloadInfo.getMid());
		playHistoryInfo.setMediatype(downloadInfo.getmType());
		playHistoryInfo.setHashid(downloadInfo.getHashId());
		playHistoryInfo.setMedianame(downloadInfo.getMediaName());
		playHistoryInfo.setTaskname(downloadInfo.getTaskName());
		playHistoryInfo.setPurl(url);
		playHistoryInfo.setSize(size);
		// The share is stored as text; for example, 0.5 is stored as "0.5".
		playHistoryInfo.setPercent(String.valueOf(percent));
	}
}
