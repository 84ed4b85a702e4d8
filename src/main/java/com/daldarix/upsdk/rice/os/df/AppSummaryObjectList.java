package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSummaryObjectList implements Serializable {

	private int pageIndex;
	private int perPageNumber;
	private final ArrayList<AppSummaryObject> items = new ArrayList<AppSummaryObject>();

	/**
	 * Replaces the contents with the page {"a":page,"b":perPage,"c":[summary...]}; null or
	 * malformed text leaves the list empty.
	 */
	synchronized void fromJson(String jsonData) {
		items.clear();
		pageIndex = 0;
		perPageNumber = 0;
		JSONObject json = JsonUtils.parseObject(jsonData);
		if (json == null) {
			return;
		}
		pageIndex = JsonUtils.getInt(json, "a", 0);
		perPageNumber = JsonUtils.getInt(json, "b", 0);
		JSONArray array = JsonUtils.getArray(json, "c", null);
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			String tmp = JsonUtils.getStringAt(array, i, null);
			if (JsonUtils.parseObject(tmp) != null) {
				AppSummaryObject obj = new AppSummaryObject();
				obj.fromJson(tmp);
				items.add(obj);
			}
		}
	}

	public synchronized boolean add(AppSummaryObject object) {
		return object != null && items.add(object);
	}

	public synchronized AppSummaryObject get(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPerPageNumber() {
		return perPageNumber;
	}

	public boolean isEmpty() {
		return size() <= 0;
	}

	public synchronized int size() {
		return items.size();
	}
}
