/*
 * Polls the user's totals on a fixed interval and tells the host when the total grows. run loops
 * on its own daemon thread, queuing one request into PointTaskList every five seconds, and stops
 * when the list refuses the task or the thread is interrupted. Each request task is given
 * PointHandler, which runs on the main thread, keeps the last total seen and calls
 * UPSListener.onTaskFinished with the new total only when a later reply is larger.
 */
package com.daldarix.upsdk.net.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UPSListener;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 积分监听：定时查询用户总收益，收益增加时通知宿主任务已完成
 */
public class PointTask extends Thread {
    private static final long POINT_INTERVAL_MS = 5 * 1000;
    private static final String POINT_URL = "http://api.service.example/user/home/data";

    private PointTaskList mPointTaskList;
    private Context mContext;
    private PointHandler mPointHandler = new PointHandler();

    public PointTask(PointTaskList pointTaskList, Context context) {
        super("ups_point_task");
        setDaemon(true);
        this.mPointTaskList = pointTaskList;
        // Only the application context is kept, so the long-lived thread holds no Activity; the
        // context passed must not be null.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Queues one points request per interval, and ends once the pool no longer takes jobs.
     */
    @Override
    public void run() {
        while (mPointTaskList.addTask(new UpsHttpRunnableTask(mContext, POINT_URL,
                new HashMap<String, String>(), mPointHandler))) {
            try {
                Thread.sleep(POINT_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Runs on the main thread. The first reply only records the total.
     */
    private static class PointHandler extends Handler {
        /**
         * -1 marks that no reply has arrived yet, so the first successful reply only records its
         * total; later replies notify only on a strict increase.
         */
        private double mLastTotalPoints = -1;
        private DecimalFormat mPointFormat = new DecimalFormat("#.##");

        PointHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals HTTP_OK and whose obj is non-null are parsed; others
            // leave the stored total unchanged.
            if (msg.what != HttpURLConnection.HTTP_OK || msg.obj == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                if (jsonObject.optInt("code") != 0) {
                    return;
                }
                // A reply without data, user or total_points throws JSONException, which is
                // ignored, so the stored total stays as it was.
                JSONObject user = jsonObject.getJSONObject("data").getJSONObject("user");
                double totalPoints = user.getDouble("total_points");
                // Example: replies of 3.5, 3.5 and 4.25 give no call, no call, then
                // onTaskFinished("4.25"); the value passed is the new total, not the gain.
                if (mLastTotalPoints >= 0 && totalPoints > mLastTotalPoints) {
                    UPSListener listener = UPS.getInstance().getListener();
                    if (listener != null) {
                        listener.onTaskFinished(mPointFormat.format(totalPoints));
                    }
                }
                mLastTotalPoints = totalPoints;
            } catch (JSONException e) {
            }
        }
    }
}
