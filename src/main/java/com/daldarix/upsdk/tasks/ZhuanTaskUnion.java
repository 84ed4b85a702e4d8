/*
 * Singleton that loads tasks one source at a time and reports back through an Android Handler
 * instead of a return value. Each loadTask method fetches normal or extension tasks according to
 * LOAD_NORMAL_TASK or LOAD_EXTEND_TASK and converts them through ZhuanTaskUtils. It then sends
 * either an empty LOAD_TASK_FAILED message or that source's own finished code with the list in
 * msg.obj. loadOwnMedia reads a JSON task list over HTTP and sends LOAD_OWNMEDIA_FINSHED whether
 * or not the load worked. The fetching runs on the calling thread, and the methods are
 * synchronized on the instance, so calls run one at a time.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldarix.upsdk.net.request.UpsHttpRequestUtils;
import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.utils.common.TextStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入积分墙任务统一管理类
 */
public class ZhuanTaskUnion {

	/**
	 * Overwritten by each getInstance call; all loads use the latest Context.
	 */
	private static Context mContext; 
	private static ZhuanTaskUnion mInstance;
	
	/**
	 * Expected values for the taskType argument of the loadTask methods.
	 */
	public static final int LOAD_NORMAL_TASK = 101;
	public static final int LOAD_EXTEND_TASK = 102;
	/**
	 * One failure code shared by all four sources, so the message alone does not say which source
	 * returned nothing.
	 */
	public static final int LOAD_TASK_FAILED = 4000;
	public static final int LOAD_YOUMI_TASK_FINSHED = 4001;
	public static final int LOAD_DIANJOY_TASK_FINSHED = 4002;
	public static final int LOAD_DOW_TASK_FINSHED = 4003;
	public static final int LOAD_DIANRU_TASK_FINSHED = 4004;
	
	public static final int LOAD_OWNMEDIA_FINSHED = 5000;
	
	private ZhuanTaskUnion () {
	}

	// 统一初始化
	public static synchronized ZhuanTaskUnion getInstance(Context context) {
		// A new Context replaces the stored one even when the instance already exists.
		mContext = context;
		if (mInstance == null) {
			mInstance = new ZhuanTaskUnion ();
		}
		return mInstance;
	}
	
	/**
	 * 加载自有媒体任务
	 * @param handler
	 */
	public synchronized void loadOwnMedia(Handler handler) {
		String getUrl = "http://api.taskhost.example/ad/tasklist";
		String result = UpsHttpRequestUtils.getURLResponse(getUrl);
		ArrayList<ZhuanOwnmedia> mlist = new ArrayList<ZhuanOwnmedia>();
		// An empty response gives a null payload rather than an empty list.
		if(TextStringUtils.isEmpty(result)) {
			mlist = null;
		} else {
			try {
				JSONObject resultObject = new JSONObject(result);
				// optInt returns 0 when "code" is missing, so a response with no code is handled
				// as a success.
				int code = resultObject.optInt("code");
				if (code == 0) {
					// getJSONArray throws JSONException when "data" is missing or not an array;
					// the catch below then nulls the list.
					JSONArray jsonArray = resultObject.getJSONArray("data");
					int maxLen = jsonArray.length();
					for (int i = 0; i < maxLen; i++) {
						JSONObject mediaObject = jsonArray.optJSONObject(i);
						ZhuanOwnmedia zhuanOwnmedia = new ZhuanOwnmedia();
						zhuanOwnmedia.setAppName(mediaObject.optString("title"));
						zhuanOwnmedia.setDescription(mediaObject.optString("desc"));
						zhuanOwnmedia.setIconUrl(mediaObject.optString("icon"));
						// optDouble returns NaN when "price" is missing or not a number.
						zhuanOwnmedia.setPrice(mediaObject.optDouble("price"));
						zhuanOwnmedia.setHtmlUrl(mediaObject.optString("url"));
						mlist.add(zhuanOwnmedia);
					}
				} else {
					mlist = null;
				}
			} catch (JSONException e) {
				mlist = null;
			}
		}
		// Always sent. obj is null after an empty response, a non-zero code or a JSON error. A
		// response of {"code":0,"data":[]} gives an empty list, not null.
		Message msg = new Message();
		msg.what = LOAD_OWNMEDIA_FINSHED;
		msg.obj = mlist;
		handler.sendMessage(msg);
	}

