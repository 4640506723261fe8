/*
 * Runs one network request on a background thread and hands its result back to the caller on the
 * UI thread. The caller passes itself in params[0] (kept as mContext when it is a Context, as
 * mBindData when it implements IBindData) and an Integer tag in params[1]. doInBackground switches
 * on that tag, reads the Handler, URL and holder objects the tag expects from fixed positions from
 * params[2] on, and calls one DataMode method. onPostExecute then passes the tag and result to
 * mBindData.bindData. Without a Context in params[0] no request is made.
 */
package com.obrilor.video.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obrilor.video.IBindData;
import com.obrilor.video.IPageList;
import com.obrilor.video.domain.DRdata;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.domain.FeaturedTagItem;
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.MainIndex;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.Upgrade;
import com.obrilor.video.report.UploadUtils;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SearchKeytHolder;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;

/**
 * 统一的网络访问接口
 */
public class NetWorkTask extends AsyncTask<Object, Integer, Object> {

	private static final String TAG = "NetWorkTask";
	private Context mContext;
	private IBindData mBindData;
	private int mTag;
	
	/**
	 * Self-reference that cancelTask checks and cancels.
	 */
	private NetWorkTask nWorkTask = this;

	public NetWorkTask() {
	}

	/**
	 * 取消当前的任务
	 */
	public void cancelTask() {
		LogUtil.i(TAG, "当前连接的线程要取消cancelTask()，tag = ");
		// cancel(true) may interrupt the running request thread. Once cancelled, AsyncTask calls
		// onCancelled instead of onPostExecute, so bindData is not reached.
		if (nWorkTask != null && !nWorkTask.isCancelled()) {
			nWorkTask.cancel(true);
		} 
	}
	@Override
	protected Object doInBackground(Object... params) {
		Object message = null;

		// One object can pass both checks, setting mContext and mBindData to the same caller.
		if (params[0] instanceof IBindData) {

			mBindData = (IBindData) params[0];
		}

		if (params[0] instanceof Context) {

			mContext = (Context) params[0];
		}

		// A null result sent to onPostExecute is neither a Boolean nor paired with an IBindData
		// context, so it only logs.
		if (mContext == null) {
			return null;
		}

		DataMode mainModel = new DataMode(mContext);

		// The unboxing cast throws if params[1] is not an Integer. The tag is kept in a field so
		// onCancelled and onPostExecute can report it.
		mTag = (Integer) params[1];

		switch (mTag) {

		// Layout for this tag: params[2] is the Handler and params[3] the list the gallery items
		// are loaded into.
		case Utils.REM_GET_ACTIVITY_GALLERYFLOW_BY_SERVER:
			Handler activityHandler = (Handler) params[2];
			ArrayList<IPageList> networkList = (ArrayList<IPageList>) params[3];

			message = mainModel.getGalleryFlow(ConstantUtils.GET_GALLERY_FLOW_URL,
					networkList, activityHandler);
			break;

		case Utils.REM_GET_ACTIVITY_RECOMMEND_LIST_BY_SERVER:
			ArrayList<Media> chineseList = (ArrayList<Media>) params[3];
			ArrayList<Media> englishList = (ArrayList<Media>) params[4];
			ArrayList<Media> songList = (ArrayList<Media>) params[5];
			ArrayList<Media> musicList = (ArrayList<Media>) params[6];
			ArrayList<Media> entertainmentList = (ArrayList<Media>) params[7];
			ArrayList<FeaturedTagItem> muidList1 = (ArrayList<FeaturedTagItem>) params[8];

			// The five Media lists are packed by index (0 Chinese … 4 entertainment); the
			// FeaturedTagItem list is passed separately and the Handler comes from params[2].
			ArrayList<Object> paramsList1 = new ArrayList<Object>();
			paramsList1.add(0, chineseList);
			paramsList1.add(1, englishList);
			paramsList1.add(2, songList);
			paramsList1.add(3, musicList);
			paramsList1.add(4, entertainmentList);

			message = mainModel.getFeatureContentData(
					ConstantUtils.GET_FEATURED_CONTENT_URL, paramsList1, muidList1,
					(Handler) params[2]);
			break;

		case Utils.MOVIE_GET_CONTENT_DATA:
			// 获取内容数据
			Handler contentHandler = (Handler) params[2];
			ArrayList<IPageList> muidList2 = (ArrayList<IPageList>) params[3];
			HasNum hasNum2 = (HasNum) params[4];
			String filter2 = (String) params[5];

			message = mainModel.getContentData(filter2, muidList2, hasNum2,
					contentHandler);
			break;

		case Utils.GET_MAIN_INDEX_ITEM_DATA:
			// 主index数据
			Handler mindHandler = (Handler) params[2];
			MainIndex mainIndex = (MainIndex) params[3];
			String indexUrl = (String) params[4];

			message = mainModel.getMediaIndexData(indexUrl, mainIndex,
					mindHandler);
			break;

		case Utils.GET_MEDIA_BY_SERVER:
		case Utils.GET_MEDIA_HISTORY_BY_SERVER:

			// 获取媒体剧集数据
			Handler mediaHandler = (Handler) params[2];
			Media media = (Media) params[3];
			String mediaUrl = (String) params[4];

			message = mainModel.getMediaData(mediaUrl, media, mediaHandler);
			break;

		case Utils.GET_SEARCH_CONTENT_DATA:

			// 获取搜索内容数据
			String searchUrl = (String) params[2];
			ArrayList<IPageList> searchmuidList = (ArrayList<IPageList>) params[3];
			HasNum muidHasNum = (HasNum) params[4];

			// No Handler is passed here; params[2] carries the URL instead.
			message = mainModel.getSearchContentData(searchUrl, searchmuidList,
					muidHasNum, null);
			break;

		case Utils.GET_PLAY_LIST_DATA:

			// 获取播放列表数据
			Handler playListHandler = (Handler) params[2];
			MediaItem recordData2 = (MediaItem) params[3];
			// The play-list request is always made with a null filter.
			String filter = null;

			message = mainModel.getPlayListData(filter, recordData2, playListHandler);
			break;
		case Utils.GET_SEARCH_KEY_DATA:

			// 热播关键字
			Handler hotKey = (Handler) params[2];
			SearchKeytHolder keytHolder = (SearchKeytHolder) params[3];

			message = mainModel.getSearchKeyData(ConstantUtils.GET_SEARCH_KEY_URL, keytHolder,
					hotKey);
			break;

		// Report tags read their payload from params[3]; params[2] is not read.
		case Utils.REPORTED_MESSAGE_TAG:

			String log = (String) params[3];

			message = mainModel.reportedMessage(log, null);
			break;

		case Utils.REPORTED_PLAY_TIME_TAG:

			// This tag and the four buffer-report tags below all go through
			// reportedExitPlayerMessage, differing only in the tag echoed back to bindData.
			String playData = (String) params[3];

			message = mainModel.reportedExitPlayerMessage(playData, null);
			break;

		case Utils.FRIST_BUFFERRE_PORTED_MESSAGE_TAG:

			String demandPlay = (String) params[3];

			message = mainModel.reportedExitPlayerMessage(demandPlay, null);
			break;

		case Utils.DRAG_BUFFERRE_PORTED_MESSAGE_TAG:

			String voicePlay = (String) params[3];

			message = mainModel.reportedExitPlayerMessage(voicePlay, null);
			break;

		case Utils.STUCK_BUFFERRE_PORTED_MESSAGE_TAG:

			String searchPlay = (String) params[3];

			message = mainModel.reportedExitPlayerMessage(searchPlay, null);
			break;

		case Utils.ERROR_BUFFERRE_PORTED_MESSAGE_TAG:

			String searchPagePlay = (String) params[3];

			message = mainModel.reportedExitPlayerMessage(searchPagePlay, null);
			break;

		case Utils.APP_START_REPORTED_MESSAGE_TAG:

			// 软件启动数据的上报，失败时保存到本地
			String bootstrapData = (String) params[3];
			message = mainModel.reportedMessage(bootstrapData, null);
			// The unboxing cast expects reportedMessage to return a Boolean. When it is false, the
			// payload is stored under "bootstrap" through UploadUtils.
			if (!(boolean) message) {
				UploadUtils.saveReportData(mContext, bootstrapData,
						"bootstrap");
			}
			break;

		case Utils.START_APP_TAG_LOGINCONFIGURATION:

			// 升级
			String updateUrl = (String) params[2];
			Upgrade updateData = (Upgrade) params[3];
			// The upgrade, download, history and DR requests take the URL from params[2] and the
			// holder from params[3], with no Handler.
			message = mainModel.getUpgradeData(
					updateUrl, updateData, null);
			break;

		case Utils.GET_DOWNLOAD_DATA:

			// 下载数据上报
			String downloadUrl = (String) params[2];
			DownloadInfo downloadMsg = (DownloadInfo) params[3];
			message = mainModel.getDownloadData(
					downloadUrl, downloadMsg, null);
			break;

		case Utils.Get_LOG_CONTROL_DATA:

			// 获取遥控器是否锁定的信息
			Handler controlsHanlder = (Handler) params[2];
			String controlUrl = (String) params[3];

			message = mainModel.getControlData(controlsHanlder, controlUrl);
			break;

		case Utils.GET_PLAY_HISTORY_LIST_DATA:
			// 历史播放记录
			String filter3 = (String) params[2];
			MediaItem recordData3 = (MediaItem) params[3];

			message = mainModel.getHistoryPlayListData(filter3, recordData3,
					null);
			break;

		case Utils.GET_DR_DATA_ERROR_DATA:

			String drdataUrl = (String) params[2];
			DRdata mDrdata = (DRdata) params[3];

			message = mainModel.getDRdataData(drdataUrl, mDrdata, null);

			break;

		case Utils.FEEDBACK_UPLOAD_INFOMATION:

			// 意见反馈
			String url = (String) params[2];
			String client = (String) params[3];
			String type = (String) params[4];
			String askDescription = (String) params[5];
			String email = (String) params[6];
			String qq = (String) params[7];
			String phone = (String) params[8];
			String version = (String) params[9];

			// The argument order differs from params: version goes third, right after client.
			message = mainModel.reportedFeedback(url, client,
					version, type, askDescription, email, qq, phone);

			break;

		// An unknown tag makes no request and returns null.
		default:
			break;
		}
		return message;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Logs the tag so the cancelled request can be identified.
		LogUtil.i(TAG, "当前连接的线程已取消，tag = " + mTag);
	}
	@Override
	protected void onPostExecute(Object result) {
		// Results are delivered when the caller in params[0] implements IBindData, or when the
		// result is a Boolean and mBindData is set. Anything else is only logged.
		if (mContext instanceof IBindData) {

			if (mBindData != null) {

				mBindData.bindData(mTag, result);
			}
		} else if (result instanceof Boolean) {

			if (mBindData != null) {

				mBindData.bindData(mTag, result);
			}
		} else {
			LogUtil.e(TAG, "NetWorkTask --> onPostExecute --> Nothing");
		}
	}

	/**
	 * Nothing in this task calls publishProgress, so this override only forwards to the
	 * superclass.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
