/*
 * Three callbacks the SDK makes into the host application.
 */
package com.daldarix.upsdk;

import android.content.Context;

/**
 * 宿主应用实现的回调
 */
public interface UPSListener {
    /**
     * 主页打开时调用，宿主可在此检查更新
     */
    void onUpdateApk(Context context);

    /**
     * PointTask passes the new total formatted with at most two decimals, for example "12.5", not
     * the amount gained.
     */
    void onTaskFinished(String points);

    /**
     * 网页请求分享时在UI线程调用，context为当前Activity
     */
    void onShare(Context context, String url, String imagePath, String title, String text);
}
