/*
 * A process-wide registry of AdDownloadLimitListener objects, built on ListenerRegistry, in which
 * a listener is found again by its hashCode alone. A matching listener is removed before its
 * onDownloadLimited runs. Anything the callback throws is logged, so the remaining listeners are
 * still checked.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.ListenerRegistry;
import com.daldarix.upsdk.core.Logger;

import java.util.List;

class DownloadLimitListeners extends ListenerRegistry {

	private static DownloadLimitListeners instance = null;

	private DownloadLimitListeners() {}

	static synchronized DownloadLimitListeners getInstance() {
		if (instance == null) {
			instance = new DownloadLimitListeners();
		}
		return instance;
	}

	boolean add(AdDownloadLimitListener listener) {
		return addListener(listener);
	}

	/**
	 * Each listener whose hashCode matches is told once and then dropped.
	 */
	void notifyDownloadLimited(int hashCode) {
		List listeners = getListenerList();
		for (int i = 0; i < listeners.size(); i++) {
			AdDownloadLimitListener listener = (AdDownloadLimitListener) listeners.get(i);
			if (listener.hashCode() == hashCode) {
				removeListener(listener);
				try {
					listener.onDownloadLimited();
				} catch (Throwable e) {
					Logger.logThrowable(e);
				}
			}
		}
	}
}
