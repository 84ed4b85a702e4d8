/*
 * Fixed-size pool of daemon worker threads that take tasks from one FIFO queue. start and stop are
 * synchronized and do nothing when the pool is already in that state. addTask queues only while
 * running, and each worker loops until the running flag clears or it is interrupted.
 */
package com.daldarix.upsdk.net.pool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 线程池：任务先进先出(类型0)排队，由固定数量的工作线程执行
 */
public class ThreadPoolManager {
    private final int mPoolSize;
    private final LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private Thread[] mWorkers;
    /**
     * Volatile so addTask and the workers see the change made by stop without locking.
     */
    private volatile boolean mIsRunning;

    /**
     * @param type 排队方式，只有0：先进先出
     */
    public ThreadPoolManager(int type, int poolSize) {
        // The type argument is not used; a size of zero or less becomes one worker.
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

    /**
     * @return false when the pool is not running, and the task is then not queued
     */
    public boolean addTask(Runnable task) {
        if (task == null || !mIsRunning) {
            return false;
        }
        mTaskQueue.offerLast(task);
        return true;
    }

    private class Worker extends Thread {
        Worker(String name) {
            super(name);
            setDaemon(true);
        }

        @Override
        public void run() {
            // takeFirst blocks until a task arrives; the interrupt from stop wakes it and ends the
            // loop.
            while (mIsRunning) {
                Runnable task;
                try {
                    task = mTaskQueue.takeFirst();
                } catch (InterruptedException e) {
                    break;
                }
                // Throwables from a task are swallowed so one failing task does not end its
                // worker.
                try {
                    task.run();
                } catch (Throwable e) {
                }
            }
        }
    }
}
