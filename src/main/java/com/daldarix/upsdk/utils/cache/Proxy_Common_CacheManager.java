/*
 * Each value is stored next to a companion long under key plus "#expiry", holding an absolute
 * deadline in milliseconds or -1 for none. Getters check that deadline before reading, and expired
 * entries stay stored but read as the default.
 */
package com.daldarix.upsdk.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的持久缓存(SharedPreferences)。每个值带一个到期时间：
 * expiry为有效时长(毫秒)，小于0表示永不过期。过期或不存在时get返回默认值。
 * context为null时(如UPS未初始化)不保存，get返回默认值。
 */
public class Proxy_Common_CacheManager {
    private static final String PREFS_NAME = "ups_common_cache";
    private static final String EXPIRY_SUFFIX = "#expiry";

    public static void saveCache(Context context, String key, String value, long expiry) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null || key == null) {
            return;
        }
        // Value and deadline go in one edit so they change together; apply updates memory at once
        // and writes to disk in the background.
        sp.edit().putString(key, value).putLong(key + EXPIRY_SUFFIX, deadline(expiry)).apply();
    }

    public static void saveCache(Context context, String key, int value, long expiry) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putInt(key, value).putLong(key + EXPIRY_SUFFIX, deadline(expiry)).apply();
    }

    public static String getCache(Context context, String key, String def) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null || key == null || isExpired(sp, key)) {
            return def;
        }
        // Each key must be read with the overload that saved it, since SharedPreferences throws
        // ClassCastException on a type mismatch.
        return sp.getString(key, def);
    }

    public static int getCache(Context context, String key, int def) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null || key == null || isExpired(sp, key)) {
            return def;
        }
        return sp.getInt(key, def);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static long deadline(long expiry) {
        // e.g. expiry 60000 saved at time 1000 gives deadline 61000; any negative expiry gives -1.
        return expiry < 0 ? -1L : System.currentTimeMillis() + expiry;
    }

    private static boolean isExpired(SharedPreferences sp, String key) {
        long deadline = sp.getLong(key + EXPIRY_SUFFIX, -1L);
        // A missing deadline reads as -1, so such a value never expires; with deadline 61000 a
        // read at 61000 is still valid and at 61001 expired.
        return deadline >= 0 && System.currentTimeMillis() > deadline;
    }
}
