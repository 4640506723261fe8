/*
 * Serializable IPageList holder of a list of MainIndexContent sections and a sort array of
 * strings; both are stored and returned by reference and stay null until set.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;
import java.util.ArrayList;

public class MainIndex implements Serializable, IPageList {
	private static final long serialVersionUID = 320195509183938634L;
	private ArrayList<MainIndexContent> mainIndexContent;

	private String[] sort;

	public MainIndex() {
		super();
	}

	public ArrayList<MainIndexContent> getMainIndexContent() {
		return mainIndexContent;
	}

	public String[] getSort() {
		return sort;
	}

	public void setMainIndexContent(ArrayList<MainIndexContent> mainIndexContent) {
		this.mainIndexContent = mainIndexContent;
	}

	public void setSort(String[] sort) {
		this.sort = sort;
	}

}
