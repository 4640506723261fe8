/*
 * Serializable pair of strings for one filter choice, holding a request value and a display label,
 * with plain accessors.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 筛选项：key 是请求参数值，title 是按钮上的文字
 */
public class MainIndexItem implements Serializable {
	private String key;
	private String title;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
