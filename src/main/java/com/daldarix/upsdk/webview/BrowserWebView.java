/*
 * Exposes share and login to a page's script. Each call is handed to the activity's UI thread.
 * share forwards its four strings to the SDK-wide UPS listener, and login opens the login
 * activity.
 */
package com.daldarix.upsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UPSListener;
import com.daldarix.upsdk.ui.UpsLoginActivity;

/**
 * 浏览器网页的JS接口，注册名ups_sdk_browser：
 * ups_sdk_browser.share(url, imagePath, title, text) 调用宿主的分享；
 * ups_sdk_browser.login() 打开登录(切换账号)。
 * 接口方法在WebView的线程调用，界面操作转到UI线程。
 */
public class BrowserWebView {
    private Activity mActivity;

    public BrowserWebView(Activity activity, WebView webView) {
        // Only the activity is kept; it is both the thread target and the context for sharing and
        // for the login screen.
        mActivity = activity;
    }

    @JavascriptInterface
    public void share(final String url, final String imagePath, final String title, final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UPSListener listener = UPS.getInstance().getListener();
                // The share is dropped when no listener is set or the activity is closing.
                if (listener != null && !mActivity.isFinishing()) {
                    listener.onShare(mActivity, url, imagePath, title, text);
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(mActivity, UpsLoginActivity.class));
            }
        });
    }
}
