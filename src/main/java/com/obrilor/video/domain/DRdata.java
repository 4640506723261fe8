/*
 * Serializable holder that groups several string fields with a list of DRdataPlayList entries,
 * each of which carries its own string fields and a list of URL strings. Values are only stored
 * and handed back: setters keep the list reference they are given and getters return that same
 * list, so a caller that edits a returned list edits this object. Nothing here checks or fills
 * fields, so any field reads as null until set.
 */
package com.obrilor.video.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DRdata implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ip = null;
	private String sp = null;
	private String loc = null;
	private String videotype = null;
	private ArrayList<DRdataPlayList> playlist;
	private String mid = null;
	private String videoTitle = null;

	public String getIp() {
		return ip;
	}

	public String getLoc() {
		return loc;
	}

	public String getMid() {
		return mid;
	}

	public ArrayList<DRdataPlayList> getPlaylist() {
		return playlist;
	}

	public String getSp() {
		return sp;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideotype() {
		return videotype;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPlaylist(ArrayList<DRdataPlayList> playlist) {
		this.playlist = playlist;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}

	/**
	 * DRdataPlayList is a non-static inner class, so an entry can only be created through an
	 * existing DRdata (outer.new DRdataPlayList()) and keeps a hidden reference to it; serializing
	 * an entry therefore also writes that enclosing DRdata.
	 */
	public class DRdataPlayList implements Serializable {
		private static final long serialVersionUID = 1L;
		private String bits = null;
		private String size = null;
		private String tname = null;
		private ArrayList<String> urls;

		public String getBits() {
			return bits;
		}

		public String getSize() {
			return size;
		}

		public String getTname() {
			return tname;
		}

		public ArrayList<String> getUrls() {
			return urls;
		}

		public void setBits(String bits) {
			this.bits = bits;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setTname(String tname) {
			this.tname = tname;
		}

		public void setUrls(ArrayList<String> urls) {
			this.urls = urls;
		}

	}

}
