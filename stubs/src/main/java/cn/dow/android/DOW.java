// Stand-in for the DOW offer-wall SDK: keeps the user id, fetches the offer lists and
// details from the DOW server (GET /dow/list, /dow/detail) and downloads an offer's "url" into the
// cache folder, reporting to the registered DownloadListener. List replies arrive on the fetching
// thread; detail and download callbacks run on the main thread.
package cn.dow.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dow.android.listener.DataListener;
import cn.dow.android.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DOW {

	private static final String HOST = "http://sdk.dow.example/dow/";

	private static DOW sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile DownloadListener mDownloadListener;
	private String mUserId;

	private DOW() {
	}

	public static synchronized DOW getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DOW();
		}
		return sInstance;
	}

	public void init() {
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void onAOWLaunch() {
	}

	public void onResume(Context context) {
	}

	public void onAOWExit() {
	}

	public void registerDownLoadListener(DownloadListener listener) {
		mDownloadListener = listener;
	}

	public void getAdList(Context context, DataListener listener) {
		request(HOST + "list?kind=normal", true, listener);
	}

	public void getExtendList(Context context, DataListener listener) {
		request(HOST + "list?kind=extend", true, listener);
	}

	public void getAdDetail(Context context, int id, DataListener listener) {
		request(HOST + "detail?id=" + id, false, listener);
	}

	public void download(Context context, final int id, final String pkgName) {
		final File file = new File(context.getApplicationContext().getCacheDir(), pkgName + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String url = new JSONObject(get(HOST + "detail?id=" + id)).getString("url");
					post(new Runnable() {
						@Override
						public void run() {
							DownloadListener listener = mDownloadListener;
							if (listener != null) {
								listener.onDownloadStart(id);
							}
						}
					});
					HttpURLConnection conn = open(url);
					try {
						final long total = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							long done = 0;
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								done += n;
								final long process = done;
								post(new Runnable() {
									@Override
									public void run() {
										DownloadListener listener = mDownloadListener;
										if (listener != null) {
											listener.onProgressChange(id, total > 0 ? total : process, process);
										}
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					ok = true;
				} catch (IOException e) {
				} catch (JSONException e) {
				}
				final boolean succeeded = ok;
				post(new Runnable() {
					@Override
					public void run() {
						DownloadListener listener = mDownloadListener;
						if (listener == null) {
							return;
						}
						if (succeeded) {
							listener.onDownloadSuccess(id);
						} else {
							listener.onDownloadFailed(id, pkgName);
						}
					}
				});
			}
		}).start();
	}

	private void request(final String url, final boolean isList, final DataListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				String error = null;
				try {
					String body = get(url);
					if (isList) {
						JSONArray array = new JSONArray(body);
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							list.add(toMap(array.getJSONObject(i)));
						}
						result = list;
					} else {
						result = toMap(new JSONObject(body));
					}
				} catch (IOException e) {
					result = null;
					error = "网络异常：" + e.getMessage();
				} catch (JSONException e) {
					result = null;
					error = "数据异常：" + e.getMessage();
				}
				final Object data = result;
				final String message = error;
				Runnable reply = new Runnable() {
					@Override
					public void run() {
						if (message == null) {
							listener.onResponse(data);
						} else {
							listener.onError(message);
						}
					}
				};
				if (isList) {
					reply.run();
				} else {
					post(reply);
				}
			}
		}).start();
	}

	private void post(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.get(key));
		}
		return map;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
