/*
 * Serializable IPageList holder for one entry: identifier and name strings, several URL strings, a
 * picture and a list of PlayData. Each accessor stores or returns its field as is, so unset fields
 * read as null and getPlayList hands back the stored list itself.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable, IPageList {

	private String mid;

	private String mediatype;

	private String medianame;
	private String hashid;

	private String taskname;

	private String fsp;

	private ArrayList<PlayData> playList;

	private String purl;

	private String mpurl;

	private String durl;
	private String picture;

	/**
	 * @return the durl
	 */
	public String getDurl() {
		return durl;
	}

	public String getFsp() {
		return fsp;
	}

	public String getHashid() {
		return hashid;
	}

	public String getMedianame() {
		return medianame;
	}

	public String getMediatype() {
		return mediatype;
	}

	public String getMid() {
		return mid;
	}

	public String getMpurl() {
		return mpurl;
	}

	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}

	public ArrayList<PlayData> getPlayList() {
		return playList;
	}

	public String getPurl() {
		return purl;
	}

	public String getTaskname() {
		return taskname;
	}

	/**
	 * @param durl the durl to set
	 */
	public void setDurl(String durl) {
		this.durl = durl;
	}

	public void setFsp(String fsp) {
		this.fsp = fsp;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMpurl(String mpurl) {
		this.mpurl = mpurl;
	}

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Keeps the caller's list object, so later changes to that list show through getPlayList.
	 */
	public void setPlayList(ArrayList<PlayData> playList) {
		this.playList = playList;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	@Override
	public String toString() {
		// playList is printed through ArrayList's toString, which calls toString on each PlayData,
		// so the output grows with the list; a null list prints as null.
		return "MediaItem [mid=" + mid + ", mediatype=" + mediatype
				+ ", medianame=" + medianame + ", hashid=" + hashid
				+ ", taskname=" + taskname + ", fsp=" + fsp + ", purl=" + purl
				+ ", mpurl=" + mpurl + ", durl=" + durl + ", playList="
				+ playList + ", picture=" + picture + "]";
	}
}
