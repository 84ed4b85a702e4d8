/*
 * Base class of the notify runnables. Each subclass holds one listener and one ad id, and run
 * calls its deliver only while the dispatcher still lists that listener, logging anything the
 * listener throws.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Logger;

/**
 * 在主线程通知一个监听者；投递之后已移除的监听者不再通知
 */
abstract class DiyAppNotifyTask implements Runnable {

	final DiyAppNotifyDispatcher dispatcher;
	final DiyAppNotify listener;
	final int id;

	DiyAppNotifyTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.id = id;
	}

	abstract void deliver();

	@Override
	public void run() {
		try {
			if (dispatcher.getListeners().contains(listener)) {
				deliver();
			}
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
	}

}
