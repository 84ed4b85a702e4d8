/*
 * Holds one own-media promotion entry built on ZhuanObject: title, description, icon URL, reward
 * in yuan and the page URL that is opened. Each field has a plain getter and setter with no
 * checks.
 */
package com.daldarix.upsdk.tasks;

/**
 * 自有媒体推广任务，点击后在内置浏览器中打开
 */
public class ZhuanOwnmedia extends ZhuanObject {

	private String mAppName;		// 标题
	private String mDescription;	// 描述
	private String mIconUrl;		// icon图标
	/**
	 * A newly constructed object holds 0.0 here until setPrice runs, so NaN appears only if a
	 * caller sets it.
	 */
	private double mPrice;			// 奖励（元），服务端未给出时为NaN
	private String mHtmlUrl;		// 推广页面地址

	public ZhuanOwnmedia() {
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		this.mPrice = price;
	}

	public String getHtmlUrl() {
		return mHtmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.mHtmlUrl = htmlUrl;
	}
}
