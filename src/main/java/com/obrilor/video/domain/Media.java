/*
 * Serializable IPageList record for one title: string fields, string arrays and three MediaItem
 * lists, each paired with a uinfo string. getLangAgent turns a key into a LangAgent that returns
 * one list and its matching uinfo, so callers can read a pair by key. The three keyed agents call
 * this object's getters on every use and so reflect the latest setter values; any other key gets
 * one shared agent that returns null for both.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * No serialVersionUID is declared. Each Media has its own language agents, serialized with it.
 */
public class Media implements Serializable, IPageList {

	private String mid;
	private String mtype;
	private String name;
	private String picture;
	private String karma;
	private String votenum;
	private String[] lactor;
	private String[] compere;
	private String[] director;
	private String[] cates;
	private String rinfo;
	private String plots; // 剧情
	private String pinfos;
	private String stars;

	private String[] yuYanSort;

	/**
	 * Each list pairs with the uinfo field that shares its prefix (gylang with gyUinfo, yylang
	 * with yyUinfo, yslang with ysUinfo), and getLangAgent reads them as those pairs.
	 */
	private ArrayList<MediaItem> gylang;
	private ArrayList<MediaItem> yylang;
	private ArrayList<MediaItem> yslang;

	private ArrayList<MediaItem> playlist;

	private String uinfo;
	private String gyUinfo;
	private String yyUinfo;
	private String ysUinfo;

	/**
	 * Each agent reads the Media it belongs to.
	 */
	private final LangAgent GY_LANG_AGENT = new LangAgent() {
		@Override
		public ArrayList<MediaItem> getMediaItems() {
			return getGylang();
		}

		@Override
		public String getUinfo() {
			return getGyUinfo();
		}
	};
	/**
	 * Because getYslang is called on every use, an agent fetched before setYslang returns the new
	 * list afterwards.
	 */
	private final LangAgent YS_LANG_AGENT = new LangAgent() {
		@Override
		public ArrayList<MediaItem> getMediaItems() {
			return getYslang();
		}

		@Override
		public String getUinfo() {
			return getYsUinfo();
		}
	};
	private final LangAgent YY_LANG_AGENT = new LangAgent() {
		@Override
		public ArrayList<MediaItem> getMediaItems() {
			return getYylang();
		}

		@Override
		public String getUinfo() {
			return getYyUinfo();
		}
	};

	/**
	 * Static, so one instance is shared by all Media and is not written with any Media's
	 * serialized state; both results are null, which callers cannot tell apart from a keyed list
	 * or uinfo that was never set.
	 */
	private static final LangAgent EMPTY_LANG_AGENT = new LangAgent() {
		@Override
		public ArrayList<MediaItem> getMediaItems() {
			return null;
		}

		@Override
		public String getUinfo() {
			return null;
		}
	};

	/**
	 * Abstract so each key supplies its own pair of reads; it is Serializable because Media keeps
	 * agents in non-transient instance fields, and Java serialization fails on any such field
	 * whose value is not serializable.
	 */
	public abstract static class LangAgent implements Serializable {
		public abstract ArrayList<MediaItem> getMediaItems();

		public abstract String getUinfo();
	}

	public String[] getCates() {
		return cates;
	}

	public String[] getCompere() {
		return compere;
	}

	public String[] getDirector() {
		return director;
	}

	public String getGyUinfo() {
		return gyUinfo;
	}

	public ArrayList<MediaItem> getGylang() {
		return gylang;
	}

	public String getKarma() {
		return karma;
	}

	public String[] getLactor() {
		return lactor;
	}

	/**
	 * Keys match exactly and case-sensitively, and a null or unknown lang gets the empty agent.
	 */
	public LangAgent getLangAgent(String lang) {
		// For example, "yslang" returns YS_LANG_AGENT, whose getMediaItems gives getYslang(),
		// while "YSLang" or "ys" falls through to EMPTY_LANG_AGENT.
		if ("gylang".equals(lang)) {
			return GY_LANG_AGENT;
		}
		if ("yslang".equals(lang)) {
			return YS_LANG_AGENT;
		}
		if ("yylang".equals(lang)) {
			return YY_LANG_AGENT;
		}

		return EMPTY_LANG_AGENT;
	}

	public String getMid() {
		return mid;
	}

	public String getMtype() {
		return mtype;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getPinfos() {
		return pinfos;
	}

	public String getPlots() {
		return plots;
	}

	public String getRinfo() {
		return rinfo;
	}

	public String getStars() {
		return stars;
	}

	public String getUinfo() {
		return uinfo;
	}

	public String getVotenum() {
		return votenum;
	}

	public String getYsUinfo() {
		return ysUinfo;
	}

	public ArrayList<MediaItem> getYslang() {
		return yslang;
	}

	public String[] getYuYanSort() {
		return yuYanSort;
	}

	public String getYyUinfo() {
		return yyUinfo;
	}

	public ArrayList<MediaItem> getYylang() {
		return yylang;
	}

	public void setCates(String[] cates) {
		this.cates = cates;
	}

	public void setCompere(String[] compere) {
		this.compere = compere;
	}

	public void setDirector(String[] director) {
		this.director = director;
	}

	public void setGyUinfo(String gyUinfo) {
		this.gyUinfo = gyUinfo;
	}

	public void setGylang(ArrayList<MediaItem> gylang) {
		this.gylang = gylang;
	}

	public void setKarma(String karma) {
		this.karma = karma;
	}

	public void setLactor(String[] lactor) {
		this.lactor = lactor;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPinfos(String pinfos) {
		this.pinfos = pinfos;
	}

	public void setPlots(String plots) {
		this.plots = plots;
	}

	public void setRinfo(String rinfo) {
		this.rinfo = rinfo;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public void setUinfo(String uinfo) {
		this.uinfo = uinfo;
	}

	public void setVotenum(String votenum) {
		this.votenum = votenum;
	}

	public void setYsUinfo(String ysUinfo) {
		this.ysUinfo = ysUinfo;
	}

	public void setYslang(ArrayList<MediaItem> yslang) {
		this.yslang = yslang;
	}

	public void setYuYanSort(String[] yuYanSort) {
		this.yuYanSort = yuYanSort;
	}

	public void setYyUinfo(String yyUinfo) {
		this.yyUinfo = yyUinfo;
	}

	public void setYylang(ArrayList<MediaItem> yylang) {
		this.yylang = yylang;
	}

	/**
	 * yuYanSort and playlist are not printed; the arrays go through Arrays.toString, which prints
	 * null for a null array, and each MediaItem list prints every item's own toString.
	 */
	@Override
	public String toString() {
		return "Media [mid=" + mid + ", mtype=" + mtype + ", name=" + name + ", picture=" + picture + ", karma="
				+ karma + ", votenum=" + votenum + ", lactor=" + Arrays.toString(lactor) + ", compere="
				+ Arrays.toString(compere) + ", director=" + Arrays.toString(director) + ", cates="
				+ Arrays.toString(cates) + ", rinfo=" + rinfo + ", plots=" + plots + ", pinfos=" + pinfos + ", stars="
				+ stars + ", gylang=" + gylang + ", yylang=" + yylang + ", yslang=" + yslang + ", uinfo=" + uinfo
				+ ", gyUinfo=" + gyUinfo + ", yyUinfo=" + yyUinfo + ", ysUinfo=" + ysUinfo + "]";
	}

}
