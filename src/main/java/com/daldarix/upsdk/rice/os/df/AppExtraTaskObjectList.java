/*
 * A list of extra tasks guarded by the object's own monitor, which round-trips through a JSON
 * array. toJson joins each item's JSON with commas inside brackets, and fromJson rebuilds the list
 * from such an array.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The extra tasks of one offer, written as a JSON array of AppExtraTaskObject.
 */
public class AppExtraTaskObjectList implements Serializable {

	private final ArrayList<AppExtraTaskObject> items = new ArrayList<AppExtraTaskObject>();

	synchronized String toJson() {
		// Builds the array by hand: two items give [{...},{...}] and an empty list gives [].
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append(items.get(i).toJson());
		}
		return builder.append(']').toString();
	}

	synchronized void fromJson(String jsonStr) {
		// The list is cleared first, so null or unparsable text leaves it empty rather than
		// keeping old items.
		items.clear();
		if (jsonStr == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				String tmp = JsonUtils.getStringAt(array, i, null);
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (JsonUtils.parseObject(tmp) != null) {
					AppExtraTaskObject obj = new AppExtraTaskObject();
					obj.fromJson(tmp);
					items.add(obj);
				}
			}
		} catch (JSONException e) {}
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized AppExtraTaskObject get(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public synchronized String toString() {
		return items.toString();
	}
}
