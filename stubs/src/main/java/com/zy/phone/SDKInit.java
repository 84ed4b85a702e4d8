// Stand-in for the zy.phone (中亿) offer-wall SDK: keeps the app and user id; the wall screen is a
// toast naming the wall.
package com.zy.phone;

import android.content.Context;
import android.widget.Toast;

public class SDKInit {

	private static String sAppId;
	private static String sUserId;

	public static void initAd(Context context, String appId, String userId) {
		sAppId = appId;
		sUserId = userId;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static String getUserId() {
		return sUserId;
	}

	public static void initAdList(Context context) {
		Toast.makeText(context, "中亿积分墙", Toast.LENGTH_SHORT).show();
	}
}
