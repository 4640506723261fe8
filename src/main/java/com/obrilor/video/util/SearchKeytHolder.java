/*
 * Keeps one shared, ordered list of search keys, created lazily by getInstance. Only creation is
 * synchronized; the list methods are not. getSearchKeyList hands out the live list, so changes
 * made through it show up here.
 */
package com.obrilor.video.util;

import com.obrilor.video.domain.SearchKey;

import java.util.ArrayList;

public class SearchKeytHolder { //实现一个类似任务栈的功能
	private static final String TAG = "SearchKeyListHolder";
	private static SearchKeytHolder searchKeytHolder = null;
	
	private SearchKeytHolder() {
		searchKeyList = new ArrayList<SearchKey>();
	}
	public static synchronized SearchKeytHolder getInstance() {
		
		if (searchKeytHolder == null) {
			searchKeytHolder = new SearchKeytHolder();
		}
		return searchKeytHolder;
	}
	
	private ArrayList<SearchKey> searchKeyList;
		
	/**
	 * Null keys are ignored and duplicates are allowed; each add logs the whole list, index by
	 * index.
	 */
	public void addSearchKey(SearchKey searchKey) {
		if (searchKey != null) {
			searchKeyList.add(searchKey);
			int count = searchKeyList.size();	
			for(int i=0; i<count; i++){
				LogUtil.e("["+i+"]"," "+String.valueOf(searchKeyList.get(i)));
			}
		}
	}
	
	public boolean containsSearchKey(SearchKey searchKey) {
		return searchKeyList.contains(searchKey);
	}
	
	public ArrayList<SearchKey> getSearchKeyList() {
		return searchKeyList;
	}
	
	public boolean isFull() {
		
		// The list counts as full at two or more keys.
		return searchKeyList!=null && searchKeyList.size() >1;
	}
	
	public void removeSearchKey(SearchKey searchKey) {
		try {	
			searchKeyList.remove(searchKey);
		} catch (Exception e) {
			LogUtil.e(TAG, ""+e.getMessage());
		}
	}
	
	public void removeSearchKeyList() {
		
		int count = searchKeyList.size();
		// Each pass removes one element, the first one equal to the current last, so the list ends
		// empty even when it holds duplicates.
		for(int i=count-1; i>=0; i--){
			SearchKey key=searchKeyList.get(i);
			searchKeyList.remove(key);
		}
	}
}
