/*
 * Performs blocking HTTP calls for the SDK: GET returns a page as text, and POST sends a
 * URL-encoded form with common parameters from the cache and the cached cookie string. Both go
 * through connect, which returns the body of a 200 reply and null on any other status or
 * exception. When a context is given, the reply's Set-Cookie headers are merged into the cached
 * cookie before the status is checked. On the main thread Android refuses network access, which
 * here shows up only as a null result.
 */
package com.daldarix.upsdk.net.request;

import android.content.Context;

import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.PhoneInfos;
import com.daldarix.upsdk.utils.common.TextStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK的网络连接：GET取页面，POST提交表单并带上公共参数和cookie
 */
public class UpsHttpRequestUtils {
    /**
     * A connect or a single read that stalls for 15 seconds throws, and the call then returns
     * null.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    // SDK保存的公共参数，为空的不发送
    private static final String[] COMMON_KEYS = {"ups_appid", "ups_exid", "ups_channel", "ups_uid",
            "ups_user_id", "cno", "uic"};

    /**
     * 阻塞的GET请求，返回内容，失败返回null
     */
    public static String getURLResponse(String url) {
        // No context is passed, so no cookie is sent or saved.
        return connect(null, url, null);
    }

    /**
     * 阻塞的POST请求：params加公共参数，发送缓存的cookie并保存返回的Set-Cookie。
     * 返回内容，失败返回null
     */
    public static String postForm(Context context, String url, Map<String, String> params) {
        // Caller params are copied first and putCommon never overwrites a key, so a caller value
        // wins over a cached common value of the same name.
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (params != null) {
            form.putAll(params);
        }
        addCommonParams(context, form);
        return connect(context, url, form);
    }

    private static void addCommonParams(Context context, Map<String, String> form) {
        for (String key : COMMON_KEYS) {
            putCommon(form, key, Proxy_Common_CacheManager.getCache(context, key, ""));
        }
        // -1 is the default when no version code is cached, and the parameter is then left out.
        int versionCode = Proxy_Common_CacheManager.getCache(context, "ups_app_vc", -1);
        if (versionCode != -1) {
            putCommon(form, "ups_app_vc", String.valueOf(versionCode));
        }
        putCommon(form, "imei", getImei());
    }

    private static void putCommon(Map<String, String> form, String key, String value) {
        if (!TextStringUtils.isEmpty(value) && !form.containsKey(key)) {
            form.put(key, value);
        }
    }

    private static String getImei() {
        try {
            return PhoneInfos.getPhoneImei();
        } catch (RuntimeException e) {
            // PhoneInfos未初始化(UPS.initUserSystem之前)或没有读取手机状态的权限
            return null;
        }
    }

    /**
     * Entries with a null key or value are skipped; the rest are encoded as UTF-8, so a to x y and
     * b to 1 give a=x+y&b=1.
     */
    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return sb.toString();
    }

    /**
     * form为null时GET，否则POST表单。context不为null时收发cookie。任何失败返回null
     */
    private static String connect(Context context, String url, Map<String, String> form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (context != null) {
                String cookie = Proxy_Common_CacheManager.getCache(context, "cookie", "");
                if (!TextStringUtils.isEmpty(cookie)) {
                    conn.setRequestProperty("Cookie", cookie);
                }
            }
            if (form != null) {
                // The body is encoded before the request is set up so its exact byte length can be
                // fixed in advance.
                byte[] body = encodeForm(form).getBytes(CHARSET);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request and reads the status; cookies are saved before the
            // status check, so a non-200 reply still updates them.
            int status = conn.getResponseCode();
            if (context != null) {
                saveCookie(context, conn);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, then decodes the whole body as UTF-8 at
            // once, so multi-byte characters split across chunks still decode correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * 把返回的Set-Cookie并入缓存的cookie(同名的替换)
     */
    private static void saveCookie(Context context, HttpURLConnection conn) {
        Map<String, String> jar = new LinkedHashMap<String, String>();
        boolean changed = false;
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // The status line comes with a null key, which equalsIgnoreCase treats as a non-match.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            // The cached cookie is read only once, on the first Set-Cookie header; if none arrives
            // the cache is left untouched.
            if (!changed) {
                addCookies(jar, Proxy_Common_CacheManager.getCache(context, "cookie", "").split(";"));
                changed = true;
            }
            for (String value : header.getValue()) {
                // 只取name=value，忽略Path、Expires等属性
                addCookies(jar, value.split(";", 2)[0]);
            }
        }
        if (changed) {
            StringBuilder sb = new StringBuilder();
            // Example: cached a=1; b=2 and a reply with Set-Cookie b=3; Path=/ give a=1; b=3, with
            // the replaced cookie keeping its earlier position.
            for (String pair : jar.values()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(pair);
            }
            Proxy_Common_CacheManager.saveCache(context, "cookie", sb.toString(), -1L);
        }
    }

    private static void addCookies(Map<String, String> jar, String... pairs) {
        for (String pair : pairs) {
            String cookie = pair.trim();
            int eq = cookie.indexOf('=');
            // Pairs without = or with an empty name are dropped; the jar is keyed by the trimmed
            // name and keeps the whole trimmed pair.
            if (eq > 0) {
                jar.put(cookie.substring(0, eq).trim(), cookie);
            }
        }
    }
}
