package com.daldarix.upsdk.tasks;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.daldarix.upsdk.utils.FileUtil;

import java.io.File;

public class ScreenshotService extends Service {

	private boolean isSaveImage = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The service lives at most one minute, because the timer's onFinish stops it. Both onFinish
	 * and onDestroy call stopObserve, so it can run twice.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mCountDownTimer.start();
		ScreenshotContentObserver.startObserve(this,
				new ScreenshotContentObserver.ScreenshotCallback() {

					@Override
					public void callback(final String filePath) {
						Log.e("test", "this is ScreenshotContentObserver "
								+ filePath);
						doReport(filePath);
					}
				});

	}

	/**
	 * Waits 1500 ms, then resolves the content URI to a file path and deletes that file. The
	 * result of delete is ignored.
	 */
	private void doReport(String filePath) {
		// 模拟网络上报
		Log.e("uptest", "图片正在上传，请稍后...");
		try {
			Thread.sleep(1500);
		} catch (Exception e) {
		}
		Log.e("uptest", "截图上传成功！");

		String realFilePath = FileUtil.getRealFilePath(this,
				Uri.parse(filePath));
		Log.e("test", "this is delete files .... " + realFilePath);
		File file = new File(realFilePath);
		file.delete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		ScreenshotContentObserver.stopObserve();
		Log.e("test", "this is screenshot service ondestory()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	// 1分钟
	private CountDownTimer mCountDownTimer = new CountDownTimer(1 * 60 * 1000,
			1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			stopSelf();
			ScreenshotContentObserver.stopObserve();
		}
	};
}
