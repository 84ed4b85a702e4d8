/*
 * Base class that keeps the application context, falling back to the given context when
 * getApplicationContext yields null, and holding null when given null.
 */
package com.daldarix.upsdk.core;

import android.content.Context;

public abstract class BaseManager {

	public final Context context;

	protected BaseManager(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		this.context = app != null ? app : context;
	}
}
