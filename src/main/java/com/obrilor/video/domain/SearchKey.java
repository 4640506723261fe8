/*
 * Serializable wrapper holding one search keyword string.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 一次搜索的关键字
 */
public class SearchKey implements Serializable {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
