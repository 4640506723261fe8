/*
 * Serializable pair of two strings, mid and image, that also implements IPageList; setters store
 * them and getters return them unchanged.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;

public class FlowItem implements Serializable, IPageList {
	private String mid;
	private String image;

	public String getImage() {
		return image;
	}

	public String getMid() {
		return mid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	@Override
	public String toString() {
		return "FlowItem [mid=" + mid + ", image=" + image + "]";
	}

}
