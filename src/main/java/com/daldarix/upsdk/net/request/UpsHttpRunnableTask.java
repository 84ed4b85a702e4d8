/*
 * Runs one form POST on whatever thread executes it and reports the result to the handler. A null
 * body from UpsHttpRequestUtils.postForm becomes MSG_FAILED; any other body is posted with what
 * set to 200 and the text as obj.
 */
package com.daldarix.upsdk.net.request;

import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 一次POST请求。完成后给handler发送且只发送一个消息：
 * 200(obj为返回内容) 或 100(网络错误、超时、非200状态)
 */
public class UpsHttpRunnableTask implements Runnable {
    /**
     * Receivers tell failure from success by what alone, and HomeRunnable sends this same value on
     * failure.
     */
    public static final int MSG_FAILED = 100;

    private Context mContext;
    private String mUrl;
    private Map<String, String> mParams;
    private Handler mHandler;

    public UpsHttpRunnableTask(Context ctx, String url, Map<String, String> params, Handler handler) {
        mContext = ctx;
        mUrl = url;
        mParams = params;
        mHandler = handler;
    }

    @Override
    public void run() {
        String body = UpsHttpRequestUtils.postForm(mContext, mUrl, mParams);
        if (body == null) {
            mHandler.sendEmptyMessage(MSG_FAILED);
        } else {
            mHandler.obtainMessage(HttpURLConnection.HTTP_OK, body).sendToTarget();
        }
    }
}
