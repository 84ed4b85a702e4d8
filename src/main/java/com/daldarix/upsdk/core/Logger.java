/*
 * Writes error logs under one fixed tag and swallows anything the logging call throws, so logging
 * never breaks the caller.
 */
package com.daldarix.upsdk.core;

import android.util.Log;

public class Logger {

	private static final String TAG = "UpsOfferWall";

	public static void logError(String msg) {
		try {
			// String.valueOf turns a null message into the text null.
			Log.e(TAG, String.valueOf(msg));
		} catch (Throwable e) {}
	}

	public static void logError(String msg, Throwable t) {
		try {
			Log.e(TAG, String.valueOf(msg), t);
		} catch (Throwable e) {}
	}

	public static void logThrowable(Throwable t) {
		// A null throwable logs the text null with no stack trace.
		logError(t == null ? null : t.getMessage(), t);
	}

	public static void logException(Throwable t) {
		logThrowable(t);
	}

	public static void logException(String msg, Throwable t) {
		logError(msg, t);
	}
}
