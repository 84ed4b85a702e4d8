/*
 * Holds one offer-wall task in a shape shared by four SDK sources: a TASK_TYPE tag, one slot per
 * source for that source's own task object, and common display fields such as name, points, icon,
 * descriptions, package data, a detail link and an extension list. Callers fill it through plain
 * setters, and nothing in this class ties the tag to which source slot is set. compareTo sorts by
 * point in descending order, so the highest-paying tasks come first. The class implements
 * Serializable so a whole task can be handed on in serialized form.
 */
package com.daldarix.upsdk.tasks;

import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务实体类
 */

public class ZhuanPlatform extends ZhuanObject implements Comparable<ZhuanPlatform>, Serializable {
	
	// 接入SDK实体类
	private TASK_TYPE mTaskType;
	private AppSummaryObject mYoumiTask;
	private DianjoyObject mDianjoyTask;
	private DowTaskObject mDowTaskObject;
	private DianruObject mDianruObject;
	
	// 统一赋值
	private String appName; 	// 应用名称
	/**
	 * Reward amount. It is the only field compareTo reads.
	 */
	private double point; 		// 积分数量
	private String iconUrl; 	// icon图标
	private String adShortDesc; // 广告短描述
	private String appPkgName; 	// 应用包名
	private String description; // 应用描述
	private String appPkgSize; 	// 应用包大小
	private String setupTips; 	// 安装指引提示  
	private String detailUrl; 	// 积分墙url地址
	/**
	 * Stays null until setList is called; getList hands back this same list object.
	 */
	private ArrayList<ZhuanTaskExtend> list; 	// 任务扩展集合
	/**
	 * Kept apart from point, so changing it never changes the sort order set by compareTo.
	 */
	private double currentPoint;	// 用于积分墙动态更新
	private String currentDesc;		// 用于积分墙动态更新
	
	// 任务排序，积分高的在前
	@Override
	public int compareTo(ZhuanPlatform obj) {
		// Returning 0 for equal points means a sorted collection that relies on this ordering
		// treats two tasks with the same points as equal, whatever their other fields.
		if (this.point == obj.point) {
            return 0;
        } else {
           // A higher point gives -1, so it sorts earlier: 5.0 against 3.0 returns -1 and 3.0
           // against 5.0 returns 1. If either value is NaN, both tests fail and the result is 0.
           return this.point < obj.point ? 1 : (this.point > obj.point ? -1 : 0);
        }
	}

	// SDK分类
	public enum TASK_TYPE {
		/**
		 * One value per source slot above; the tag is expected to match the slot that holds data.
		 */
		YOUMI, DIANJOY, DOW, DIANRU
	}
	
	public TASK_TYPE getmTaskType() {
		return mTaskType;
	}

	public void setmTaskType(TASK_TYPE mTaskType) {
		this.mTaskType = mTaskType;
	}
	
	public AppSummaryObject getmYoumiTask() {
		return mYoumiTask;
	}

	public void setmYoumiTask(AppSummaryObject mYoumiTask) {
		this.mYoumiTask = mYoumiTask;
	}
	
	public DianjoyObject getmDianjoyTask() {
		return mDianjoyTask;
	}

	public void setmDianjoyTask(DianjoyObject mDianjoyTask) {
		this.mDianjoyTask = mDianjoyTask;
	}
	
	public DowTaskObject getmDowTaskObject() {
		return mDowTaskObject;
	}

	public void setmDowTaskObject(DowTaskObject mDowTaskObject) {
		this.mDowTaskObject = mDowTaskObject;
	}
	
	public DianruObject getmDianruObject() {
		return mDianruObject;
	}

	public void setmDianruObject(DianruObject mDianruObject) {
		this.mDianruObject = mDianruObject;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAdShortDesc() {
		return adShortDesc;
	}

	public void setAdShortDesc(String adShortDesc) {
		this.adShortDesc = adShortDesc;
	}

	public String getAppPkgName() {
		return appPkgName;
	}

	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}

	public String getAppPkgSize() {
		return appPkgSize;
	}

	public void setAppPkgSize(String appPkgSize) {
		this.appPkgSize = appPkgSize;
	}

	public String getSetupTips() {
		return setupTips;
	}

	public void setSetupTips(String setupTips) {
		this.setupTips = setupTips;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the list show up in this task.
	 */
	public ArrayList<ZhuanTaskExtend> getList() {
		return list;
	}

	public void setList(ArrayList<ZhuanTaskExtend> list) {
		this.list = list;
	}

	public double getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(double currentPoint) {
		this.currentPoint = currentPoint;
	}

	public String getCurrentDesc() {
		return currentDesc;
	}

	public void setCurrentDesc(String currentDesc) {
		this.currentDesc = currentDesc;
	}
}
