// Stand-in for the Dianru (点入) SDK: the named values of an offer handed to DRSdk.onAdJumped.
package com.sellevo.dr.util;

import java.util.HashMap;

public class DRParams {

	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}
}
