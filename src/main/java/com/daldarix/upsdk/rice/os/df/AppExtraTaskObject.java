/*
 * Holds one extra task and converts it to and from its short-key JSON form. When the text does not
 * parse, fromJson leaves every field as it was; otherwise it passes null and 0 as the defaults to
 * the JsonUtils getters.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One follow-up step of an offer: {"a":adText,"b":points (1/100 yuan),"c":status (1 = can be done now)}.
 */
public class AppExtraTaskObject implements Serializable {

	private String adText;
	private int points;
	private int status;

	String toJson() {
		JSONObject obj = new JSONObject();
		JsonUtils.put(obj, "a", adText);
		JsonUtils.put(obj, "b", points);
		JsonUtils.put(obj, "c", status);
		return obj.toString();
	}

	void fromJson(String jsonStr) {
		JSONObject obj = JsonUtils.parseObject(jsonStr);
		if (obj != null) {
			adText = JsonUtils.getString(obj, "a", null);
			points = JsonUtils.getInt(obj, "b", 0);
			status = JsonUtils.getInt(obj, "c", 0);
		}
	}

	public String getAdText() {
		return adText;
	}

	public int getPoints() {
		return points;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		// For example, adText "Open", points 50 and status 1 give "Open (50, 状态 1)".
		return adText + " (" + points + ", 状态 " + status + ")";
	}
}
