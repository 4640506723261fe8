/*
 * Fetches JSON from the server through HttpAgent and turns it into the app's domain objects,
 * mostly by filling lists and objects that the caller passes in. Most public methods send a GET
 * and pass the returned status/body pair to comparisonNetworkStatus. If that check fails, they
 * send the same request once more with 1 instead of 0 as the fourth argument, then hand the body
 * to a matching private analysis method. The analysis methods accept only a body that is non-empty
 * and not the literal text "null". Apart from the upgrade and feedback parsers, they also require
 * "return" to be "succ". Failures are reported through showErrorMessage, which posts a
 * DATA_REQUEST_FAILED message to the given Handler, or to BaseActivity.mHandler when none is
 * given.
 */
package com.obrilor.video.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.domain.DRdata;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.domain.FeaturedTagItem;
import com.obrilor.video.domain.FlowItem;
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.MainIndex;
import com.obrilor.video.domain.MainIndexContent;
import com.obrilor.video.domain.MainIndexItem;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.SearchItem;
import com.obrilor.video.domain.SearchKey;
import com.obrilor.video.domain.Upgrade;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SearchKeytHolder;
import com.obrilor.video.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMode {

	private static final String TAG = "DataMode";
	/**
	 * The only request agent in this class; the constructor hands this same instance to
	 * ReportDataAnalysis, so both send their requests through one agent.
	 */
	private HttpAgent httpAgent;
	private ReportDataAnalysis reportDataAnalysis;
	
	/**
	 * The context is only passed on to HttpAgent and ReportDataAnalysis; the URL-building methods
	 * below take their context from BaseActivity.mBaseActivity instead.
	 */
	public DataMode(Context context) {
		this.httpAgent = new HttpAgent(context);
		this.reportDataAnalysis = new ReportDataAnalysis(context, httpAgent);
	}

	/**
	 * Parses a paged list response: data.num and data.pagenum go into hasNum, and each entry of
	 * data.lists becomes an Item appended to pageListItems. Returns true only when "return" is
	 * "succ"; a blank or "null" body returns false without any message. The list is appended to,
	 * not cleared, so a caller loading page after page keeps earlier items. An exception part-way
	 * through leaves the items already added in place while the method returns false.
	 */
	private boolean analysisContentData(String jsonString, ArrayList<IPageList> pageListItems,
			HasNum hasNum, Handler handler){
		
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)){
			try {
				JSONObject object = new JSONObject(jsonString);
				if("succ".equals(object.optString("return"))){
					
					JSONObject dataJsonObject = object.optJSONObject("data");
					
					// Absent counts default to "0", which gives 0 after Integer.valueOf; a
					// non-numeric value throws NumberFormatException, which the catch below
					// reports as the generic read error. If "data" itself is missing,
					// dataJsonObject is null and these calls throw into the same catch.
					String num = dataJsonObject.optString("num", "0");
					String pagenum = dataJsonObject.optString("pagenum", "0");
					
					if (num != null) {hasNum.setNum(Integer.valueOf(num));}
					if (pagenum != null) {hasNum.setPagenum(Integer.valueOf(pagenum));}
					
					// A missing "lists" array still counts as success: the counts are set and
					// nothing is appended.
					JSONArray jsonArray = dataJsonObject.optJSONArray("lists");
					
					if(jsonArray != null){
						int length = jsonArray.length();
						for(int i = 0; i < length; i++){
							// getJSONObject, unlike optJSONObject, throws when an entry is not an
							// object, which aborts the whole parse.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Item listitem = new Item();
							listitem.setMid(jsonObject.optString("mid"));
							listitem.setName(jsonObject.optString("name"));
							listitem.setPic(jsonObject.optString("pic"));
							listitem.setTinf(jsonObject.optString("tinf"));
							listitem.setVinf(jsonObject.optString("vinf"));
							listitem.setPurl(jsonObject.optString("purl"));
							listitem.setMpurl(jsonObject.optString("mpurl"));
							pageListItems.add(listitem);
						}
					}
					isSuccess = true;
				}else {
					// Server-side failure: the server's "errinfo" text is shown if present,
					// otherwise the fixed read-failure text.
					String errMessage = object.optString("errinfo", "无法读到数据！");
					showErrorMessage(handler, errMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "无法读到数据！");
			}
		}

		return isSuccess;
	}
	/**
	 * Fills drdata from a play-address response: the client object gives ip, sp and loc, and each
	 * playlist entry becomes a DRdataPlayList with bits, tname, size and its urls. Returns drdata
	 * itself on success, null when "return" is not "succ", and drdata unchanged for a blank or
	 * "null" body. Only JSONException is caught. After one, the play_uri_null message is shown and
	 * drdata, possibly partly filled, is still returned, so a caller cannot rely on null alone to
	 * detect failure.
	 */
	private DRdata analysisDRdataData(String jsonString, DRdata drdata,
			Handler handler) {
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				if ("succ".equals(object.optString("return"))) {
					JSONObject client = object.optJSONObject("client");
					if (client != null) {
						drdata.setIp(client.optString("ip"));
						drdata.setSp(client.optString("sp"));
						drdata.setLoc(client.optString("loc"));
					}

					JSONArray array = object.optJSONArray("playlist");
					if (array != null && array.length() > 0) {
						DRdata.DRdataPlayList playList = null;
						ArrayList<DRdata.DRdataPlayList> playLists = new ArrayList<DRdata.DRdataPlayList>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.optJSONObject(i);
							if (object2 != null) {
								// DRdataPlayList is an inner class, so each instance is created
								// through drdata and bound to it.
								playList = drdata.new DRdataPlayList();
								playList.setBits(object2.optString("bits"));
								playList.setTname(object2.optString("tname"));
								playList.setSize(object2.optString("size"));

								JSONArray array2 = object2.optJSONArray("urls");
								// An entry without urls, or with an empty urls array, is still
								// added; setUrls is just not called for it.
								if (array2 != null && array2.length() > 0) {
									ArrayList<String> urls = new ArrayList<String>();
									for (int j = 0; j < array2.length(); j++) {
										urls.add(array2.optString(j));
									}
									playList.setUrls(urls);
								}
								playLists.add(playList);
							}
						}
						// The playlist is replaced only when the response has at least one entry;
						// an empty or missing array keeps whatever drdata already held.
						drdata.setPlaylist(playLists);
					}
				} else {
					// The key read here is "errorinfo"; when it is absent, the play_uri_null
					// string is shown.
					String erroinfo = object.optString("errorinfo",
							Utils.getString(R.string.play_uri_null));
					showErrorMessage(handler, erroinfo);
					drdata = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showErrorMessage(handler, Utils.getString(R.string.play_uri_null));
			}
		}

		return drdata;
	}
	/**
	 * 处理下载
	 * 
	 * @param jsonString
	 * @param handler
	 * @return
	 */
	private DownloadInfo analysisDownloadData(String jsonString,
			DownloadInfo downInfo, Handler handler) {
		// The result stays null unless the server's size and the URL's own Content-Length both
		// check out. attr.size and the first entry of urls are read first; a missing attr or size
		// throws and ends in the outer catch. An empty URL, or a size of zero or less, returns
		// null at once. This parser never posts to the handler; every failure simply yields null.
		DownloadInfo downInfo2 = null;
		if(!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)){
			try {
				// 从返回的信息中获取下载地址
				JSONObject object = new JSONObject(jsonString);
				if ("succ".equals(object.optString("return"))) {
					JSONObject optJSONObject = object.getJSONObject("attr");
					int size = optJSONObject.getInt("size");

					JSONArray optJSONArray = object.optJSONArray("urls");
					// Only the first URL is used. The cast assumes a string entry, and a missing
					// urls array makes optJSONArray return null; either case throws into the outer
					// catch.
					String url = (String) optJSONArray.get(0);

					if (Utils.isEmpty(url) || size <= 0) {
						return downInfo2;
					}
					// 把url放进来
					downInfo.setFileLength(size);
					downInfo.setUrl(url);
					try {
						// downInfo has already been updated by this point, so even when the probe
						// below fails and null is returned, the caller's object keeps the new size
						// and URL.
						HttpURLConnection urlConnection = (HttpURLConnection) new URL(
								url).openConnection();
						// 设置连接主机超时（单位：毫秒）
						urlConnection.setConnectTimeout(5000);
						// getContentLength opens the connection and returns -1 when the length is
						// unknown. A positive server length takes precedence over attr.size. With
						// size 1000 and Content-Length 1024, fileLength becomes 1024 and downInfo
						// is returned. With Content-Length 1000, it is returned unchanged. With -1
						// or 0, the result stays null.
						int lenght = urlConnection.getContentLength();
						if (size != lenght && lenght > 0) {
							downInfo.setFileLength(lenght);
							downInfo2 = downInfo;
						} else if (lenght > 0) {
							downInfo2 = downInfo;
						}
						urlConnection.disconnect();
					} catch (Exception e) {
						// Network errors here are only printed; the method then returns null.
						e.printStackTrace();
					}
				}
				LogUtil.i("down", "测试是否执行到了...");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i("down", "catch到错误");
			}
		}

		return downInfo2;

	}
	
	/**
	 * Spreads a featured-page response over pre-created buckets: entry i of the data array is
	 * added into the ArrayList<Item> at lists.get(i), and its type_title becomes a FeaturedTagItem
	 * in typeTitles. The caller must pass lists already holding one list per expected section. An
	 * empty lists returns false without parsing. A data array longer than lists throws
	 * IndexOutOfBoundsException, which ends in false. Unlike most parsers here, failures are only
	 * logged, not sent to the handler.
	 */
	private boolean analysisFeatureContentData(String jsonString, ArrayList<Object> lists, 
			ArrayList<FeaturedTagItem> typeTitles, Handler handler) {

		boolean isSuccess = false;

		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString) && lists != null) {
			try {
				if (lists.size() > 0) {
					JSONObject jsonObject = new JSONObject(jsonString);
					if ("succ".equals(jsonObject.optString("return"))) {
						JSONArray array = jsonObject.optJSONArray("data");
						if (array != null) {
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject object = array.optJSONObject(i);
								// Unchecked cast: a non-list element in lists throws
								// ClassCastException, which is caught below. A null bucket skips
								// that section entirely, so typeTitles can end up shorter than the
								// data array, and its indexes then no longer line up with those of
								// lists.
								ArrayList<Item> items = (ArrayList<Item>) lists.get(i);
								if (object != null && items != null) {
									String type = object.optString("type_title");
									FeaturedTagItem featuredTagItem = new FeaturedTagItem();
									featuredTagItem.setMediaTag(type);
									typeTitles.add(featuredTagItem);
									
									JSONArray array2 = object.optJSONArray("media_list");
									if (array2 != null) {
										int length2 = array2.length();
										for (int j = 0; j < length2; j++) {
											Item listitem = new Item();
											JSONObject jsonObject2 = array2.optJSONObject(j);
											listitem.setMid(jsonObject2.optString("mid"));
											listitem.setName(jsonObject2.optString("name"));
											listitem.setPic(jsonObject2.optString("pic"));
											listitem.setTinf(jsonObject2.optString("tinf"));
											listitem.setVinf(jsonObject2.optString("vinf"));
											// Featured items carry karma but, unlike those from
											// analysisContentData, no purl or mpurl.
											listitem.setKarma(jsonObject2.optString("karma"));
											items.add(listitem);
										}
									}
								}

							}
						}

						isSuccess = true;
					} else {
						String errMessage = jsonObject.optString("errinfo", "无法读到数据！");
						LogUtil.e(TAG, "analysisFeatureContentData  errMessage=" + errMessage);
						isSuccess = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}

		return isSuccess;
	
	}

	
	/**
	 * Turns each object in the data array into a FlowItem holding only mid and image, appended to
	 * flowItems; non-object entries are skipped. Success requires "return" to be "succ", and a
	 * missing data array still counts as success with nothing added.
	 */
	private boolean analysisGalleryFlow(String jsonString, ArrayList<IPageList> flowItems,
			Handler handler) {

		boolean isSuccess = false;
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("succ".equals(jsonObject.optString("return"))) {
					JSONArray array = jsonObject.optJSONArray("data");
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject2 = array.optJSONObject(i);
							FlowItem flowItem = new FlowItem();
							if (jsonObject2 != null) {
								flowItem.setMid(jsonObject2.optString("mid"));
								flowItem.setImage(jsonObject2.optString("image"));
								flowItems.add(flowItem);
							}
						}
					}

					isSuccess = true;
				} else {
					String erroinfo = jsonObject.optString("errinfo", "无法读到数据！");
					showErrorMessage(handler, erroinfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "无法读到数据！");
			}
		}

		return isSuccess;
	}
	
	/**
	 * Gives mediaItem a fresh PlayData list built from the url, size and name of each object in
	 * data. Returns mediaItem on success and null when "return" is not "succ". After a parse
	 * exception it returns mediaItem itself, even though an error has been posted. The body is
	 * parsed exactly as in analysisPlayListData; only the request URL built by the caller differs.
	 */
	private MediaItem analysisHistoryPlayListData(String jsonString,
			MediaItem mediaItem, Handler handler) {
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				if ("succ".equals(object.optString("return"))) {
					JSONArray array = object.optJSONArray("data");

					if (array != null && array.length() > 0) {
						PlayData playData = null;
						ArrayList<PlayData> playList = new ArrayList<PlayData>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.optJSONObject(i);
							if (object2 != null) {
								playData = new PlayData();

								playData.setUrl(object2.optString("url"));
								playData.setSize(object2.optString("size"));
								playData.setName(object2.optString("name"));
								playList.add(playData);
							}
						}
						// An empty or missing data array leaves the item's previous play list
						// untouched.
						mediaItem.setPlayList(playList);
					}
				} else {
					String erroinfo = object.optString("errinfo", "播放地址为空！");
					showErrorMessage(handler, erroinfo);
					mediaItem = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "播放地址为空！");
			}
		}

		return mediaItem;
	}
	
	/**
	 * Fills media from a detail response in two stages: first the common fields and four name
	 * arrays, then the playable episodes in a layout chosen by data.mtype. The recognised types
	 * are movie, tv, cartoon, variety, entertainment and sports. Any other mtype keeps only the
	 * common fields yet still returns true. Parsed episodes are wrapped as MediaItem objects, each
	 * with a one-element PlayData list, and stored through setGylang, setYylang or setYslang.
	 */
	private boolean analysisMediaData(String jsonString, Media media, Handler handler){

		boolean isSuccess = false;

		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				if ("succ".equals(object.optString("return"))) {

					// A missing data object makes the following calls throw, and the catch at the
					// end reports this as the generic read error.
					JSONObject optJSONObject = object.optJSONObject("data");

					media.setMid(optJSONObject.optString("mid"));

					String mtype = optJSONObject.optString("mtype");

					media.setMtype(mtype);

					media.setName(optJSONObject.optString("name"));

					media.setPicture(optJSONObject.optString("picture"));
					media.setKarma(optJSONObject.optString("karma"));
					media.setVotenum(optJSONObject.optString("votenum"));

					JSONArray array = null;
					// Each of the four arrays is set in both branches. After this stage, lactor,
					// compere, director and cates hold an empty array when the server omits them,
					// rather than being left unset.
					String[] lactor = new String[0];
					array = optJSONObject.optJSONArray("lactor");
					if (array != null && array.length() > 0) {

						lactor = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							lactor[i] = array.optString(i);
						}

						media.setLactor(lactor);
					} else {
						media.setLactor(lactor);
					}
					array = null;
					String[] compere = new String[0];
					array = optJSONObject.optJSONArray("compere");
					if (array != null && array.length() > 0) {
						compere = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							compere[i] = array.optString(i);
						}
						media.setCompere(compere);
					} else {
						media.setCompere(compere);
					}
					array = null;
					String[] director = new String[0];
					array = optJSONObject.optJSONArray("director");
					if (array != null && array.length() > 0) {
						director = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							director[i] = array.optString(i);
						}
						media.setDirector(director);
					} else {
						media.setDirector(director);
					}
					array = null;
					String[] cates = new String[0];
					array = optJSONObject.optJSONArray("cates");
					if (array != null && array.length() > 0) {
						cates = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							cates[i] = array.optString(i);
						}
						media.setCates(cates);
					} else {
						media.setCates(cates);
					}
					media.setRinfo(optJSONObject.optString("rinfo"));
					media.setPlots(optJSONObject.optString("plots"));
					media.setStars(optJSONObject.optString("stars"));

					// Movie: pinfos describes a single episode, stored as a one-item gylang list
					// whose PlayData URL is purl. pinfos is not null-checked in this branch, so a
					// movie without pinfos throws, and the whole parse returns false.
					if ("movie".equals(mtype)) {

						ArrayList<PlayData> playList = new ArrayList<PlayData>();
						PlayData playData = new PlayData();
						JSONObject pinfos = optJSONObject.optJSONObject("pinfos");
						ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
						MediaItem mediaItem = new MediaItem();

						mediaItem.setMid(pinfos.optString("mid"));
						mediaItem.setMedianame(pinfos.optString("medianame"));
						mediaItem.setHashid(pinfos.optString("hashid"));
						mediaItem.setTaskname(pinfos.optString("taskname"));
						mediaItem.setFsp(pinfos.optString("fsp"));
						String purl = pinfos.optString("purl");
						mediaItem.setPurl(purl);
						playData.setUrl(purl);
						mediaItem.setMpurl(pinfos.optString("mpurl"));
						mediaItem.setDurl(pinfos.optString("durl"));
						playList.add(playData);
						mediaItem.setPlayList(playList);
						mediaItems.add(mediaItem);
						media.setGylang(mediaItems);
					}

					// TV and cartoon: pinfos.sort lists the language keys in order, and
					// pinfos.content holds one object per key. For example, sort
					// ["gylang","yylang"] gives media the gy and yy uinfo and episode lists. A key
					// other than gylang, yylang or yslang is parsed but not stored anywhere.
					if ("tv".equals(mtype) || "cartoon".equals(mtype)) {
						JSONObject pinfos = optJSONObject.optJSONObject("pinfos");
						JSONObject content = pinfos.optJSONObject("content");
						array = null;
						array = pinfos.optJSONArray("sort");

						if (array != null && array.length() > 0) {
							String[] array2 = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								array2[i] = array.optString(i);
							}
							// Stored only when sort has entries; otherwise setYuYanSort is not
							// called and no episode list is set for this media.
							media.setYuYanSort(array2);
						}

						if (array == null || array.length() <= 0) {
						} else {
							for (int i = 0; i < array.length(); i++) {
								String lang = array.optString(i);
								JSONObject content2 = content.optJSONObject(lang);

								if (content2 != null) {
									if ("gylang".equals(lang)) {
										media.setGyUinfo(content2.optString("uinfo"));
									}

									if ("yylang".equals(lang)) {
										media.setYyUinfo(content2.optString("uinfo"));
									}

									if ("yslang".equals(lang)) {
										media.setYsUinfo(content2.optString("uinfo"));
									}

									JSONArray array2 = content2.optJSONArray("fsps");
									if (array2 != null) {
										int length = array2.length();
										ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
										for (int j = 0; j < length; j++) {
											ArrayList<PlayData> playList = new ArrayList<PlayData>();
											PlayData playData = new PlayData();
											// getJSONObject throws on a non-object entry, which
											// fails the whole parse.
											JSONObject jsonObject2 = array2.getJSONObject(j);
											MediaItem mediaItem = new MediaItem();
											mediaItem.setMid(jsonObject2.optString("mid"));
											mediaItem.setMedianame(jsonObject2.optString("medianame"));
											mediaItem.setHashid(jsonObject2.optString("hashid"));
											mediaItem.setTaskname(jsonObject2.optString("taskname"));
											mediaItem.setFsp(jsonObject2.optString("fsp"));
											String purl = jsonObject2.optString("purl");
											mediaItem.setPurl(purl);
											playData.setUrl(purl);
											mediaItem.setMpurl(jsonObject2.optString("mpurl"));
											mediaItem.setDurl(jsonObject2.optString("durl"));
											playList.add(playData);
											mediaItem.setPlayList(playList);
											mediaItems.add(mediaItem);
										}

										// A key that appears twice in sort replaces the earlier
										// list with the later one.
										if ("gylang".equals(lang)) {
											media.setGylang(mediaItems);
										}

										if ("yylang".equals(lang)) {
											media.setYylang(mediaItems);
										}

										if ("yslang".equals(lang)) {
											media.setYslang(mediaItems);
										}
									}
								}

							}
						}
					}

					// Variety: a flat fsps list under pinfos plus one uinfo, stored as gylang; a
					// missing pinfos or fsps simply leaves both unset.
					if ("variety".equals(mtype)) {
						JSONObject pinfos = optJSONObject.optJSONObject("pinfos");

						if (pinfos != null) {
							media.setUinfo(pinfos.optString("uinfo"));

							JSONArray array2 = pinfos.optJSONArray("fsps");
							if (array2 != null) {
								int length = array2.length();
								ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
								for (int j = 0; j < length; j++) {

									ArrayList<PlayData> playList = new ArrayList<PlayData>();
									PlayData playData = new PlayData();
									JSONObject jsonObject2 = array2.getJSONObject(j);
									MediaItem mediaItem = new MediaItem();
									mediaItem.setMid(jsonObject2.optString("mid"));
									mediaItem.setMedianame(jsonObject2.optString("medianame"));
									mediaItem.setHashid(jsonObject2.optString("hashid"));
									mediaItem.setTaskname(jsonObject2.optString("taskname"));
									mediaItem.setFsp(jsonObject2.optString("fsp"));
									String purl = jsonObject2.optString("purl");
									mediaItem.setPurl(purl);
									playData.setUrl(purl);
									mediaItem.setMpurl(jsonObject2.optString("mpurl"));
									mediaItem.setDurl(jsonObject2.optString("durl"));
									playList.add(playData);
									mediaItem.setPlayList(playList);
									mediaItems.add(mediaItem);

								}
								media.setGylang(mediaItems);
							}
						}
					}

					// Entertainment: same layout as variety, but purl is read and then replaced by
					// mpurl on both the item and its PlayData, so both end up holding mpurl, and
					// setMpurl is not called.
					if ("entertainment".equals(mtype)) {
						JSONObject pinfos = optJSONObject.optJSONObject("pinfos");
						if (pinfos != null) {
							media.setUinfo(pinfos.optString("uinfo"));

							JSONArray array2 = pinfos.optJSONArray("fsps");
							if (array2 != null) {
								int length = array2.length();
								ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
								for (int j = 0; j < length; j++) {

									ArrayList<PlayData> playList = new ArrayList<PlayData>();
									PlayData playData = new PlayData();
									JSONObject jsonObject2 = array2.getJSONObject(j);
									MediaItem mediaItem = new MediaItem();
									mediaItem.setMid(jsonObject2.optString("mid"));
									mediaItem.setMedianame(jsonObject2.optString("medianame"));
									mediaItem.setHashid(jsonObject2.optString("hashid"));
									mediaItem.setTaskname(jsonObject2.optString("taskname"));
									mediaItem.setFsp(jsonObject2.optString("fsp"));
									String purl = jsonObject2.optString("purl");
									mediaItem.setPurl(purl);
									playData.setUrl(purl);
									String mpurl = jsonObject2.optString("mpurl");
									mediaItem.setPurl(mpurl);
									playData.setUrl(mpurl);
									mediaItem.setDurl(jsonObject2.optString("durl"));
									playList.add(playData);
									mediaItem.setPlayList(playList);
									mediaItems.add(mediaItem);

								}
								media.setGylang(mediaItems);
							}
						}
					}

					// Sports is parsed exactly like entertainment, including mpurl replacing purl.
					if ("sports".equals(mtype)) {
						JSONObject pinfos = optJSONObject.optJSONObject("pinfos");
						if (pinfos != null) {

							media.setUinfo(pinfos.optString("uinfo"));

							JSONArray array2 = pinfos.optJSONArray("fsps");
							if (array2 != null) {
								int length = array2.length();
								ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
								for (int j = 0; j < length; j++) {

									ArrayList<PlayData> playList = new ArrayList<PlayData>();
									PlayData playData = new PlayData();
									JSONObject jsonObject2 = array2.getJSONObject(j);
									MediaItem mediaItem = new MediaItem();
									mediaItem.setMid(jsonObject2.optString("mid"));
									mediaItem.setMedianame(jsonObject2.optString("medianame"));
									mediaItem.setHashid(jsonObject2.optString("hashid"));
									mediaItem.setTaskname(jsonObject2.optString("taskname"));
									mediaItem.setFsp(jsonObject2.optString("fsp"));
									String purl = jsonObject2.optString("purl");
									mediaItem.setPurl(purl);
									playData.setUrl(purl);
									String mpurl = jsonObject2.optString("mpurl");
									mediaItem.setPurl(mpurl);
									playData.setUrl(mpurl);
									mediaItem.setDurl(jsonObject2.optString("durl"));
									playList.add(playData);
									mediaItem.setPlayList(playList);
									mediaItems.add(mediaItem);

								}
								media.setGylang(mediaItems);
							}
						}
					}

					// Reached for any mtype, including unrecognised ones.
					isSuccess = true;
				} else {
					String erroinfo = object.optString("errinfo", "无法读到数据！");
					showErrorMessage(handler, erroinfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "无法读到数据！");
			}
		}

		return isSuccess;
	}

	/**
	 * Builds the filter index. data.sort gives the section keys in order, and each key's object in
	 * data.content becomes a MainIndexContent with a title, its list of key/title items and, where
	 * present, a mapping. The result list follows sort order. A section whose content is missing
	 * gets an empty title, list and mapping instead of being dropped.
	 */
	private boolean analysisMediaIndexData(String jsonString, MainIndex mainIndex,
			Handler handler) {

		boolean isSuccess = false;

		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("succ".equals(jsonObject.optString("return"))) {
					JSONObject dataObject = jsonObject.optJSONObject("data");
					JSONObject content = dataObject.optJSONObject("content");
					JSONArray sortArray = dataObject.optJSONArray("sort");

					String[] sort = null;

					if (sortArray != null && sortArray.length() > 0) {
						sort = new String[sortArray.length()];
						for (int j = 0; j < sortArray.length(); j++) {
							sort[j] = sortArray.optString(j);

						}
						mainIndex.setSort(sort);//添加sortArray数据
					}

					if (sortArray == null || sortArray.length() <= 0) {
					} else {
						// Holds the region keys collected from the "region" section's list. It is
						// created only when that section is reached and is not reset afterwards.
						// So sections before region get no mapping, while region and every later
						// section build their mapping from the same region keys.
						ArrayList<String> array = null;

						ArrayList<MainIndexContent> mainIndexContents = new ArrayList<MainIndexContent>();
						String sortKey = "";
						MainIndexContent mainIndexContent = null;
						for (int i = 0; i < sortArray.length(); i++) {

							sortKey = sortArray.optString(i);

							if ("region".equals(sortKey)) {
								array = new ArrayList<String>();

							}

							mainIndexContent = new MainIndexContent();

							try {
								JSONObject content2 = content.optJSONObject(sortKey);
								if (content2 != null) {
									mainIndexContent.setTypeTitle(content2.optString("type_title"));
									JSONArray jsonArray2 = content2.optJSONArray("list");

									if (jsonArray2 != null) {
										int length = jsonArray2.length();

										ArrayList<MainIndexItem> mainIndexItems = new ArrayList<MainIndexItem>();
										for (int j = 0; j < length; j++) {
											JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
											MainIndexItem mainIndexItem = new MainIndexItem();
											String key = jsonObject2.optString("key");
											mainIndexItem.setKey(key);
											mainIndexItem.setTitle(jsonObject2.optString("title"));
											mainIndexItems.add(mainIndexItem);
											if (array != null && "region".equals(sortKey)) {
												array.add(key);
											}

										}
										mainIndexContent.setMainIndexItemList(mainIndexItems);
									}

									// The mapping is keyed by region key, and each value is a list
									// of key/title items. Entries in mapping whose key is not a
									// collected region key are ignored, because only the collected
									// keys are looked up.
									JSONObject mapping = content2.optJSONObject("mapping");
									if (mapping != null && array != null) {
										JSONArray jsonArray3 = null;
										HashMap<String, ArrayList<MainIndexItem>> mappingzones = new HashMap<String, ArrayList<MainIndexItem>>();
										for (int j = 0; j < array.size(); j++) {
											// If the mapping has no array for one of the region
											// keys, that key maps to an empty list.
											jsonArray3 = mapping.optJSONArray(array.get(j));
											ArrayList<MainIndexItem> mainIndexItemList = new ArrayList<MainIndexItem>();

											for (int k = 0; jsonArray3 != null && k < jsonArray3.length(); k++) {
												JSONObject jsonObject2 = jsonArray3.getJSONObject(k);
												MainIndexItem mainIndexItem = new MainIndexItem();
												mainIndexItem.setKey(jsonObject2.optString("key"));
												mainIndexItem.setTitle(jsonObject2.optString("title"));
												mainIndexItemList.add(mainIndexItem);

											}

											mappingzones.put(array.get(j), mainIndexItemList);
										}

										mainIndexContent.setMapping(mappingzones);
									}
								} else {
									ArrayList<MainIndexItem> mainIndexItems = new ArrayList<MainIndexItem>();
									HashMap<String, ArrayList<MainIndexItem>> mappingzones = new HashMap<String, ArrayList<MainIndexItem>>();
									mainIndexContent.setTypeTitle("");
									mainIndexContent.setMainIndexItemList(mainIndexItems);
									mainIndexContent.setMapping(mappingzones);
								}

								mainIndexContents.add(mainIndexContent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						mainIndex.setMainIndexContent(mainIndexContents);//添加所有的mainIndexContent对象到mainIndex
					}

					// Success does not need a sort array; without one, neither the sort nor the
					// contents are set on mainIndex.
					isSuccess = true;
				} else {
					String erroinfo = jsonObject.optString("errinfo", "无法读到数据！");
					showErrorMessage(handler, erroinfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "无法读到数据！");
			}
		}

		return isSuccess;
	}

	/**
	 * Same parsing as analysisHistoryPlayListData. A non-empty data array replaces the item's list
	 * with a new PlayData list, null is returned when "return" is not "succ", and mediaItem is
	 * returned after a parse exception even though an error has been posted.
	 */
	private MediaItem analysisPlayListData(String jsonString, MediaItem mediaItem,
			Handler handler) {
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {

				JSONObject object = new JSONObject(jsonString);
				if ("succ".equals(object.optString("return"))) {
					JSONArray array = object.optJSONArray("data");

					if (array != null && array.length() > 0) {
						PlayData playData = null;
						ArrayList<PlayData> playList = new ArrayList<PlayData>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.optJSONObject(i);
							if (object2 != null) {
								playData = new PlayData();

								playData.setUrl(object2.optString("url"));
								playData.setSize(object2.optString("size"));
								playData.setName(object2.optString("name"));
								playList.add(playData);
							}
						}
						mediaItem.setPlayList(playList);
					}
				} else {
					String erroinfo = object.optString("errinfo", "播放地址为空！");
					showErrorMessage(handler, erroinfo);
					mediaItem = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "播放地址为空！");
			}
		}

		return mediaItem;
	}
	
	/**
	 * Reads the feedback reply's "status" rather than "return": "succ" yields a fixed
	 * acknowledgement text, "fail" yields the server's msg, and any other status, a blank body or
	 * a parse error yields null. Nothing is posted to a handler here.
	 */
	private String analysisReportedFeedbackData(String jsonString) {

		String returnMessage = null;

		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				String status = jsonObject.optString("status");
				if ("succ".equals(status)) {
					returnMessage = "您提交的意见我们会尽快处理，谢谢。";
				} else if ("fail".equals(status)) {
					returnMessage = jsonObject.optString("msg");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnMessage;
	}
	
	/**
	 * Stores data.pagenum and data.num in hasNum, then appends one SearchItem per entry of
	 * data.lists to searchItems. The empty-body, "succ" and error-posting rules are the same as in
	 * analysisContentData, including the partly filled list after an exception.
	 */
	private boolean analysisSearchContentData(String jsonString,ArrayList<IPageList> searchItems,
			HasNum hasNum, Handler handler) {

		boolean isSuccess = false;
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("succ".equals(jsonObject.optString("return"))) {
					JSONObject dataObject = jsonObject.optJSONObject("data");
					hasNum.setPagenum(Integer.valueOf(dataObject.optString("pagenum", "0")));
					hasNum.setNum(Integer.valueOf(dataObject.optString("num", "0")));
					JSONArray array = dataObject.optJSONArray("lists");
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject2 = array.getJSONObject(i);
							SearchItem search = new SearchItem();
							search.setMid(jsonObject2.optString("mid"));
							search.setMtype(jsonObject2.optString("mtype"));
							search.setCname(jsonObject2.optString("cname"));
							search.setEname(jsonObject2.optString("ename"));
							JSONArray optJSONArray = jsonObject2.optJSONArray("oname");
							// The name arrays (oname, director, lactor, compere) are set only when
							// non-empty, unlike in analysisMediaData, so an absent array leaves
							// that field as SearchItem starts it.
							if (optJSONArray != null && optJSONArray.length() > 0) {
								String[] oname = new String[optJSONArray.length()];
								for (int j = 0; j < optJSONArray.length(); j++) {
									oname[j] = optJSONArray.optString(j);
								}
								search.setOname(oname);
							}
							search.setPicture(jsonObject2.optString("picture"));
							search.setYear(jsonObject2.optString("year"));
							search.setKarma(jsonObject2.optString("karma"));
							optJSONArray = null;
							optJSONArray = jsonObject2.optJSONArray("director");
							if (optJSONArray != null && optJSONArray.length() > 0) {
								String[] director = new String[optJSONArray.length()];
								for (int j = 0; j < optJSONArray.length(); j++) {
									director[j] = optJSONArray.optString(j);
								}
								search.setDirector(director);
							}
							optJSONArray = null;
							optJSONArray = jsonObject2.optJSONArray("lactor");
							if (optJSONArray != null && optJSONArray.length() > 0) {
								String[] lactor = new String[optJSONArray.length()];
								for (int j = 0; j < optJSONArray.length(); j++) {
									lactor[j] = optJSONArray.optString(j);
								}
								search.setLactor(lactor);
							}
							optJSONArray = null;
							optJSONArray = jsonObject2.optJSONArray("compere");
							if (optJSONArray != null && optJSONArray.length() > 0) {
								String[] compere = new String[optJSONArray.length()];
								for (int j = 0; j < optJSONArray.length(); j++) {
									compere[j] = optJSONArray.optString(j);
								}
								search.setCompere(compere);
							}
							search.setCountry(jsonObject2.optString("country"));
							search.setPlots(jsonObject2.optString("plots"));
							searchItems.add(search);
						}
					}

					isSuccess = true;
				} else {
					String erroinfo = jsonObject.optString("errinfo", "无法读到数据！");
					showErrorMessage(handler, erroinfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(handler, "无法读到数据！");
			}
		}
		return isSuccess;
	}
	
	/**
	 * Appends a SearchKey for each object in data to the holder's own list, which is not cleared
	 * first. A response that is not "succ", or that fails to parse, returns false without posting
	 * a message; the handler is not used.
	 */
	private boolean analysisSearchKeyData(String jsonString, SearchKeytHolder searchHolder, Handler handler) {

		boolean isSuccess = false;
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("succ".equals(jsonObject.optString("return"))) {
					JSONArray array = jsonObject.optJSONArray("data");
					if (array != null && array.length() > 0) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							SearchKey searchKey = new SearchKey();
							JSONObject jsonObject2 = array.optJSONObject(i);
							if (jsonObject2 != null) {
								searchKey.setKey(jsonObject2.optString("key"));
								searchHolder.getSearchKeyList().add(searchKey);
							}
						}
					}
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Copies flag, version, name, filesize, url and md5 into upgrade. No "return" check is made:
	 * any body that parses as a JSON object returns true, and absent fields become empty strings
	 * from optString. Only a blank, "null" or unparseable body gives false.
	 */
	private boolean analysisUpgradeData(String jsonString, Upgrade upgrade, Handler handler) {

		boolean isSuccess = false;
		if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				upgrade.setFlag(jsonObject.optString("flag"));
				upgrade.setVersion(jsonObject.optString("version"));
				upgrade.setName(jsonObject.optString("name"));
				upgrade.setFilesize(jsonObject.optString("filesize"));
				upgrade.setUrl(jsonObject.optString("url"));
				upgrade.setMd5(jsonObject.optString("md5"));

				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}
	
	/**
	 * Reads messageByGet[0] as the status code. Only CODE_HTTP_SUCCEED and CODE_SESSION_EXPIRED
	 * count as success; for expiry the code only logs, then the body is parsed as usual by the
	 * caller. Every other code, listed or not, returns false. The handler argument is not used.
	 */
	private boolean comparisonNetworkStatus(String[] messageByGet, Handler handler) {

		boolean isSuccess = false;

		String CODE_HTTP = messageByGet[0];

		LogUtil.v("CODE_HTTP " + CODE_HTTP);

		if (Utils.CODE_HTTP_SUCCEED.equals(CODE_HTTP)) {
			// 请求正常
			isSuccess = true;
		} else if (Utils.CODE_SESSION_EXPIRED.equals(CODE_HTTP)) {
			// session过期
			LogUtil.e(TAG, "会话过期，重新请求session");
			isSuccess = true;
		} else if (Utils.CODE_HTTP_FAIL.equals(CODE_HTTP)) {
			isSuccess = false;
		} else if (Utils.CODE_STOP_SERVER.equals(CODE_HTTP)) {
			isSuccess = false;
		} else if (Utils.SERVER_NOT_RESPONDING.equals(CODE_HTTP)) {
			isSuccess = false;
		} else if (Utils.CODE_HTTP_RESTART_CLIENT.equals(CODE_HTTP)) {
			isSuccess = false;
		} else if (Utils.CODE_PAGE_NOT_FOUND.equals(CODE_HTTP)) {
			isSuccess = false;
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}
	/**
	 * Requests a page list and parses it with analysisContentData. If both status checks fail,
	 * messageByGet[1] is posted as the error text. If the status passes but parsing fails, false
	 * is returned with the parser's own message.
	 */
	public boolean getContentData(String path, ArrayList<IPageList> pageListItems, HasNum hasNum,
			Handler handler) {
		boolean isSuccess = false;

		String[] messageByGet = httpAgent.getMessageByGet(" ", path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisContentData(messageByGet[1], pageListItems, hasNum, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(" ", path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisContentData(messageByGet[1], pageListItems, hasNum, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}

		}

		return isSuccess;
	}
	/**
	 * Delegates entirely to ReportDataAnalysis, which shares this class's HttpAgent.
	 */
	public String getControlData(Handler handler, String apiUrl){
		return reportDataAnalysis.getControlData(handler, apiUrl);
	}
	
	/**
	 * Appends client parameters to apiUrl and fetches play addresses. The added text starts with
	 * "&", so apiUrl needs a query string already. The local MAC address is sent as both mac and
	 * uid. Returns null without posting an error when both attempts fail; otherwise it returns
	 * whatever analysisDRdataData returns.
	 */
	public DRdata getDRdataData(String apiUrl,DRdata drdata, Handler handler) {
		DRdata drdata2 = null;
		String url2 = apiUrl + "&cli=apad&ver="
		 + Utils.getAppVersionName(BaseActivity.mBaseActivity)+"&mac="+
		 Utils.getLocalMacAddress(BaseActivity.mBaseActivity)+ "&uid=" +
		 Utils.getLocalMacAddress(BaseActivity.mBaseActivity);

		String[] messageByGet = httpAgent.getMessageByGet(null, url2,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			drdata2 = analysisDRdataData(messageByGet[1], drdata, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(null, url2,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				drdata2 = analysisDRdataData(messageByGet[1], drdata, handler);
			}
		}

		return drdata2;
	}
	
	/**
	 * The body or error text in messageByGet[1] is logged before the status is checked. Returns
	 * null if both attempts fail, with no error posted, or if analysisDownloadData rejects the
	 * response; on success it returns the caller's downInfo.
	 */
	public DownloadInfo getDownloadData(String path, DownloadInfo downInfo, Handler handler) {
		DownloadInfo downInfo2 = null;
		String[] messageByGet = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 0);
		LogUtil.i("down", messageByGet[1]);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			downInfo2 = analysisDownloadData(messageByGet[1], downInfo, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(null, path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				downInfo2 = analysisDownloadData(messageByGet[1], downInfo, handler);
			}
		}

		return downInfo2;
	}
	
	/**
	 * Fills the pre-sized litems buckets and typeList via analysisFeatureContentData. When both
	 * attempts fail, false is returned and no message is posted, unlike getContentData.
	 */
	public boolean getFeatureContentData(String path, ArrayList<Object> litems, ArrayList<FeaturedTagItem> typeList,
			Handler handler) {
		boolean isSuccess = false;

		String[] messageByGet = httpAgent.getMessageByGet(" ", path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisFeatureContentData(messageByGet[1], litems, typeList, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(" ", path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisFeatureContentData(messageByGet[1], litems, typeList, handler);
			}

		}

		return isSuccess;
	}
	
	/**
	 * Loads gallery flow items through analysisGalleryFlow, posting messageByGet[1] as the error
	 * if both attempts fail.
	 */
	public boolean getGalleryFlow(String path,
			ArrayList<IPageList> flowItems, Handler handler) {
		boolean isSuccess = false;
		String messageByGet[] = httpAgent.getMessageByGet("", path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisGalleryFlow(messageByGet[1], flowItems, handler);

		} else {
			messageByGet = httpAgent.getMessageByGet(" ", path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisGalleryFlow(messageByGet[1], flowItems, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Appends the same client parameters as getDRdataData to path, then parses the play list into
	 * mediaItem. Returns null after two failed attempts, posting messageByGet[1] as the error.
	 */
	public MediaItem getHistoryPlayListData(String path, MediaItem mediaItem,
			Handler handler) {
		MediaItem mediaItem2 = null;

		String url2 = path + "&cli=apad&ver="
				+ Utils.getAppVersionName(BaseActivity.mBaseActivity)+"&mac="+
				Utils.getLocalMacAddress(BaseActivity.mBaseActivity)+ "&uid=" +
				Utils.getLocalMacAddress(BaseActivity.mBaseActivity);
		String[] messageByGet = httpAgent.getMessageByGet(null, url2,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			mediaItem2 = analysisHistoryPlayListData(messageByGet[1], mediaItem, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(null, url2,
					"sessionId", 1, 0);

			if (comparisonNetworkStatus(messageByGet, handler)) {
				mediaItem2 = analysisHistoryPlayListData(messageByGet[1], mediaItem, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}
		}

		return mediaItem2;
	}
	
	/**
	 * Returns analysisMediaData's result, or false after two failed attempts, with messageByGet[1]
	 * posted as the error.
	 */
	public boolean getMediaData(String path, Media media, Handler handler) {
		boolean isSuccess = false;
		String messageByGet[] = httpAgent.getMessageByGet("", path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisMediaData(messageByGet[1], media, handler);

		} else {
			messageByGet = httpAgent.getMessageByGet("", path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisMediaData(messageByGet[1], media, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}
		}
		return isSuccess;
	
	}
	
	/**
	 * Fills mainIndex through analysisMediaIndexData, with the same retry and error posting as
	 * getMediaData.
	 */
	public boolean getMediaIndexData(String path, MainIndex mainIndex, Handler handler) {
		boolean isSuccess = false;
		String messageByGet[] = httpAgent.getMessageByGet("", path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisMediaIndexData(messageByGet[1], mainIndex, handler);

		} else {
			messageByGet = httpAgent.getMessageByGet(" ", path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisMediaIndexData(messageByGet[1], mainIndex, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}
		}
		return isSuccess;
	}
	
	 /**
	  * The request URL is built from the item's fsp value plus the client parameters used by
	  * getDRdataData. If fsp is null, url2 stays null and HttpAgent receives null. On success the
	  * returned item is the same mediaItem with its play list replaced.
	  */
	 public MediaItem getPlayListData(String path, MediaItem mediaItem,
				Handler handler) {
			MediaItem mediaItem2 = null;
			String url = mediaItem.getFsp();
			String url2 = null;
			if (url != null) {
				url2 = url + "&cli=apad&ver="
				+ Utils.getAppVersionName(BaseActivity.mBaseActivity)+"&mac="+
				Utils.getLocalMacAddress(BaseActivity.mBaseActivity)+ "&uid=" +
				Utils.getLocalMacAddress(BaseActivity.mBaseActivity);
			}
			String[] messageByGet = httpAgent.getMessageByGet(null, url2,
					"sessionId", 0, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				mediaItem2 = analysisPlayListData(messageByGet[1], mediaItem, handler);
			} else {
				messageByGet = httpAgent.getMessageByGet(null, url2,
						"sessionId", 1, 0);
				if (comparisonNetworkStatus(messageByGet, handler)) {
					mediaItem2 = analysisPlayListData(messageByGet[1], mediaItem, handler);
				} else {
					showErrorMessage(handler, messageByGet[1]);
				}
			}
			return mediaItem2;
		}
	 
    /**
     * Runs a search page request, appending results to searchItems and updating hasNum. After two
     * failed attempts, messageByGet[1] is posted and false is returned.
     */
    public boolean getSearchContentData(String path,
			ArrayList<IPageList> searchItems, HasNum hasNum, Handler handler) {
		boolean isSuccess = false;

		String[] messageByGet = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisSearchContentData(messageByGet[1], searchItems, hasNum, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(null, path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisSearchContentData(messageByGet[1], searchItems, hasNum, handler);
			} else {
				showErrorMessage(handler, messageByGet[1]);
			}

		}

		return isSuccess;
	}
    
    /**
     * Loads suggested search keys into the holder; two failed attempts return false without any
     * message.
     */
    public boolean getSearchKeyData(String path, SearchKeytHolder searchKeytHolder, Handler handler) {
		boolean isSuccess = false;

		String[] messageByGet = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisSearchKeyData(messageByGet[1], searchKeytHolder, handler);
		} else {
			messageByGet = httpAgent.getMessageByGet(null, path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisSearchKeyData(messageByGet[1], searchKeytHolder, handler);
			}
		}
		return isSuccess;
	}
    
    /**
     * Since analysisUpgradeData makes no "return" check, any parseable reply with a passing status
     * gives true. Two failed attempts give false with no message.
     */
    public boolean getUpgradeData(String path, Upgrade upgrade, Handler handler) {
		boolean isSuccess = false;
		String messageByGet[] = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 0);
		if (comparisonNetworkStatus(messageByGet, handler)) {
			isSuccess = analysisUpgradeData(messageByGet[1], upgrade, handler);

		} else {
			messageByGet = httpAgent.getMessageByGet(null, path,
					"sessionId", 1, 0);
			if (comparisonNetworkStatus(messageByGet, handler)) {
				isSuccess = analysisUpgradeData(messageByGet[1], upgrade, handler);
			}

		}
		return isSuccess;
	
	}
    /**
     * Sends one GET, with 4 as the fifth argument and no retry. The reply body is not parsed, so
     * the result reflects only the status code.
     */
    public boolean reportedExitPlayerMessage(String path, Handler handler) {

		boolean isSuccess = false;

		String[] messageByGet = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 4);
		isSuccess = comparisonNetworkStatus(messageByGet, handler);

		return isSuccess;
	}
    
    /**
     * Posts the feedback fields through HttpAgent.requestMessageByPost and parses the reply. There
     * is no handler, so showErrorMessage posts a failed status to BaseActivity.mHandler. Returns
     * the acknowledgement or server message, or null on any failure.
     */
    public String reportedFeedback(String url, String client, String ver, 
    		String type, String desc, String email, String qq, 
    		String phone) {

		String[] messageByPost = httpAgent.requestMessageByPost(url, client, ver, type,
				desc, email, qq, phone);
		String returnMessage = null;
		if (comparisonNetworkStatus(messageByPost, null)) {
			returnMessage = analysisReportedFeedbackData(messageByPost[1]);
		} else {
			showErrorMessage(null, messageByPost[1]);
		}

		return returnMessage;
	}
    
    /**
     * The second request, with 1 as the fourth argument, is sent only when the first status check
     * fails, because || short-circuits. Either passing gives true; no body is parsed and no error
     * is posted.
     */
    public boolean reportedMessage(String path, Handler handler) {

		String[] messageByGet = httpAgent.getMessageByGet(null, path,
				"sessionId", 0, 0);
		return comparisonNetworkStatus(messageByGet, handler)||comparisonNetworkStatus(httpAgent.getMessageByGet(null, path,
				"sessionId", 1, 0), handler);
	}
    
    /**
     * Logs the text and posts a DATA_REQUEST_FAILED message whose Bundle carries it under
     * Utils.KEY_ERROR_MESSAGE. A null handler routes the message to BaseActivity.mHandler, so that
     * static handler must be set before any call passes null.
     */
    public void showErrorMessage(Handler handler, String errorMessage) {

		LogUtil.e(TAG,"errMessage :" + errorMessage);
		
		Bundle bundle = new Bundle();
		bundle.putString(Utils.KEY_ERROR_MESSAGE, errorMessage);
		Message message = new Message();
		message.what = BaseActivity.FxHandler.DATA_REQUEST_FAILED;
		message.setData(bundle);
		if (handler != null) {
			handler.sendMessage(message);
		} else {
			BaseActivity.mHandler.sendMessage(message);
		}
	}
}
