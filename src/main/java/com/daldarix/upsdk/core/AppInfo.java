/*
 * Reads the installed versionCode of the running app's own package, returning 0 if the package
 * manager cannot find it.
 */
package com.daldarix.upsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
