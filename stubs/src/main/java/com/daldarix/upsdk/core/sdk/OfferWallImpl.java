/*
 * Stand-in for the Youmi-style offer-wall core that DiyOfferWallManager loads by reflection
 * (Constants.implClassName()): offers, details and share ads come from the offer server at
 * http://sdk.core.example/core/..., replies are the {"data"|"err"|"net"} envelope, and downloads
 * report through DownloadBridge's handler.
 */
package com.daldarix.upsdk.core.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.daldarix.upsdk.core.ConfigState;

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
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfferWallImpl {

	private static final String CORE_URL = "http://sdk.core.example/core/";
	private static final int MAX_DOWNLOADS = 3;
	private static final int TIMEOUT_MS = 10000;

	/** adId -> task status as served ("status"); adId -> 0 none, 1 downloading, 2 downloaded. */
	private static final Map<Integer, Integer> sTaskStatus = new ConcurrentHashMap<Integer, Integer>();
	private static final Map<Integer, Integer> sDownloadStatus = new ConcurrentHashMap<Integer, Integer>();
	/** package -> adId of a downloaded offer waiting for its install. */
	private static final Map<String, Integer> sPendingInstalls = new ConcurrentHashMap<String, Integer>();

	private final Context mContext;
	private String mWxAppId;
	private boolean mShowShareTaskOpenToast;
	private BroadcastReceiver mPackageReceiver;

	public OfferWallImpl(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static int queryIntSetting(int adId) {
		Integer status = sTaskStatus.get(adId);
		return status == null ? 0 : status;
	}

	public static int queryIntSettingOrZero(int adId) {
		Integer status = sDownloadStatus.get(adId);
		return status == null ? 0 : status;
	}

	public Object registerToWx(String wxAppId) {
		mWxAppId = wxAppId;
		return mWxAppId != null && mWxAppId.length() > 0;
	}

	public boolean canShowShareTaskOpenToast() {
		return mShowShareTaskOpenToast;
	}

	public void setShowShareTaskOpenToast(boolean show) {
		mShowShareTaskOpenToast = show;
	}

	public String getSignatureMd5() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean shareAd(Activity activity, String shareAdJson) {
		try {
			JSONObject ad = new JSONObject(shareAdJson);
			String text = ad.optString("i").length() > 0 ? ad.optString("i") : ad.optString("j");
			if (!ad.optString("r").startsWith("y_") || ad.optString("d").length() == 0 || text.length() == 0) {
				return false;
			}
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, ad.optString("d")).putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(send, ad.optString("d")));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void onAppLaunch() {
		if (mPackageReceiver == null) {
			mPackageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleIntent(intent);
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			try {
				mContext.registerReceiver(mPackageReceiver, filter);
			} catch (RuntimeException e) {
				mPackageReceiver = null;
			}
		}
	}

	public synchronized void onAppExit() {
		if (mPackageReceiver != null) {
			mContext.unregisterReceiver(mPackageReceiver);
			mPackageReceiver = null;
		}
	}

	/** Only package-added intents for a downloaded offer are handled: they report 3005. */
	public void handleIntent(Intent intent) {
		if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		Integer adId = sPendingInstalls.remove(intent.getData().getSchemeSpecificPart());
		if (adId != null) {
			DownloadBridge.i().send(3005, adId, null);
		}
	}

	public String getOfferWallAdList(int requestType, int pageIndex, int perPage) {
		return request("offers?type=" + requestType + "&page=" + pageIndex + "&size=" + perPage + "&uid=" + userId(), true);
	}

	public String getAppDetailData(String summaryJson) {
		int adId;
		try {
			adId = new JSONObject(summaryJson).optInt("b", -1);
		} catch (Exception e) {
			adId = -1;
		}
		if (adId < 0) {
			return envelope("err", "广告ID无效", -1);
		}
		return request("detail?id=" + adId + "&uid=" + userId(), false);
	}

	public String getShareAdObjectList(int pageIndex, int perPage) {
		return request("share?page=" + pageIndex + "&size=" + perPage, false);
	}

	public void openOrDownloadApp(Activity activity, String detailJson, int limitListenerHash) {
		JSONObject detail;
		try {
			detail = new JSONObject(detailJson);
		} catch (Exception e) {
			return;
		}
		final int adId = detail.optInt("b", -1);
		final String pkg = detail.optString("d");
		final String url = detail.optString("m");
		Intent launch = pkg.length() == 0 ? null : activity.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch != null) {
			activity.startActivity(launch);
			return;
		}
		if (detail.optInt("l", -1) == 1) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return;
		}
		synchronized (sDownloadStatus) {
			int running = 0;
			for (Integer status : sDownloadStatus.values()) {
				running += status == 1 ? 1 : 0;
			}
			if (queryIntSettingOrZero(adId) == 1 || running >= MAX_DOWNLOADS) {
				DownloadBridge.i().send(3000, limitListenerHash, null);
				return;
			}
			sDownloadStatus.put(adId, 1);
		}
		onAppLaunch();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(adId, url, pkg);
			}
		}).start();
	}

	private void download(int adId, String url, String pkg) {
		DownloadBridge bridge = DownloadBridge.i();
		bridge.send(3001, adId, null);
		File dir = new File(mContext.getFilesDir(), "ups_download");
		File file = new File(dir, (pkg.length() > 0 ? pkg : "ad" + adId) + ".apk");
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = open(url);
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						bridge.send(3002, adId, new JSONObject().put("a", adId).put("b", done).put("c", total)
								.put("d", percent).put("e", Math.max(0, total - done)).toString());
					}
				}
			} finally {
				out.close();
				in.close();
			}
			sDownloadStatus.put(adId, 2);
			if (pkg.length() > 0) {
				sPendingInstalls.put(pkg, adId);
			}
			bridge.send(3003, adId, null);
		} catch (Exception e) {
			file.delete();
			sDownloadStatus.put(adId, 0);
			bridge.send(3004, adId, null);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			Intent install = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(install);
		} catch (Exception e) {
			// no installer on this device: the file stays downloaded
		}
	}

	/** Fetches one core reply and wraps it; list and detail offers update the status table. */
	private String request(String path, boolean list) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			HttpURLConnection conn = open(CORE_URL + path);
			try {
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
				in.close();
			} finally {
				conn.disconnect();
			}
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			JSONObject err = reply.optJSONObject("err");
			if (err != null) {
				return new JSONObject().put("err", err.toString()).toString();
			}
			JSONArray offers = list ? reply.optJSONArray("c") : null;
			if (offers != null) {
				for (int i = 0; i < offers.length(); i++) {
					remember(offers.optJSONObject(i));
				}
			} else if (path.startsWith("detail")) {
				remember(reply);
			}
			return new JSONObject().put("data", reply.toString()).toString();
		} catch (IOException e) {
			return envelope("net", e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), 0);
		} catch (JSONException e) {
			return envelope("err", "数据格式错误", -1);
		}
	}

	private static void remember(JSONObject offer) {
		if (offer != null && offer.optInt("b", -1) >= 0) {
			sTaskStatus.put(offer.optInt("b"), offer.optInt("status", 0));
		}
	}

	private static String envelope(String kind, String msg, int code) {
		try {
			JSONObject body = new JSONObject().put("a", msg.replace("%", ""));
			if ("err".equals(kind)) {
				body.put("b", code);
			}
			return new JSONObject().put(kind, body.toString()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	private String userId() {
		try {
			String id = ConfigState.getInstance(mContext).getUserId();
			return id == null ? "" : URLEncoder.encode(id, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
