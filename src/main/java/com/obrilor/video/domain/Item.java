/*
 * Serializable holder of eight string fields that also implements IPageList; each setter stores
 * its argument and each getter returns it with no checks, so any field not yet set reads as null.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;

public class Item implements Serializable, IPageList {
	private String mid;
	private String pic;
	private String name;
	private String tinf;
	private String vinf;

	private String karma;

	private String mpurl;

	private String purl;

	public String getKarma() {
		return karma;
	}

	public String getMid() {
		return mid;
	}

	public String getMpurl() {
		return mpurl;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getPurl() {
		return purl;
	}

	public String getTinf() {
		return tinf;
	}

	public String getVinf() {
		return vinf;
	}

	public void setKarma(String karma) {
		this.karma = karma;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMpurl(String mpurl) {
		this.mpurl = mpurl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public void setTinf(String tinf) {
		this.tinf = tinf;
	}

	public void setVinf(String vinf) {
		this.vinf = vinf;
	}

	@Override
	public String toString() {
		// The label reads Item2 and both type_title entries print as empty strings; karma, mpurl
		// and purl are left out, while getClass, hashCode and Object's toString are appended, so
		// two items with equal fields usually still print differently.
		return "Item2 [type_title=" + "" + ", mid=" + mid + ", pic=" + pic
				+ ", name=" + name + ", tinf=" + tinf + ", vinf=" + vinf + ", getType_title()=" + ""
				+ ", getMid()=" + getMid() + ", getPic()=" + getPic() + ", getName()=" + getName() + ", getTinf()="
				+ getTinf() + ", getVinf()=" + getVinf() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

}
