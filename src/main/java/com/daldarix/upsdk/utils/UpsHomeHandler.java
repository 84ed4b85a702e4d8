/*
 * Handles the home-page request result: on HTTP 200 it closes the loading dialog and opens
 * UpsMainActivity with the reply body as "home_json"; on MSG_FAILED it closes the dialog and
 * toasts a network hint. Other what codes are ignored.
 */
package com.daldarix.upsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;

import java.net.HttpURLConnection;

/**
 * 首页请求的结果：成功打开主页并传入首页数据，失败提示检查网络
 */
public class UpsHomeHandler extends Handler {
    private static final int FULL_UPS_MAIN_DATA = 3000;

    private Context mContext;
    private Dialog mLoadingDialog;

    public UpsHomeHandler(Context context, Dialog loadingDialog) {
        mContext = context;
        mLoadingDialog = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HttpURLConnection.HTTP_OK:
                dismissDialog();
                Intent intent = new Intent(mContext, UpsMainActivity.class);
                intent.putExtra("ups_main_type", FULL_UPS_MAIN_DATA);
                intent.putExtra("home_json", msg.obj.toString());
                // Starting an activity from a non-Activity context, such as the application
                // context, requires FLAG_ACTIVITY_NEW_TASK.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
                break;
            case UpsHttpRunnableTask.MSG_FAILED:
                dismissDialog();
                Toast.makeText(mContext, mContext.getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void dismissDialog() {
        // The isShowing check leaves a dialog that is absent or already closed alone.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
