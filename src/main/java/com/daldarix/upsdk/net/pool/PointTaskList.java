package com.daldarix.upsdk.net.pool;

/**
 * 积分任务队列：加入的任务交给线程池执行
 */
public class PointTaskList {
    private ThreadPoolManager mThreadPoolManager;

    public PointTaskList(ThreadPoolManager threadPoolManager) {
        this.mThreadPoolManager = threadPoolManager;
    }

    /**
     * @return false once the pool has stopped
     */
    public boolean addTask(Runnable task) {
        return mThreadPoolManager.addTask(task);
    }
}
