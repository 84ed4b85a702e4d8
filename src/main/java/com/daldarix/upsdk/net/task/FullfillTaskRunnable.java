/*
 * Asks the MyTaskManager singleton to load its normal list and then its extend list, in that
 * order, on whatever thread runs this task.
 */
package com.daldarix.upsdk.net.task;

import android.content.Context;

import com.daldarix.upsdk.tasks.MyTaskManager;

/**
 * 首页数据要求填充任务时，在后台预先加载普通和深度任务列表
 */
public class FullfillTaskRunnable implements Runnable {
    private Context mContext;

    public FullfillTaskRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        MyTaskManager taskManager = MyTaskManager.getInstance(mContext);
        taskManager.LoadNormalList();
        taskManager.LoadExtendList();
    }
}
