/*
 * Plain serializable holder for one extended task with a string id and an int type; the id is null
 * and the type 0 until their setters run, and the accessors do no checking.
 */
package com.daldarix.upsdk.entity;

import java.io.Serializable;

/**
 * 点乐拓展任务标识
 */
public class DianjoyObject implements Serializable {
    private String mTaskId;     // 任务ID
    private int mTaskType;      // 任务类型：0签到 1时长 2安装

    public DianjoyObject() {
    }

    public String getTask_id() {
        return mTaskId;
    }

    public void setTask_id(String task_id) {
        this.mTaskId = task_id;
    }

    public int getTask_type() {
        return mTaskType;
    }

    public void setTask_type(int task_type) {
        this.mTaskType = task_type;
    }
}
