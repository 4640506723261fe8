/*
 * Builds the request URLs for the JSON feed server. Each is a query carrying cli=apad, the app
 * version and the SID, joined by plain string concatenation with nothing URL-encoded. URLs ending
 * in mid=, type=, videotype= or key= expect the caller to append that value. The search-tip URL
 * fixes size=8 after an empty key.
 */
package com.obrilor.video.util;

import com.obrilor.video.BaseActivity;

/**
 * Every field is computed once, when the class is first loaded, from BaseActivity.mBaseActivity as
 * it stands at that moment. A later change of version or SID is not reflected unless a field is
 * reassigned, which is possible because none is final.
 */
public class ConstantUtils {
	/**
	 * 服务器地址
	 */
	private static String BAST_URL = "http://jsonfe.videoapp.example/";
	/** 影视媒体的图片 */
	public static String GET_GALLERY_FLOW_URL = BAST_URL
			+ "?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity) + "&src=focus";
	/** 精选内容 */
	public static String GET_FEATURED_CONTENT_URL = BAST_URL
			+ "?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity) + "&src=media";

	/** 影视媒体的详细信息 */
	public static String GET_MEDIA_DATA_URL = BAST_URL
			+ "media/?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&mid=";
	/** 视频的数据 */
	public static String GET_VEDIO_DATA_URL = BAST_URL + "video/?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&mid=";
	/** 影视媒体的标签 */
	public static String GET_MEDIA_INDEX_DATA_URL = BAST_URL
			+ "list/tags?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&type=";
	/** 综艺不同影视type的标签 */
	public static String GET_MEDIA_INDEX_DATA_URL_ENTERTAINMENT = BAST_URL
			+ "video/tags?cli=apad"
			+ "&ver="+ Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid="+ SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&videotype=";
	/** 影视媒体的数据 */
	public static String GET_CONTENT_DATA_URL = BAST_URL
			+ "list/?cli="
			+ "apad"
			+ "&ver="
			+ Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid="
			+ SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&type=";
	/** 综艺不同影视type的数据 */
	public static String GET_CONTENT_DATA_URL_ENTERTAINMENT = BAST_URL
			+ "video/?cli=apad"
			+ "&ver="+ Utils.getAppVersionName(BaseActivity.mBaseActivity) 
			+ "&sid="+ SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&videotype=";
	/** 搜索媒体的信息 */
	public static String GET_SEARCH_CONTENT_URL = BAST_URL
			+ "search/?cli=" + "apad"
			+ "&ver=" + Utils.getAppVersionName(BaseActivity.mBaseActivity)
			+ "&sid=" + SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&key=";
	/** 搜索界面输入框的提示信息 */
	public static String GET_SEARCH_KEY_URL = BAST_URL 
			+ "search/tip?cli=" + "apad"
			+ "&ver="+ Utils.getAppVersionName(BaseActivity.mBaseActivity) 
			+ "&sid="+ SIDConstant.getSID(BaseActivity.mBaseActivity)
			+ "&key=" + "&size=8";


}
