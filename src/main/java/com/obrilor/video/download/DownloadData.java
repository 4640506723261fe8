/*
 * Plain holder for a download-info reply: total file size as a long, a name and the list of
 * download address strings, with accessors only.
 */
package com.obrilor.video.download;

import java.util.List;

/**
 * 下载信息接口（durl）返回的数据：文件大小、名称和下载地址列表
 */
public class DownloadData {
	private long fileSize;
	private String name;
	private List<String> downloadUrl;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(List<String> downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
