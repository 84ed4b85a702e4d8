/*
 * Entry point of the user-system SDK. initUserSystem checks the app and plugin ids, stores them in
 * the cache along with the host context, and hands off to UPSUtils for setup. getInstance lazily
 * creates the single UPS object. showUserSystem checks that setup ran and that the network is up,
 * shows a loading dialog, then fetches home data on a new thread through HomeRunnable and
 * UpsHomeHandler. The display setters write to the cache through the static context, so they need
 * initUserSystem to have run first.
 */
package com.daldarix.upsdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldarix.upsdk.net.NetUtils;
import com.daldarix.upsdk.net.task.HomeRunnable;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.UpsHomeHandler;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.view.LoadingDialog;

/**
 * 用户系统SDK的主要接口
 */
public class UPS {
    private Dialog mLoadingDialog;
    //宿主上下文context
    private static Context mContext;

    private static UPS mInstance = null;

    private UpsHomeHandler mHomeHandler;

    private UPS() {
    }

    /**
     * 用户系统SDK初始化 void
     *
     * @Title: initUserSystem
     */
    public static void initUserSystem(Context context, String upsappid, String upspluginid) {
        // TextUtils.isEmpty treats both null and "" as empty; in that case only a toast is shown
        // and mContext stays unset, so showUserSystem will later report that the SDK is not
        // initialized.
        if (TextUtils.isEmpty(upsappid) || TextUtils.isEmpty(upspluginid)) {
            Toast.makeText(context, context.getString(R.string.ups_main_params), Toast.LENGTH_SHORT).show();
        } else {
            mContext = context;
            // Both ids are saved with the same -1L argument used by every cache write in this
            // class.
            Proxy_Common_CacheManager.saveCache(context, "ups_appid", upsappid, -1L);
            Proxy_Common_CacheManager.saveCache(context, "ups_exid", upspluginid, -1L);
            //用户系统SDK初始化
            UPSUtils.initUserSystem(context);
        }
    }

    public static UPS getInstance() {
        // Created on the first call; every later call returns the same object.
        if (null == mInstance) {
            mInstance = new UPS();
        }
        return mInstance;
    }

    /**
     * 展示当前的用户系统 void
     *
     * @Title: showUserSystem
     */
    public void showUserSystem(Context context) {
        // mContext is set only by a successful initUserSystem call.
        if (null == mContext) {
            Toast.makeText(context, context.getString(R.string.ups_no_init), Toast.LENGTH_SHORT).show();
        } else {
            //判断网络
            if (NetUtils.isNetConnected(context)) {
                mLoadingDialog = LoadingDialog.createLoadingDialog(context,
                        context.getString(R.string.ups_net_request_data));
                mLoadingDialog.show();
                //请求主页数据
                mHomeHandler = new UpsHomeHandler(context, mLoadingDialog);
                HomeRunnable homeRunnable = new HomeRunnable(context, mHomeHandler);
                // The request runs off the calling thread, so showUserSystem returns at once.
                new Thread(homeRunnable).start();
            } else {
                //网络不可用
                Toast.makeText(context, context.getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 添加外部接口 void
     *
     * @Title: setUpsListener
     */
    private static UPSListener mListener;

    public void setUpsListener(UPSListener listener) {
        // The field is static, so the listener stays in place for as long as the class is loaded.
        this.mListener = listener;
    }

    public UPSListener getListener() {
        return mListener;
    }

    /**
     * 更改标题头
     *
     * @param titleText
     */
    public void setUpsTitleText(String titleText) {
        // Uses the host context saved by initUserSystem, not a context passed in here.
        Proxy_Common_CacheManager.saveCache(mContext, "ups_main_title", titleText, -1L);
    }

    /**
     * 主页背景色和分割线设置
     *
     * @param bgcolor     背景颜色
     * @param divideColor 分割线颜色
     */
    public void setUpsMainBg(String bgcolor, String divideColor) {
        Proxy_Common_CacheManager.saveCache(mContext, "ups_main_bgcolor", bgcolor, -1L);
        Proxy_Common_CacheManager.saveCache(mContext, "ups_main_divideColor", divideColor, -1L);
    }

    public void setUpsChannel(String ups_channel) {
        Proxy_Common_CacheManager.saveCache(mContext, "ups_channel", ups_channel, -1L);
    }

    public void setAppVersionCode(int versionCode) {
        // Stored as an int under the key ups_app_vc.
        Proxy_Common_CacheManager.saveCache(mContext, "ups_app_vc", versionCode, -1L);
    }

    private static UPSExitListener mUpsExitListener;

    public static UPSExitListener getUpsExitListener() {
        return mUpsExitListener;
    }

    /**
     * Static, so it can be set without calling getInstance.
     */
    public static void setUpsExitListener(UPSExitListener mUpsExitListener) {
        UPS.mUpsExitListener = mUpsExitListener;
    }
}
