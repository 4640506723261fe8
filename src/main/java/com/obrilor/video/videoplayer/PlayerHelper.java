/*
 * Holds a chosen episode position and language as plain mutable fields. Position is 0 and language
 * is null until they are set.
 */
package com.obrilor.video.videoplayer;

/**
 * 剧集弹框与播放器之间传递选中的剧集序号与语言：PlayListDialog 写入，FSVideoView.playListItem 读取后播放该集
 */
public class PlayerHelper {

	private int position;

	private String language;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
