/*
 * Reads Android system properties by reflecting on android.os.SystemProperties and calling its
 * static get with a key and a default. It also holds a url, timeout, enabled flag, params list and
 * body, set through a chain of constructors. getProperty never throws: a reflection failure is
 * printed and the caller's default is returned. That is why CrashHandler's report shows "unknown"
 * for keys it cannot read.
 */
package com.sellevo.dr.crash;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class SystemProps {
	public String url;
	public int timeout;
	public boolean enabled;
	public List params;
	public String body;

	public SystemProps() {
	}

	/**
	 * Every other url constructor chains here, so each starts with a 20000 ms timeout unless it is
	 * given another one.
	 */
	public SystemProps(String url) {
		this.timeout = 20000;
		this.url = url;
	}

	public SystemProps(String url, int timeout) {
		this(url);
		this.timeout = timeout;

	}

	private SystemProps(String url, boolean enabled, int timeout) {
		this(url, timeout);
		this.enabled = enabled;

	}

	private SystemProps(String url, String body) {
		this(url);
		this.body = body;

	}

	/**
	 * 请求体
	 * 
	 * @param body
	 *            请求体body
	 */
	public SystemProps(String url, String body, byte flag) {
		// Gives the same 20000 ms as the one-argument constructor. The byte flag is not stored; it
		// only selects this overload over (url, body).
		this(url, 20 * 1000);
		this.body = body;
	}

	private SystemProps(String url, List params) {
		this(url);
		this.params = params;

	}

	private SystemProps(String url, List params, int timeout) {
		this(url, timeout);
		this.params = params;

	}

	/**
	 * 启动
	 */
	public SystemProps(String url, byte flag) {
		// The flag is not stored. Passing a byte picks this overload over (url, int) and sets
		// enabled to true with the default timeout.
		this(url);
		this.enabled = true;
	}

	/**
	 * Looked up lazily and cached once found. A failed lookup leaves it null, so the next call
	 * tries Class.forName again.
	 */
	private static Class systemPropertiesClass;

	/**
	 * Catching Exception covers the checked reflection failures and any runtime error from the
	 * invocation, so callers always receive a value.
	 */
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			value = readProperty(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			value = defaultValue;
		}
		return value;
	}

	private static String readProperty(String key, String defaultValue)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Class systemProperties = getSystemPropertiesClass();
		// Passes the key and default straight to SystemProperties.get and casts the returned
		// object to String.
		return (String) ReflectUtils.invokeStatic(
				systemProperties, "get", key, defaultValue);
	}

	private static Class getSystemPropertiesClass()
			throws ClassNotFoundException {
		if (systemPropertiesClass == null) {
			systemPropertiesClass = Class.forName("android.os.SystemProperties");
		}
		return systemPropertiesClass;
	}

	/**
	 * 超时时间
	 * 
	 * @param timeout
	 */
	private void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * URL
	 * 
	 * @param url
	 */
	private void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 请求参数
	 * 
	 * @param params
	 *            请求参数
	 */
	private void setParams(List params) {
		this.params = params;
	}

	/**
	 * 启动
	 * 
	 * @param enabled
	 *            是否启动
	 */
	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private List getParams() {
		return this.params;
	}

	public final String getBody() {
		return body;
	}

	public final String getUrl() {
		return url;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getTimeout() {
		return timeout;
	}

}