	/**
	 * 加载有米分类任务
	 * @param taskType
	 * @param handler
	 */
	public synchronized void loadTaskYoumi(int taskType, Handler handler) {
		// If taskType matches neither constant, this empty list remains and the method reports
		// LOAD_TASK_FAILED.
		ArrayList<ZhuanPlatform> mTaskList = new ArrayList<ZhuanPlatform>();
		if (taskType == LOAD_NORMAL_TASK) {
			AppSummaryObjectList mYoumiList = YoumiOfferWall.getInstance(mContext).loadYoumiNormal();
			mTaskList = ZhuanTaskUtils.sequenceYoumi(false, mYoumiList);
		} else if (taskType == LOAD_EXTEND_TASK) {
			AppSummaryObjectList mYoumiList = YoumiOfferWall.getInstance(mContext).loadYoumiExtend();
			mTaskList = ZhuanTaskUtils.sequenceYoumi(true, mYoumiList);
		}
		// The null check also covers the case where the helper returns null.
		if (mTaskList == null || mTaskList.isEmpty()) {
			handler.sendEmptyMessage(LOAD_TASK_FAILED);
		} else {
			Message msg = new Message();
			msg.what = LOAD_YOUMI_TASK_FINSHED;
			msg.obj = mTaskList;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 加载点乐分类任务
	 * @param taskType
	 * @param handler
	 */
	public synchronized void loadTaskDianjoy(int taskType, Handler handler) {
		ArrayList<ZhuanPlatform> mTaskList = new ArrayList<ZhuanPlatform>();
		if (taskType == LOAD_NORMAL_TASK) {
			List<HashMap<String, Object>> mDianjoyList = DianjoyOfferWall.getInstance(mContext).loadDianjoyNormal();
			mTaskList = ZhuanTaskUtils.sequenceDianjoy(false, mDianjoyList);
		} else if (taskType == LOAD_EXTEND_TASK) {
			List<HashMap<String, Object>> mDianjoyList = DianjoyOfferWall.getInstance(mContext).loadDianjoyExtend();
			mTaskList = ZhuanTaskUtils.sequenceDianjoy(true, mDianjoyList);
		}
		if (mTaskList == null || mTaskList.isEmpty()) {
			handler.sendEmptyMessage(LOAD_TASK_FAILED);
		} else {
			Message msg = new Message();
			msg.what = LOAD_DIANJOY_TASK_FINSHED;
			msg.obj = mTaskList;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 加载道盟分类任务
	 * @param taskType
	 * @param handler
	 */
	public synchronized void loadTaskDow(int taskType, Handler handler) {
		// If taskType matches neither constant, this empty list goes to sequenceDow unchanged.
		List<Map<String, Object>> mDowList = new ArrayList<Map<String, Object>>();
		if (taskType == LOAD_NORMAL_TASK) {
			mDowList = DowOfferWall.getInstance(mContext).loadDowNormal();
		} else if (taskType == LOAD_EXTEND_TASK) {
			mDowList = DowOfferWall.getInstance(mContext).loadDowExtend();
		}
		// Both the normal and the extension path share this single conversion call.
		ArrayList<ZhuanPlatform> mTaskList = ZhuanTaskUtils.sequenceDow(mContext, mDowList);
		if (mTaskList == null || mTaskList.isEmpty()) {
			handler.sendEmptyMessage(LOAD_TASK_FAILED);
		} else {
			Message msg = new Message();
			msg.what = LOAD_DOW_TASK_FINSHED;
			msg.obj = mTaskList;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 加载点入分类任务
	 * @param taskType
	 * @param handler
	 */
	public synchronized void loadTaskDianru(int taskType, Handler handler) {
		// If taskType matches neither constant, this empty list goes to sequenceDianru.
		ArrayList<DianruObject> mDianruList = new ArrayList<DianruObject>();
		if (taskType == LOAD_NORMAL_TASK) {
			mDianruList = DianruOfferWall.getInstance(mContext).loadDianruNormal();
		} else if (taskType == LOAD_EXTEND_TASK) {
			mDianruList = DianruOfferWall.getInstance(mContext).loadDianruExtend();
		}
		ArrayList<ZhuanPlatform> mTaskList = ZhuanTaskUtils.sequenceDianru(mDianruList);
		// An empty result is reported as a failure, so the handler never receives an empty list
		// for this source.
		if (mTaskList == null || mTaskList.isEmpty()) {
			handler.sendEmptyMessage(LOAD_TASK_FAILED);
		} else {
			Message msg = new Message();
			msg.what = LOAD_DIANRU_TASK_FINSHED;
			msg.obj = mTaskList;
			handler.sendMessage(msg);
		}
	}
}
