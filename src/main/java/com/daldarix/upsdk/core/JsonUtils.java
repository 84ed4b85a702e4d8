/*
 * Null-tolerant helpers over org.json that return a default or null instead of throwing when input
 * is absent, JSON null or malformed. The object and array getters accept either the expected type
 * or a string holding its JSON text, and putValue silently skips nulls.
 */
package com.daldarix.upsdk.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Null input, or text that is not a JSON object, yields null.
	 */
	public static JSONObject parseObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject parse(String json) {
		return parseObject(json);
	}

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		// Non-string values are converted with toString, so a stored 5 returns "5".
		Object value = json.opt(key);
		return value instanceof String ? (String) value : value.toString();
	}

	public static int getInt(JSONObject json, String key, int def) {
		// optInt also converts numeric strings, so "7" gives 7; values it cannot convert give def.
		return json == null ? def : json.optInt(key, def);
	}

	public static long getLong(JSONObject json, String key, long def) {
		return json == null ? def : json.optLong(key, def);
	}

	public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		Object value = json.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// A string holding object text such as {"a":1} is parsed; a string that does not parse, or
		// any other type, yields def.
		JSONObject parsed = value instanceof String ? parseObject((String) value) : null;
		return parsed == null ? def : parsed;
	}

	public static JSONArray getArray(JSONObject json, String key, JSONArray def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				return def;
			}
		}
		return def;
	}

	public static String getStringAt(JSONArray array, int index, String def) {
		// An index outside the array also counts as null here, so it returns def instead of
		// throwing.
		if (array == null || array.isNull(index)) {
			return def;
		}
		Object value = array.opt(index);
		return value instanceof String ? (String) value : value.toString();
	}

	public static void putValue(JSONObject json, String key, Object value) {
		// A null key or value is skipped without logging; put failures, such as a NaN number, are
		// logged and ignored.
		if (json == null || key == null || value == null) {
			return;
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.logThrowable(e);
		}
	}

	public static void put(JSONObject json, String key, Object value) {
		putValue(json, key, value);
	}
}
