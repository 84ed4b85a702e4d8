package com.daldarix.upsdk.tasks;

import android.content.Context;
import android.os.Looper;

import com.sellevo.dr.http.DRCallback;
import com.sellevo.dr.sdk.DRSdk;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 点入广告墙
 */
public class DianruOfferWall {
	private static DianruOfferWall mInstance;
	private static Context mContext;
	private CountDownLatch mDianruDownLatch;

	private ArrayList<DianruObject> mDianruListNormal;
	private ArrayList<DianruObject> mDianruListExtend;

	private DianruOfferWall() {

	}

	/**
	 * Every call replaces the shared context, even for an existing instance.
	 */
	public static DianruOfferWall getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new DianruOfferWall();
		}
		return mInstance;
	}

	/**
	 * Blocks until the callback counts down the shared latch, so this must not run on the main
	 * thread. It shares the latch with loadDianruExtend, so both are synchronized.
	 */
	public synchronized ArrayList<DianruObject> loadDianruNormal() {

		if (mDianruListNormal == null) {
			mDianruListNormal = new ArrayList<DianruObject>();
		}
		mDianruDownLatch = new CountDownLatch(1);
		new Thread(new DianruNormalRunnable()).start();
		try {
			mDianruDownLatch.await();
		} catch (InterruptedException e) {

		}
		return mDianruListNormal;

	}

	public synchronized ArrayList<DianruObject> loadDianruExtend() {
		if (mDianruListExtend == null) {
			mDianruListExtend = new ArrayList<DianruObject>();
		}
		mDianruDownLatch = new CountDownLatch(1);
		new Thread(new DianruExtendRunnable()).start();
		try {
			mDianruDownLatch.await();
		} catch (InterruptedException e) {

		}
		return mDianruListExtend;
	}

	private class DianruExtendRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			// Both runnables send the same request, 1. Extend reads "deep"."ads", while normal
			// reads "table"."score".
			DRSdk.getData(1, mContext, new DRCallback() {
				// 当广告信息返回时触发调用这个方法
				@Override
				public void callback(String data) {
					try {
						// The list is cleared before parsing, so a JSONException or NumberFormatException
						// leaves it empty or holding only the entries parsed before it.
						mDianruListExtend.clear();
						JSONArray extendJsonArray = new JSONObject(data)
								.getJSONObject("deep").getJSONArray("ads");
						int arrayLen = extendJsonArray.length();
						for (int index = 0; index < arrayLen; index++) {
							JSONObject jsonObject = extendJsonArray
									.optJSONObject(index);
							DianruObject dianruObject = new DianruObject();

							dianruObject.setType(1);
							dianruObject.setTitle(jsonObject.optString("title"));
							dianruObject.setCid(jsonObject.optString("cid"));
							dianruObject.setAdid(jsonObject.optString("adid"));
							dianruObject.setAppPkgName(jsonObject
									.optString("process_name"));
							dianruObject.setRuntime(jsonObject.optString("runtime"));
							dianruObject.setActiveNum(jsonObject.optString("active_num"));
							dianruObject.setActiveTime(jsonObject
									.optString("active_time"));
							dianruObject.setCurrentDesc(jsonObject.optString("curr_note"));
							dianruObject.setUrl(jsonObject.optString("url"));
							dianruObject.setDeepTaskUrl(jsonObject.optString("android_url"));
							dianruObject.setIcon(jsonObject.optString("icon"));
							dianruObject.setAppPkgSize(jsonObject.optString("psize"));
							dianruObject.setDescription(jsonObject.optString("intro"));
							dianruObject.setAdShortDesc(jsonObject.optString("text2"));
							// optString gives an empty string for absent keys. "score" is parsed
							// as an integer point value.
							dianruObject.setPoint(Integer.valueOf(jsonObject
									.optString("score")));

							mDianruListExtend.add(dianruObject);
						}

						// The latch is released on success, JSONException and NumberFormatException,
						// so the waiting caller resumes either way.
						mDianruDownLatch.countDown();
					} catch (JSONException | NumberFormatException e) {
						mDianruDownLatch.countDown();
					}
					looper.quit();

				}

			});
			Looper.loop();
		}
	}

	private class DianruNormalRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			DRSdk.getData(1, mContext, new DRCallback() {
				// 当广告信息返回时触发调用这个方法
				@Override
				public void callback(String data) {
					try {
						mDianruListNormal.clear();
						JSONArray normalJsonArray = new JSONObject(data)
								.getJSONObject("table").getJSONArray("score");
						int arrayLen = normalJsonArray.length();
						for (int index = 0; index < arrayLen; index++) {
							JSONObject jsonObject = normalJsonArray
									.optJSONObject(index);
							DianruObject dianruObject = new DianruObject();

							dianruObject.setType(1);
							dianruObject.setTitle(jsonObject.optString("title"));
							dianruObject.setCid(jsonObject.optString("cid"));
							dianruObject.setAdid(jsonObject.optString("adid"));
							dianruObject.setAppPkgName(jsonObject
									.optString("process_name"));
							dianruObject.setRuntime(jsonObject.optString("runtime"));
							dianruObject.setActiveNum(jsonObject.optString("active_num"));
							dianruObject.setActiveTime(jsonObject
									.optString("active_time"));
							dianruObject.setCurrentDesc(jsonObject.optString("curr_note"));
							dianruObject.setUrl(jsonObject.optString("url"));
							dianruObject.setDeepTaskUrl(jsonObject.optString("android_url"));
							dianruObject.setIcon(jsonObject.optString("icon"));
							dianruObject.setAppPkgSize(jsonObject.optString("psize"));
							dianruObject.setDescription(jsonObject.optString("intro"));
							dianruObject.setAdShortDesc(jsonObject.optString("text2"));
							dianruObject.setPoint(Integer.valueOf(jsonObject
									.optString("score")));

							mDianruListNormal.add(dianruObject);
						}

						mDianruDownLatch.countDown();
					} catch (JSONException | NumberFormatException e) {
						mDianruDownLatch.countDown();
					}
					looper.quit();

				}

			});
			Looper.loop();
		}
	}

}
