/*
 * A singleton built from the first Context it is given. Its setters store the custom user id and
 * the server callback flag in ConfigState, reached through that same context.
 */
package com.daldarix.upsdk.rice.os;

import android.content.Context;

import com.daldarix.upsdk.core.BaseManager;
import com.daldarix.upsdk.core.ConfigState;

public class OffersManager extends BaseManager {

	private static OffersManager mInstance;

	private OffersManager(Context context) {
		super(context);
	}

	/**
	 * synchronized so two threads cannot both create an instance.
	 */
	public static synchronized OffersManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OffersManager(context);
		}
		return mInstance;
	}

	public void setCustomUserId(String userId) {
		ConfigState.getInstance(context).setUserId(userId);
	}

	public void setUsingServerCallBack(boolean isUsingServerCallBack) {
		ConfigState.getInstance(context).setUsingServerCallBack(isUsingServerCallBack);
	}
}
