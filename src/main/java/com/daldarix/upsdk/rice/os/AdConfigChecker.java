/*
 * Decides whether the SDK may run. ConfigState must be ready and enabled, then INTERNET,
 * ACCESS_NETWORK_STATE and WRITE_EXTERNAL_STORAGE must each be granted, checked in that order. The
 * first failure ends the check with false.
 */
package com.daldarix.upsdk.rice.os;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.daldarix.upsdk.core.ConfigState;
import com.daldarix.upsdk.core.Logger;

public class AdConfigChecker {

	private static final String[] PERMISSIONS = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * logMiss: write the first missing item to the log.
	 */
	public static boolean check(Context context, boolean logMiss) {
		// A null context fails at once and logs nothing, even when logMiss is true.
		if (context == null) {
			return false;
		}
		ConfigState state = ConfigState.getInstance(context);
		if (!state.isReady() || !state.isEnabled()) {
			return miss(logMiss, "AdManager.init 未调用或 appId/appSecret 为空");
		}
		for (String permission : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return miss(logMiss, "缺少权限 " + permission);
			}
		}
		return true;
	}

	private static boolean miss(boolean logMiss, String msg) {
		if (logMiss) {
			Logger.logError(msg);
		}
		return false;
	}
}
