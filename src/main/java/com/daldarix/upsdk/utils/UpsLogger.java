/*
 * Wraps Log.e, replacing a null tag with "UPS" and a null message with "null".
 */
package com.daldarix.upsdk.utils;

import android.util.Log;

public class UpsLogger {

    /**
     * Log.e，tag或msg为null时也可调用
     */
    public static void e(String tag, String msg) {
        Log.e(tag == null ? "UPS" : tag, msg == null ? "null" : msg);
    }
}
