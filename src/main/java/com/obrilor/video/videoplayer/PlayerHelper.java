package com.obrilor.video.videoplayer;

/**
 * 剧集弹框与播放器之间传递选中的剧集序号：PlayListDialog 写入，FSVideoView.playListItem 读取后播放该集
 */
public class PlayerHelper {

	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
