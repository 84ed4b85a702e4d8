/*
 * Singleton that runs request tasks on a fixed pool of three threads; requests beyond three wait
 * in the executor's queue in arrival order.
 */
package com.daldarix.upsdk.net;

import android.content.Context;

import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求队列，请求在后台线程执行，结果经各请求的Handler返回
 */
public class UpsHttpManager {
    private static final int POOL_SIZE = 3;

    private static UpsHttpManager mInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    private UpsHttpManager() {
    }

    /**
     * The context is not used; one instance serves the whole process.
     */
    public static synchronized UpsHttpManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UpsHttpManager();
        }
        return mInstance;
    }

    public void addRequest(UpsHttpRunnableTask task) {
        // A null task makes the executor throw NullPointerException.
        mExecutor.execute(task);
    }
}
