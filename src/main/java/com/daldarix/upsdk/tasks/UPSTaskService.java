/*
 * A started-only service: binding returns null. onCreate asks the MyTaskManager singleton to set
 * up the ad config if needed, then to start auto loading.
 */
package com.daldarix.upsdk.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台任务服务：初始化各广告SDK，并定时刷新任务列表
 */
public class UPSTaskService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyTaskManager.getInstance(this).maybeNeedToInitAdsConfig();
		MyTaskManager.getInstance(this).startAutoLoadAds();
	}
}
