// Stand-in for the Dianjoy (点乐) offer-wall SDK: keeps the app and user id, fetches the offer and
// task lists from the Dianjoy server (GET /dianjoy/list, /dianjoy/tasks; each listener is called once,
// on the fetching thread) and reports a started task (POST /dianjoy/task) on the main thread.
package com.hongbaorl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DevInit {

	private static final String HOST = "http://sdk.dianjoy.example/dianjoy/";

	private static String sAppId;
	private static String sUserId = "";

	public static void initGoogleContext(Context context, String appId) {
		sAppId = appId;
	}

	public static void setCurrentUserID(Context context, String userId) {
		sUserId = userId == null ? "" : userId;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static String getCurrentUserID() {
		return sUserId;
	}

	public static void getList(Context context, int page, int size, GetAdListListener listener) {
		fetchList(HOST + "list?page=" + page + "&size=" + size, listener);
	}

	public static void getTaskAdList(Context context, final GetAdTaskListListener listener) {
		fetchList(HOST + "tasks", new GetAdListListener() {
			@Override
			public void getAdListSucceeded(List list) {
				listener.getAdListSucceeded(list);
			}

			@Override
			public void getAdListFailed(String message) {
				listener.getAdListFailed(message);
			}
		});
	}

	private static void fetchList(final String url, final GetAdListListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HashMap<String, Object>> list = null;
				String error = null;
				try {
					list = parseList(request(url, null));
				} catch (IOException e) {
					error = "网络异常：" + e.getMessage();
				} catch (JSONException e) {
					error = "数据异常：" + e.getMessage();
				}
				if (error == null) {
					listener.getAdListSucceeded(list);
				} else {
					listener.getAdListFailed(error);
				}
			}
		}).start();
	}

	public static void download(Context context, final String key, final AdType type, final OnAddPointsListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = null;
				int points = 0;
				String error;
				try {
					String form = "key=" + URLEncoder.encode(key, "UTF-8") + "&type=" + type.name()
							+ "&uid=" + URLEncoder.encode(sUserId, "UTF-8");
					JSONObject reply = new JSONObject(request(HOST + "task", form));
					if (reply.optInt("code", -1) == 0) {
						name = reply.optString("name");
						points = reply.getInt("points");
						error = null;
					} else {
						error = reply.optString("msg", "积分获取失败");
					}
				} catch (IOException e) {
					error = "网络异常：" + e.getMessage();
				} catch (JSONException e) {
					error = "数据异常：" + e.getMessage();
				}
				final String message = error;
				final String appName = name;
				final int added = points;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (message == null) {
							listener.addPointsSucceeded(key, appName, added);
						} else {
							listener.addPointsFailed(message);
						}
					}
				});
			}
		}).start();
	}

	private static List<HashMap<String, Object>> parseList(String body) throws JSONException {
		JSONArray array = new JSONArray(body);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, object.get(k));
			}
			list.add(map);
		}
		return list;
	}

	private static String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
