/*
 * Process-wide singleton holding the app id and secret, the user id and a server-callback flag,
 * with every read and write synchronized on the instance. init marks the state ready, while
 * isEnabled separately checks that both credentials are non-empty.
 */
package com.daldarix.upsdk.core;

import android.content.Context;

public class ConfigState {

	private static ConfigState mInstance;

	private String mAppId;
	private String mAppSecret;
	private boolean mReady;
	private String mUserId;
	private boolean mUsingServerCallBack;

	private ConfigState() {}

	/**
	 * The context is not used; the first call creates the single instance.
	 */
	public static synchronized ConfigState getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ConfigState();
		}
		return mInstance;
	}

	public synchronized void init(String appId, String appSecret) {
		// Values are trimmed, so an id of only spaces becomes empty and isEnabled then returns
		// false; ready is set even when both values are null.
		mAppId = appId == null ? null : appId.trim();
		mAppSecret = appSecret == null ? null : appSecret.trim();
		mReady = true;
	}

	public synchronized void setUserId(String userId) {
		mUserId = userId;
	}

	public synchronized void setUsingServerCallBack(boolean using) {
		mUsingServerCallBack = using;
	}

	public synchronized boolean isEnabled() {
		return !StringUtils.isEmpty(mAppId) && !StringUtils.isEmpty(mAppSecret);
	}

	public synchronized boolean isReady() {
		return mReady;
	}

	public synchronized String getAppId() {
		return mAppId;
	}

	public synchronized String getAppSecret() {
		return mAppSecret;
	}

	public synchronized String getUserId() {
		return mUserId;
	}

	public synchronized boolean isUsingServerCallBack() {
		return mUsingServerCallBack;
	}
}
