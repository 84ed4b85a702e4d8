package com.sellevo.dr.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 点入SDK的HTTP请求
 */
public final class HttpClient {
	private static final int TIMEOUT_MS = 20 * 1000;

	private HttpClient() {
	}

	/**
	 * POSTs body to url on a worker thread and never throws. With async false the caller waits
	 * (at most the timeout) and gets the reply body; with async true it returns null at once.
	 * The callback, if any, gets the body, or null on failure.
	 */
	public static String post(final String url, final String body, boolean async,
			final DRCallback callback) {
		try {
			final String[] result = new String[1];
			final CountDownLatch latch = new CountDownLatch(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						result[0] = doPost(url, body);
					} catch (Throwable e) {
					} finally {
						latch.countDown();
					}
					if (callback != null) {
						callback.callback(result[0]);
					}
				}
			}).start();
			if (async) {
				return null;
			}
			latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			return result[0];
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	private static String doPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
