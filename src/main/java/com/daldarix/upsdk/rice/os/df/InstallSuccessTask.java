package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Logger;

class InstallSuccessTask implements Runnable {

	final DiyAppNotifyDispatcher dispatcher;
	final DiyAppNotify listener;
	final int id;

	InstallSuccessTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.id = id;
	}

	/**
	 * Runs on the main looper; a listener removed since the post is skipped.
	 */
	@Override
	public void run() {
		try {
			if (dispatcher.getListeners().contains(listener)) {
				listener.onInstallSuccess(id);
			}
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
	}

}
