/*
 * Adds the resume fields that PlayHistoryDao stores for each media id to the MediaItem fields,
 * with plain accessors.
 */
package com.obrilor.video.domain;

/**
 * 播放记录：媒体字段之外加上语言、剧集序号、续播位置和播放时间
 */
public class PlayHistoryInfo extends MediaItem {
	private String language;
	/**
	 * Stored in an INTEGER column and read back with getInt.
	 */
	private int movie_position;
	private int position;
	/**
	 * Kept as a string and stored in a TEXT column, like size below, so no numeric conversion
	 * happens in the DAO.
	 */
	private String percent;
	private String size;
	/**
	 * PlayHistoryDao sorts on this value in findByOrder and trims by it in autoDelete, so a larger
	 * value means more recent.
	 */
	private long playedtime;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getMovie_position() {
		return movie_position;
	}

	public void setMovie_position(int movie_position) {
		this.movie_position = movie_position;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getPlayedtime() {
		return playedtime;
	}

	public void setPlayedtime(long playedtime) {
		this.playedtime = playedtime;
	}
}
