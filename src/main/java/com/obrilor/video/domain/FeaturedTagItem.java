/*
 * Holds one string, kept in type_title but read and written through getMediaTag and setMediaTag,
 * and reported by toString under the label mediaTag.
 */
package com.obrilor.video.domain;

public class FeaturedTagItem {

	private String type_title;

	public FeaturedTagItem() {
		super();
	}

	public String getMediaTag() {
		return type_title;
	}

	public void setMediaTag(String type_title) {
		this.type_title = type_title;
	}

	@Override
	public String toString() {
		return "MediaTagItem [mediaTag=" + type_title + "]";
	}

}
