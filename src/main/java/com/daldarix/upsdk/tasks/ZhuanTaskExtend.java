/*
 * Serializable holder for one task step, its description text and its reward in yuan, set and read
 * through plain accessors with no validation.
 */
package com.daldarix.upsdk.tasks;

import java.io.Serializable;

/**
 * 任务步骤：步骤说明及奖励（元）
 */
public class ZhuanTaskExtend implements Serializable {

	private String mTaskDesc;	// 步骤说明
	private double mTaskPoint;	// 步骤奖励（元）

	public ZhuanTaskExtend() {
	}

	public String getTask_desc() {
		return mTaskDesc;
	}

	public void setTask_desc(String task_desc) {
		this.mTaskDesc = task_desc;
	}

	public double getTask_point() {
		return mTaskPoint;
	}

	public void setTask_point(double task_point) {
		this.mTaskPoint = task_point;
	}
}
