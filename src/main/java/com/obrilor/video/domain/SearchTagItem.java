/*
 * Plain mutable holder for two nullable Integer counts, num and pagenum, with getters, setters and
 * a toString that prints both, null included.
 */
package com.obrilor.video.domain;

public class SearchTagItem {
	private Integer num;
	private Integer pagenum;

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
		return "SearchTagItem [num=" + num + ", pagenum=" + pagenum + "]";
	}


}
