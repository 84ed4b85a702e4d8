/*
 * Turns the callback-style loads of the DOW SDK into blocking calls. Each load makes a fresh
 * listener, starts the request, then waits up to DOW_TIMEOUT_MS on that listener's latch. A reply
 * fills the list, while an error or a thrown exception ends the wait early. The caller always gets
 * a non-null list, which is empty on error or timeout. Both loads use the context from the latest
 * getInstance call.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import cn.dow.android.DOW;
import cn.dow.android.listener.DataListener;

import com.daldarix.upsdk.utils.UpsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 道盟广告墙
 */
public class DowOfferWall {

	/**
	 * A silent SDK releases the waiting thread after this long, with an empty list.
	 */
	private static final long DOW_TIMEOUT_MS = 3000;

	private static DowOfferWall mInstance;
	private static Context mContext;

	private DowOfferWall() {

	}

	public static DowOfferWall getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new DowOfferWall();
		}
		return mInstance;
	}

	/**
	 * 准入任务，阻塞调用，不能在主线程执行
	 */
	public List<Map<String, Object>> loadDowNormal() {
		DowListListener listener = new DowListListener();
		try {
			DOW.getInstance(mContext).getAdList(mContext, listener);
		} catch (Throwable e) {
			// A throw from the SDK call is treated like an error callback, so await returns at
			// once with an empty list.
			listener.onError(e.toString());
		}
		return listener.await();
	}

	/**
	 * 拓展任务，阻塞调用，不能在主线程执行
	 */
	public List<Map<String, Object>> loadDowExtend() {
		DowListListener listener = new DowListListener();
		try {
			DOW.getInstance(mContext).getExtendList(mContext, listener);
		} catch (Throwable e) {
			listener.onError(e.toString());
		}
		return listener.await();
	}

	/**
	 * One listener per load, so a reply that comes after the timeout cannot change a list that
	 * was already returned.
	 */
	private static class DowListListener implements DataListener {
		private final CountDownLatch mDowLatch = new CountDownLatch(1);
		private volatile List<Map<String, Object>> mDowList;

		@Override
		public void onResponse(Object... args) {
			// Only a List in the first argument is used; any other reply still releases the wait
			// but leaves the list empty.
			if (args != null && args.length > 0 && args[0] instanceof List) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Object item : (List<?>) args[0]) {
					// Entries that are not Maps are skipped, so the result can be shorter than the
					// list the SDK sent.
					if (item instanceof Map) {
						list.add((Map<String, Object>) item);
					}
				}
				mDowList = list;
			}
			mDowLatch.countDown();
		}

		@Override
		public void onError(String message) {
			UpsLogger.e("test_dow", message);
			mDowLatch.countDown();
		}

		List<Map<String, Object>> await() {
			try {
				mDowLatch.await(DOW_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			List<Map<String, Object>> list = mDowList;
			return list == null ? new ArrayList<Map<String, Object>>() : list;
		}
	}
}
