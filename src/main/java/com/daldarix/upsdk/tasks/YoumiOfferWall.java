/*
 * A blocking wrapper around DiyOfferWallManager that requests page 1 with 100 offers per page,
 * either all offers or the extra tasks. Any throwable is logged and replaced by an empty list, so
 * callers never get null or an exception.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.utils.UpsLogger;

/**
 * 
 * 有米广告墙
 */
public class YoumiOfferWall {

	private static final int PAGE_INDEX = 1;
	private static final int AD_NUM_PER_PAGE = 100;

	private static YoumiOfferWall mInstance;
	/**
	 * Overwritten by every getInstance call, so loads use the context from the most recent call.
	 */
	private static Context mContext;

	private YoumiOfferWall() {

	}

	public static YoumiOfferWall getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new YoumiOfferWall();
		}
		return mInstance;
	}

	/**
	 * 准入任务，阻塞调用，不能在主线程执行
	 */
	public AppSummaryObjectList loadYoumiNormal() {
		return loadYoumi(DiyOfferWallManager.REQUEST_ALL);
	}

	/**
	 * 拓展任务，阻塞调用，不能在主线程执行
	 */
	public AppSummaryObjectList loadYoumiExtend() {
		return loadYoumi(DiyOfferWallManager.REQUEST_EXTRA_TASK);
	}

	private AppSummaryObjectList loadYoumi(int requestType) {
		AppSummaryObjectList youmiList = null;
		try {
			// getOfferWallAdList rethrows NetworkException and ErrorCodeException undeclared.
			youmiList = DiyOfferWallManager.getInstance(mContext).getOfferWallAdList(requestType,
					PAGE_INDEX, AD_NUM_PER_PAGE);
		} catch (Throwable e) {
			// Only logged, so to callers the failure looks the same as an empty page.
			UpsLogger.e("test_youmi", e.toString());
		}
		if (youmiList == null) {
			youmiList = new AppSummaryObjectList();
		}
		return youmiList;
	}
}
