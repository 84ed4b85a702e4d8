package com.daldarix.upsdk.net.pool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 线程池：任务按类型约定的顺序排队，由固定数量的工作线程执行
 */
public class ThreadPoolManager {
    /** 先进先出 */
    public static final int TYPE_FIFO = 0;
    /** 后进先出 */
    public static final int TYPE_LIFO = 1;

    private final int mType;
    private final int mPoolSize;
    private final LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private Thread[] mWorkers;
    private volatile boolean mIsRunning;

    public ThreadPoolManager(int type, int poolSize) {
        this.mType = type;
        this.mPoolSize = poolSize > 0 ? poolSize : 1;
    }

    public synchronized void start() {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mWorkers = new Thread[mPoolSize];
        for (int i = 0; i < mPoolSize; i++) {
            mWorkers[i] = new Worker("ups_pool_worker_" + i);
            mWorkers[i].start();
        }
    }

    /**
     * Drops the queued tasks and ends the workers; a task already running is interrupted.
     */
    public synchronized void stop() {
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;
        mTaskQueue.clear();
        for (Thread worker : mWorkers) {
            worker.interrupt();
        }
        mWorkers = null;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * @return false when the pool is not running, and the task is then not queued
     */
    public boolean addTask(Runnable task) {
        if (task == null || !mIsRunning) {
            return false;
        }
        if (mType == TYPE_LIFO) {
            mTaskQueue.offerFirst(task);
        } else {
            mTaskQueue.offerLast(task);
        }
        return true;
    }

    private class Worker extends Thread {
        Worker(String name) {
            super(name);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (mIsRunning) {
                Runnable task;
                try {
                    task = mTaskQueue.takeFirst();
                } catch (InterruptedException e) {
                    break;
                }
                try {
                    task.run();
                } catch (Throwable e) {
                }
            }
        }
    }
}
