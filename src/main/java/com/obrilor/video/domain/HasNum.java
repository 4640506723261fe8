/*
 * Holds two Integer values, num and pagenum; both start null, and toString prints null for any
 * value not yet set.
 */
package com.obrilor.video.domain;

public class HasNum {
	private Integer num;

	private Integer pagenum;

	public HasNum() {
		super();
	}

	public Integer getNum() {
		return num;
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	@Override
	public String toString() {
		return "HasNum [num=" + num + ", pagenum=" + pagenum + "]";
	}

}
