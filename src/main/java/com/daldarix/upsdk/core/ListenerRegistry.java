/*
 * Synchronized registry that stores listeners without nulls or duplicates (compared by equals) and
 * hands subclasses a snapshot copy, so they can iterate while others add or remove.
 */
package com.daldarix.upsdk.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerRegistry {

	private final List<Object> mListeners = new ArrayList<Object>();

	public synchronized boolean addListener(Object listener) {
		if (listener == null || mListeners.contains(listener)) {
			return false;
		}
		return mListeners.add(listener);
	}

	public synchronized boolean removeListener(Object listener) {
		return mListeners.remove(listener);
	}

	protected synchronized List getListenerList() {
		return new ArrayList<Object>(mListeners);
	}
}
