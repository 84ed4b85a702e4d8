/*
 * Fans download and install events out to the DiyAppNotify listeners held by the one shared
 * registry instance. Each notify method fetches the listener list, skips null entries, and either
 * calls the listener at once when TaskExecutor reports the main thread or hands TaskExecutor a
 * small task that carries the listener and the event values. The progress path first unpacks five
 * values from a JSON payload and then runs the same loop. Every notify method swallows all
 * throwables, so a failed notification never reaches its caller.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;
import com.daldarix.upsdk.core.ListenerRegistry;
import com.daldarix.upsdk.core.TaskExecutor;

import java.util.List;

import org.json.JSONObject;

class DiyAppNotifyDispatcher extends ListenerRegistry {
	
	private static DiyAppNotifyDispatcher instance = null;
	
    private DiyAppNotifyDispatcher() {}
    
    /**
     * Lazily creates the single instance on first call; the private constructor leaves this as the
     * only way to obtain one.
     */
    static DiyAppNotifyDispatcher getInstance() {
		if (instance == null) {
			instance = new DiyAppNotifyDispatcher();
		}
		return instance;
	}
    
    /**
     * Holds this instance's lock only while fetching the list; the notify methods then iterate it
     * by index after the lock is released.
     */
    synchronized List getListeners() {
		return getListenerList();
	}

	/**
	 * The same adId goes to every listener. The whole loop shares one try, so an exception
	 * from an inline callback skips the listeners after it.
	 */
	void notifyDownloadSuccess(int adId) {
		try {
			List listeners = DiyAppNotifyDispatcher.getInstance().getListeners();
			if (listeners != null && !listeners.isEmpty()) {
				for (int i = 0; i < listeners.size(); i++) {
					DiyAppNotify listener = (DiyAppNotify)listeners.get(i);
					if(listener != null) {
						// On the main thread the callback runs inline; from any other thread it is
						// wrapped in a task with the listener and adId and handed to TaskExecutor.
						if(TaskExecutor.isMainThread()){
							listener.onDownloadSuccess(adId);
						}else {
							TaskExecutor.getInstance().execute(
									new DownloadSuccessTask(this, listener, adId));
						}
					}
				}
			}
		} catch (Throwable e) {}
	}

	void notifyDownloadStart(int adId) {
		try {
			List listeners = DiyAppNotifyDispatcher.getInstance().getListeners();
			if (listeners != null && !listeners.isEmpty()) {
				for (int i = 0; i < listeners.size(); i++) {
					DiyAppNotify listener = (DiyAppNotify)listeners.get(i);
					if(listener != null) {
						if(TaskExecutor.isMainThread()){
							listener.onDownloadStart(adId);
						}else {
							TaskExecutor.getInstance().execute(
									new DownloadStartTask(this, listener, adId));
						}
					}
				}
			}
		} catch (Throwable e) {}
	}

	void notifyDownloadFailed(int adId) {
		try {
			List listeners = DiyAppNotifyDispatcher.getInstance().getListeners();
			if (listeners != null && !listeners.isEmpty()) {
				for (int i = 0; i < listeners.size(); i++) {
					DiyAppNotify listener = (DiyAppNotify)listeners.get(i);
					if(listener != null) {
						if(TaskExecutor.isMainThread()){
							listener.onDownloadFailed(adId);
						}else {
							TaskExecutor.getInstance().execute(
									new DownloadFailedTask(this, listener, adId));
						}
					}
				}
			}
		} catch (Throwable e) {}
	}

	void notifyInstallSuccess(int adId) {
		try {
			List listeners = DiyAppNotifyDispatcher.getInstance().getListeners();
			if (listeners != null && !listeners.isEmpty()) {
				for (int i = 0; i < listeners.size(); i++) {
					DiyAppNotify listener = (DiyAppNotify)listeners.get(i);
					if(listener != null) {
						if(TaskExecutor.isMainThread()){
							listener.onInstallSuccess(adId);
						}else {
							TaskExecutor.getInstance().execute(
									new InstallSuccessTask(this, listener, adId));
						}
					}
				}
			}
		} catch (Throwable e) {}
	}
	
	/**
	 * extract data from json string
	 */
	void notifyDownloadProgress(Object obj) {
		// A null payload is dropped before parsing; any other object is read as JSON through its
		// toString.
		if(obj == null){return;}
		try {
			JSONObject json = new JSONObject(obj.toString());
			// Keys a to e carry adId, current, total, percent and left; a missing key becomes -1,
			// so listeners can receive -1 in any of the five values.
			int adId = JsonUtils.getInt(json, "a", -1);
			long current = JsonUtils.getLong(json, "b", -1);
			long total = JsonUtils.getLong(json, "c", -1);
			int percent = JsonUtils.getInt(json, "d", -1);
			long left = JsonUtils.getLong(json, "e", -1);
			// Listeners are fetched only after the payload parses; malformed JSON throws into the
			// catch and no listener is told.
			List listeners = DiyAppNotifyDispatcher.getInstance().getListeners();
			if (listeners != null && !listeners.isEmpty()) {
				for (int i = 0; i < listeners.size(); i++) {
					DiyAppNotify listener = (DiyAppNotify)listeners.get(i);
					if(listener != null) {
						if(TaskExecutor.isMainThread()){
							listener.onDownloadProgressUpdate(
									adId, current, total, percent, left);
						}else {
							TaskExecutor.getInstance().execute(
									new DownloadProgressTask(this, listener, 
											adId, current, total, percent, left));
						}
					}
				}
			}
		} catch (Throwable e) {}
	}
}
