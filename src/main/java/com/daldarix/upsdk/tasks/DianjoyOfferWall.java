package com.daldarix.upsdk.tasks;

import android.content.Context;
import android.os.Looper;

import com.hongbaorl.DevInit;
import com.hongbaorl.GetAdListListener;
import com.hongbaorl.GetAdTaskListListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 
 * 点乐广告墙
 */
public class DianjoyOfferWall {

	private static DianjoyOfferWall mInstance;
	private static Context mContext;
	private CountDownLatch mDianjoyLatch;

	private List<HashMap<String, Object>> mDianjoyListNormal;
	private List<HashMap<String, Object>> mDianjoyListExtend;

	private DianjoyOfferWall() {

	}

	/**
	 * Every call replaces the shared context, even when the instance already exists. The instance
	 * is created without locking.
	 */
	public static DianjoyOfferWall getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new DianjoyOfferWall();
		}
		return mInstance;
	}

	/**
	 * Blocks the caller until the SDK callback counts down the latch, so this must not run on the
	 * main thread. The latch field is shared with loadDianjoyExtend, so the loads are synchronized and
	 * only one is in flight at a time.
	 */
	public synchronized List<HashMap<String, Object>> loadDianjoyNormal() {
		if (mDianjoyListNormal == null) {
			mDianjoyListNormal = new ArrayList<HashMap<String, Object>>();
		}
		mDianjoyLatch = new CountDownLatch(1);

		new Thread(new DianjoyTaskRunnable()).start();
		try {
			// After a failure or an interrupt, the list is returned with whatever it held before.
			mDianjoyLatch.await();
		} catch (InterruptedException e) {
		}

		return mDianjoyListNormal;
	}

	public synchronized List<HashMap<String, Object>> loadDianjoyExtend() {
		if (mDianjoyListExtend == null) {
			mDianjoyListExtend = new ArrayList<HashMap<String, Object>>();
		}

		mDianjoyLatch = new CountDownLatch(1);
		new Thread(new DianjoyExtendRunnable()).start();
		try {
			mDianjoyLatch.await();
		} catch (InterruptedException e) {

		}

		return mDianjoyListExtend;
	}

	private class DianjoyExtendRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			DevInit.getTaskAdList(mContext, new GetAdTaskListListener() {

				@Override
				public void getAdListSucceeded(List list) {
					mDianjoyListExtend.clear();
					mDianjoyListExtend.addAll(list);
					mDianjoyLatch.countDown();
					looper.quit();
				}

				@Override
				public void getAdListFailed(String s) {
					mDianjoyLatch.countDown();
					looper.quit();
				}
			});
			Looper.loop();
		}

	}

	private class DianjoyTaskRunnable implements Runnable {

		@Override
		public void run() {
			// Looper.prepare gives the worker thread a message loop for the SDK callback. Each
			// callback quits the loop, so the thread ends with the load.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			// Requests page 1 with 20 entries.
			DevInit.getList(mContext, 1, 20, new GetAdListListener() {

				@Override
				public void getAdListSucceeded(List list) {
					mDianjoyListNormal.clear();
					mDianjoyListNormal.addAll(list);
					mDianjoyLatch.countDown();
					looper.quit();
				}

				@Override
				public void getAdListFailed(String message) {
					mDianjoyLatch.countDown();
					looper.quit();
				}
			});
			Looper.loop();
		}

	}

}
