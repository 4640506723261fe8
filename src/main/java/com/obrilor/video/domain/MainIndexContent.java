/*
 * Serializable IPageList holder of a title string, a flat list of MainIndexItem and a map from
 * string keys to further MainIndexItem lists. Nothing here links the list to the map: each is set
 * on its own, so one can be filled while the other is still null.
 */
package com.obrilor.video.domain;

import com.obrilor.video.IPageList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MainIndexContent implements Serializable, IPageList {

	private static final long serialVersionUID = 3653998628558355524L;

	private HashMap<String, ArrayList<MainIndexItem>> mapping;

	private String typeTitle;

	private ArrayList<MainIndexItem> mainIndexItemList;

	public ArrayList<MainIndexItem> getMainIndexItemList() {
		return mainIndexItemList;
	}

	public HashMap<String, ArrayList<MainIndexItem>> getMapping() {
		return mapping;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public void setMainIndexItemList(ArrayList<MainIndexItem> mainIndexItemList) {
		this.mainIndexItemList = mainIndexItemList;
	}

	public void setMapping(HashMap<String, ArrayList<MainIndexItem>> mapping) {
		this.mapping = mapping;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

}
