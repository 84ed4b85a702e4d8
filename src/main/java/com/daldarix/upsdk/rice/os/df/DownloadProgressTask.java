package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Logger;

class DownloadProgressTask implements Runnable {

	final DiyAppNotifyDispatcher dispatcher;
	final DiyAppNotify listener;
	final int id;
	final long current;
	final long total;
	final int percent;
	final long left;

	DownloadProgressTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id,
			long current, long total, int percent, long left) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.id = id;
		this.current = current;
		this.total = total;
		this.percent = percent;
		this.left = left;
	}

	/**
	 * Runs on the main looper; a listener removed since the post is skipped.
	 */
	@Override
	public void run() {
		try {
			if (dispatcher.getListeners().contains(listener)) {
				listener.onDownloadProgressUpdate(id, current, total, percent, left);
			}
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
	}

}
