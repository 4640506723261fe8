/*
 * Serializable holder for one playable entry: url, name, a size kept as text, a watchable
 * percentage as a double and a local-file flag. It has plain accessors only, so nothing here
 * converts or checks the values.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 一个可播放的片段或剧集地址
 */
public class PlayData implements Serializable {
	private String url;
	private String name;
	private String size;
	private double watchablePercent;
	/**
	 * Accessors keep this spelling as isLocalFiel and setLocalFiel.
	 */
	private boolean localFiel;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public double getWatchablePercent() {
		return watchablePercent;
	}

	public void setWatchablePercent(double watchablePercent) {
		this.watchablePercent = watchablePercent;
	}

	public boolean isLocalFiel() {
		return localFiel;
	}

	public void setLocalFiel(boolean localFiel) {
		this.localFiel = localFiel;
	}
}
