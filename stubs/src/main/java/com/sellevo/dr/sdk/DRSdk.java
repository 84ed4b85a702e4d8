// Stand-in for the Dianru (点入) SDK: stores the ids in AppConfig and starts the crash part, fetches
// the offer data (GET /dianru/data; the callback runs once, on the fetching thread, with the reply
// as it came, or with both sections empty when the fetch fails) and downloads an offer's "url" into
// the cache folder.
package com.sellevo.dr.sdk;

import android.content.Context;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.crash.CrashHandler;
import com.sellevo.dr.http.DRCallback;
import com.sellevo.dr.util.DRParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DRSdk {

	private static final String DATA_URL = "http://sdk.dianru.example/dianru/data";
	private static final String EMPTY_DATA = "{\"table\":{\"score\":[]},\"deep\":{\"ads\":[]}}";

	public static void initialize(Context context, boolean debug, String userId, String appId) {
		AppConfig.setAppId(appId);
		AppConfig.setUserId(userId);
		CrashHandler.getInstance().init(context);
	}

	public static void getData(int type, Context context, final DRCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data;
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					fetch(DATA_URL, body);
					data = body.toString("UTF-8");
				} catch (IOException e) {
					data = EMPTY_DATA;
				}
				callback.callback(data);
			}
		}).start();
	}

	public static void onAdJumped(DRParams params, Context context) {
		final String url = String.valueOf(params.get("url"));
		final File file = new File(context.getApplicationContext().getCacheDir(),
				params.get("process_name") + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						fetch(url, out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					file.delete();
				}
			}
		}).start();
	}

	private static void fetch(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
