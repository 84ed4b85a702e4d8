/*
 * Answers whether the device has an active network that is connected, using the system
 * ConnectivityManager.
 */
package com.daldarix.upsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetConnected(Context context) {
        // Requires a non-null context, and the ACCESS_NETWORK_STATE permission for the lookup.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }
}
