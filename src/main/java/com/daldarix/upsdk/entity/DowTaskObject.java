/*
 * Serializable holder for a single int ad id, which reads 0 until set.
 */
package com.daldarix.upsdk.entity;

import java.io.Serializable;

/**
 * 道盟广告标识
 */
public class DowTaskObject implements Serializable {
    private int mTaskId;        // 广告ID

    public DowTaskObject() {
    }

    public int getTask_id() {
        return mTaskId;
    }

    public void setTask_id(int task_id) {
        this.mTaskId = task_id;
    }
}
