/*
 * Stand-in for the Youmi-style offer-wall core's message bridge (Constants.bridgeClassName()):
 * HandlerBridge hands it the app's handler, and OfferWallImpl sends its download messages
 * (3000-3005) through it.
 */
package com.daldarix.upsdk.core.sdk;

import android.os.Handler;

public class DownloadBridge {

	private static final DownloadBridge sInstance = new DownloadBridge();

	private volatile Handler mHandler;

	public static DownloadBridge i() {
		return sInstance;
	}

	public void a(Handler handler) {
		mHandler = handler;
	}

	/** Sends one message to the stored handler; skipped while none is stored. */
	void send(int what, int arg1, Object obj) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
		}
	}
}
