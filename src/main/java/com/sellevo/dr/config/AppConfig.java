/*
 * Holds the app and user IDs as process-wide static values and supplies a fixed crash-log upload
 * address.
 */
package com.sellevo.dr.config;

/**
 * 点入SDK配置：应用ID、用户ID及崩溃日志上传地址
 */
public final class AppConfig {
	private static final String CRASH_LOG_URL = "http://crash.sellevo.example/crash/upload";

	/**
	 * Volatile makes an ID set on one thread visible to reads on others; both IDs stay null until
	 * set.
	 */
	private static volatile String mAppId;
	private static volatile String mUserId;

	private AppConfig() {
	}

	public static String getAppId() {
		return mAppId;
	}

	public static void setAppId(String appId) {
		mAppId = appId;
	}

	public static String getUserId() {
		return mUserId;
	}

	public static void setUserId(String userId) {
		mUserId = userId;
	}

	public static String getCrashLogUrl() {
		return CRASH_LOG_URL;
	}
}
