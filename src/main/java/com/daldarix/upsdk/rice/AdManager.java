/*
 * Keeps one process-wide AdManager, created from the first Context passed, and forwards appId and
 * appSecret from init to ConfigState.
 */
package com.daldarix.upsdk.rice;

import android.content.Context;

import com.daldarix.upsdk.core.BaseManager;
import com.daldarix.upsdk.core.ConfigState;

public class AdManager extends BaseManager {

	private static AdManager mInstance;

	private AdManager(Context context) {
		super(context);
	}

	/**
	 * Later calls return the first instance, and their context is ignored.
	 */
	public static synchronized AdManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdManager(context);
		}
		return mInstance;
	}

	public void init(String appId, String appSecret, boolean isTestModel, boolean isEnableLog) {
		ConfigState.getInstance(context).init(appId, appSecret);
	}
}
