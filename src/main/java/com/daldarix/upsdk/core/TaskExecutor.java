/*
 * Singleton that posts runnables onto the main thread's looper. execute always posts, even when
 * called on the main thread, so the task runs later rather than inline; null tasks are ignored.
 */
package com.daldarix.upsdk.core;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

	private static TaskExecutor mInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private TaskExecutor() {}

	public static synchronized TaskExecutor getInstance() {
		if (mInstance == null) {
			mInstance = new TaskExecutor();
		}
		return mInstance;
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void execute(Runnable task) {
		if (task != null) {
			mHandler.post(task);
		}
	}
}
