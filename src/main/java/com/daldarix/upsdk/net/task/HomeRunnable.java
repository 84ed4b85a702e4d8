/*
 * Fetches the home data with an empty form POST and caches the two notice strings found in a
 * successful reply. It then forwards the raw body to the handler with what set to 200, or sends
 * MSG_FAILED when postForm gives null. The body is forwarded even when it is not valid JSON or its
 * code is nonzero, because parsing here only feeds the notice cache.
 */
package com.daldarix.upsdk.net.task;

import android.content.Context;
import android.os.Handler;

import com.daldarix.upsdk.net.request.UpsHttpRequestUtils;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求首页数据，保存任务列表的提示文字，再把结果发给handler(200带内容，或100)
 */
public class HomeRunnable implements Runnable {
    private static final String HOME_URL = "http://api.service.example/user/home/data";

    private Context mContext;
    private Handler mHandler;

    public HomeRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        String body = UpsHttpRequestUtils.postForm(mContext, HOME_URL, new HashMap<String, String>());
        if (body == null) {
            mHandler.sendEmptyMessage(UpsHttpRunnableTask.MSG_FAILED);
            return;
        }
        saveWallNotice(body);
        mHandler.obtainMessage(HttpURLConnection.HTTP_OK, body).sendToTarget();
    }

    private void saveWallNotice(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject data = jsonObject.optJSONObject("data");
            // A nonzero code or a missing data object leaves both cached notices as they were.
            if (jsonObject.optInt("code") != 0 || data == null) {
                return;
            }
            // 没有notice时清空，任务列表就不显示提示
            JSONObject notice = data.optJSONObject("notice");
            // optString gives an empty string for a missing key, so a notice with only down stores
            // that text and an empty deep.
            String down = notice == null ? "" : notice.optString("down");
            String deep = notice == null ? "" : notice.optString("deep");
            Proxy_Common_CacheManager.saveCache(mContext, "ups_wall_notice_down", down, -1L);
            Proxy_Common_CacheManager.saveCache(mContext, "ups_wall_notice_deep", deep, -1L);
        } catch (JSONException e) {
            // 内容由接收方解析并处理异常
        }
    }
}
