/*
 * Instrumentation checks for DataMode. Each method builds a DataMode from the test context and
 * calls one request method with a null URL or filter, a null Handler, and new empty holders. There
 * are no assertions, so a method fails only when the call throws. The Context comes from
 * AndroidTestCase.getContext(), which the test runner sets up.
 */
package com.obrilor.video.http;

import android.test.AndroidTestCase;

import com.obrilor.video.IPageList;
import com.obrilor.video.domain.FeaturedTagItem;
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.MainIndex;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.SearchKeytHolder;

import java.util.ArrayList;

public class TestHttpMode extends AndroidTestCase {
	private static String TAG = "PlayRecordServiceTest";

	/**
	 * 测试内容数据
	 * 
	 * @throws Exception
	 */
	public void getContentData() throws Exception {

		DataMode mode = new DataMode(getContext());

		mode.getContentData(null, new ArrayList<IPageList>(), new HasNum(), null);
	}

	/**
	 * 测试特征内容数据
	 * 
	 * @throws Exception
	 */
	public void getFeatureContentData() throws Exception {

		DataMode mode = new DataMode(getContext());

		ArrayList<Media> chinesePara = new ArrayList<Media>();
		ArrayList<Media> englishPara = new ArrayList<Media>();
		ArrayList<Media> songPara = new ArrayList<Media>();
		ArrayList<Media> specialColumPara = new ArrayList<Media>();
		ArrayList<Media> entertainmentPara = new ArrayList<Media>();

		// Same five-slot order (0 Chinese through 4 entertainment) that NetWorkTask builds for the
		// featured-content request.
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(0, chinesePara);
		paramsList.add(1, englishPara);
		paramsList.add(2, songPara);
		paramsList.add(3, specialColumPara);
		paramsList.add(4, entertainmentPara);

		mode.getFeatureContentData(null, paramsList, new ArrayList<FeaturedTagItem>(),
				null);
	}

	/**
	 * 测试媒体数据
	 * 
	 * @throws Exception
	 */
	public void getMediaData() throws Exception {

		DataMode mode = new DataMode(getContext());

		mode.getMediaData(null, new Media(), null);
	}

	/**
	 * 测试主Index数据
	 * 
	 * @throws Exception
	 */
	public void getMediaIndexData() throws Exception {

		DataMode mode = new DataMode(getContext());
		mode.getMediaIndexData(null, new MainIndex(), null);

	}

	/**
	 * 测试播放列表
	 * 
	 * @throws Exception
	 */
	public void getPlayListData() throws Exception {

		DataMode mode = new DataMode(getContext());
		mode.getPlayListData(null, new MediaItem(), null);
	}

	/**
	 * 测试搜索内容数据
	 * 
	 * @throws Exception
	 */
	public void getSearchContentData() throws Exception {

		DataMode mode = new DataMode(getContext());

		mode.getSearchContentData(null, new ArrayList<IPageList>(), new HasNum(),
				null);
	}

	/**
	 * 测试搜索关键字数据
	 * 
	 * @throws Exception
	 */
	public void getSearchKeyData() throws Exception {

		DataMode mode = new DataMode(getContext());

		// The search keyword holder is a shared singleton rather than a fresh object, so data it
		// already holds is visible to this call.
		mode.getSearchKeyData(null, SearchKeytHolder.getInstance(), null);
	}
}
