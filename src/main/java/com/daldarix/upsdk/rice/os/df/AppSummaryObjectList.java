/*
 * Holds one page of app summaries behind the object's monitor. fromJson fills it from the page's c
 * array, and get and size read it.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSummaryObjectList implements Serializable {

	private final ArrayList<AppSummaryObject> items = new ArrayList<AppSummaryObject>();

	/**
	 * Replaces the contents with the summaries of the page {"a":page,"b":perPage,"c":[summary...]};
	 * null or malformed text leaves the list empty.
	 */
	synchronized void fromJson(String jsonData) {
		items.clear();
		JSONObject json = JsonUtils.parseObject(jsonData);
		if (json == null) {
			return;
		}
		// Without a c array the page yields no items, even when a and b are present.
		JSONArray array = JsonUtils.getArray(json, "c", null);
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			String tmp = JsonUtils.getStringAt(array, i, null);
			// Entries that do not parse as JSON objects are dropped, so size may be less than the
			// array length.
			if (JsonUtils.parseObject(tmp) != null) {
				AppSummaryObject obj = new AppSummaryObject();
				obj.fromJson(tmp);
				items.add(obj);
			}
		}
	}

	public synchronized AppSummaryObject get(int position) {
		// Out-of-range positions, including negative ones, give null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	public synchronized int size() {
		return items.size();
	}
}
