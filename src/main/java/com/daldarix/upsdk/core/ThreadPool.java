/*
 * Runs background tasks on a shared cached pool whose threads are daemons named ups-offer-worker,
 * so idle workers do not block JVM exit.
 */
package com.daldarix.upsdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ups-offer-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable task) {
		// Null tasks are dropped here, since the executor would throw NullPointerException for
		// them; otherwise threads are created as needed with no upper bound.
		if (task != null) {
			sExecutor.execute(task);
		}
	}
}
