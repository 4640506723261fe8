/*
 * A serializable record of one search result for a title: ids, names, poster, year, people and
 * plot, each held as a string or string array. Each field has a plain getter and setter with no
 * checks or defaults, so every field stays null until its setter runs. The class also implements
 * IPageList, so results can be passed where that type is expected.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;
import java.util.Arrays;

public class SearchItem implements Serializable,IPageList {
	private String mid;//作品id
	private String mtype;//作品类型mtype
	private String cname;//作品名称cname
	private String ename;//拼音
	private String oname[];//又名
	private String picture;//海报地址
	private String year;//上映年份
	private String karma;//海报ID
	private String director[];//导演
	private String lactor[];//主演
	private String compere[];//主持人
	private String country;//国家
	private String plots;//简介

	public String getCname() {
		return cname;
	}

	public String[] getCompere() {
		return compere;
	}

	public String getCountry() {
		return country;
	}

	public String[] getDirector() {
		return director;
	}

	public String getEname() {
		return ename;
	}

	public String getKarma() {
		return karma;
	}

	public String[] getLactor() {
		return lactor;
	}

	public String getMid() {
		return mid;
	}

	public String getMtype() {
		return mtype;
	}

	public String[] getOname() {
		return oname;
	}

	public String getPicture() {
		return picture;
	}

	public String getPlots() {
		return plots;
	}

	public String getYear() {
		return year;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later edits to that array, or to the
	 * one getCompere returns, change this item. The other array setters and getters behave the
	 * same way.
	 */
	public void setCompere(String[] compere) {
		this.compere = compere;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDirector(String[] director) {
		this.director = director;
	}

	public void setEname(String ename) {
		this.ename = ename;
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

	public void setOname(String[] oname) {
		this.oname = oname;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPlots(String plots) {
		this.plots = plots;
	}


	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the element contents, e.g. director {"A","B"} appears as [A, B],
		// and a null array prints as null rather than throwing.
		return "SearchItem [mid=" + mid + ", mtype=" + mtype + ", cname="
				+ cname + ", ename=" + ename + ", oname="
				+ Arrays.toString(oname) + ", picture=" + picture + ", year="
				+ year + ", karma=" + karma + ", director="
				+ Arrays.toString(director) + ", lactor="
				+ Arrays.toString(lactor) + ", compere="
				+ Arrays.toString(compere) + ", country=" + country
				+ ", plots=" + plots + "]";
	}
	
}
