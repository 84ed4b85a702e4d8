/*
 * Holds the fields of one ad as a single object, including both the download address and the deep
 * task address. Every field is private, and its getter and setter store and return the value
 * unchanged, with no checks or conversion. Every field is a String or an int, so the whole object
 * can go through Java serialization.
 */
package com.daldarix.upsdk.tasks;

import java.io.Serializable;

/**
 * 点入广告实体类，保存回传给点入SDK的字段及深度任务地址
 */
public class DianruObject implements Serializable {

	private int mType;				// 广告类型
	private String mTitle;			// 广告计费标题
	private String mCid;			// 用户在点入平台的CID
	private String mAdid;			// 广告ID
	private String mAppPkgName;		// 广告文件包名
	private String mRuntime;		// 安装后的可运行包名
	/**
	 * Counts, times and sizes in this class are kept as text exactly as set. Code that compares
	 * them must parse them first and handle null.
	 */
	private String mActiveNum;		// 激活类型
	private String mActiveTime;		// 激活运行时间
	private String mCurrentDesc;	// 当前进度说明
	private String mUrl;			// 下载地址
	private String mDeepTaskUrl;	// 深度任务地址
	private String mIcon;			// icon图标
	private String mAppPkgSize;		// 应用包大小
	private String mDescription;	// 应用描述
	private String mAdShortDesc;	// 广告短描述
	/**
	 * Besides mType, this is the only int field. Unset, it reads 0, which callers cannot tell
	 * apart from a real zero reward.
	 */
	private int mPoint;				// 奖励（分）

	/**
	 * Leaves every String null and every int 0 until the setters run.
	 */
	public DianruObject() {
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		this.mCid = cid;
	}

	public String getAdid() {
		return mAdid;
	}

	public void setAdid(String adid) {
		this.mAdid = adid;
	}

	public String getAppPkgName() {
		return mAppPkgName;
	}

	public void setAppPkgName(String appPkgName) {
		this.mAppPkgName = appPkgName;
	}

	public String getRuntime() {
		return mRuntime;
	}

	public void setRuntime(String runtime) {
		this.mRuntime = runtime;
	}

	public String getActiveNum() {
		return mActiveNum;
	}

	public void setActiveNum(String activeNum) {
		this.mActiveNum = activeNum;
	}

	public String getActiveTime() {
		return mActiveTime;
	}

	public void setActiveTime(String activeTime) {
		this.mActiveTime = activeTime;
	}

	public String getCurrentDesc() {
		return mCurrentDesc;
	}

	public void setCurrentDesc(String currentDesc) {
		this.mCurrentDesc = currentDesc;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getDeepTaskUrl() {
		return mDeepTaskUrl;
	}

	public void setDeepTaskUrl(String deepTaskUrl) {
		this.mDeepTaskUrl = deepTaskUrl;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getAppPkgSize() {
		return mAppPkgSize;
	}

	public void setAppPkgSize(String appPkgSize) {
		this.mAppPkgSize = appPkgSize;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getAdShortDesc() {
		return mAdShortDesc;
	}

	public void setAdShortDesc(String adShortDesc) {
		this.mAdShortDesc = adShortDesc;
	}

	public int getPoint() {
		return mPoint;
	}

	public void setPoint(int point) {
		this.mPoint = point;
	}
}
