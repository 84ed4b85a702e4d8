/*
 * Holds fixed strings behind static methods: two fully qualified class names, a set of method
 * names, Chinese error messages, field labels for text summaries of ad data, and display texts for
 * status and type values. Each method returns a literal, and the class keeps no state.
 */
package com.daldarix.upsdk.core;

public class Constants {

	/**
	 * These class names exist only as text, so renaming or moving either class needs the string
	 * updated by hand; the compiler cannot catch a mismatch.
	 */
	public static String implClassName() { return "com.daldarix.upsdk.core.sdk.OfferWallImpl"; }
	public static String bridgeClassName() { return "com.daldarix.upsdk.core.sdk.DownloadBridge"; }

	/**
	 * Method names held as plain strings; they must match their target methods exactly, including
	 * case, and renaming those methods will not update them.
	 */
	public static String registerToWxMethod() { return "registerToWx"; }
	public static String canShowShareTaskOpenToastMethod() { return "canShowShareTaskOpenToast"; }
	public static String getSignatureMd5Method() { return "getSignatureMd5"; }
	public static String setShowShareTaskOpenToastMethod() { return "setShowShareTaskOpenToast"; }
	public static String shareAdMethod() { return "shareAd"; }
	public static String openOrDownloadAppMethod() { return "openOrDownloadApp"; }
	public static String handleIntentMethod() { return "handleIntent"; }
	public static String onAppLaunchMethod() { return "onAppLaunch"; }
	public static String onAppExitMethod() { return "onAppExit"; }
	public static String getAppDetailDataMethod() { return "getAppDetailData"; }
	public static String getOfferWallAdListMethod() { return "getOfferWallAdList"; }
	public static String getShareAdObjectListMethod() { return "getShareAdObjectList"; }
	public static String queryIntSettingMethod() { return "queryIntSetting"; }
	public static String queryIntSettingOrZeroMethod() { return "queryIntSettingOrZero"; }

	/**
	 * User-facing messages for a null listener and for each of the three requests that can fail.
	 */
	public static String shareAdListenerNullMessage() { return "分享广告列表的监听器为空"; }
	public static String appDetailListenerNullMessage() { return "广告详情的监听器为空"; }
	public static String offerWallListenerNullMessage() { return "积分墙广告列表的监听器为空"; }
	public static String appDetailErrorMessage() { return "获取广告详情失败"; }
	public static String appSummaryErrorMessage() { return "获取积分墙广告列表失败"; }
	public static String shareAdRequestErrorMessage() { return "获取分享广告列表失败"; }

	/**
	 * Each label after the two titles starts with a newline, so joining title, label and value
	 * puts every field on its own line; for example summaryTitle() + adIdLabel() + id renders the
	 * title, then a line reading 广告ID: followed by the id.
	 */
	public static String shareAdLabel() { return "分享广告:"; }
	public static String summaryTitle() { return "积分墙广告:"; }
	public static String adIdLabel() { return "\n广告ID: "; }
	public static String adNameLabel() { return "\n广告名称: "; }
	public static String adSloganLabel() { return "\n广告语: "; }
	public static String iconUrlLabel() { return "\n图标地址: "; }
	public static String pointsLabel() { return "\n积分: "; }
	public static String pointsUnitLabel() { return "\n积分单位: "; }
	public static String shareContentTypeLabel() { return "\n分享内容类型: "; }
	public static String showContentLabel() { return "\n分享内容: "; }
	public static String totalIncomeLabel() { return "\n总收入: "; }
	public static String balanceShowCountLabel() { return "\n余额显示次数: "; }
	public static String sharedStatusLabel() { return "\n分享状态: "; }
	public static String appNameLabel() { return "\n应用名称: "; }
	public static String packageNameLabel() { return "\n包名: "; }
	public static String versionCodeLabel() { return "\n版本号: "; }
	public static String appSizeLabel() { return "\n应用大小: "; }
	public static String actionTypeLabel() { return "\n行为类型: "; }
	public static String taskStatusLabel() { return "\n任务状态: "; }
	public static String downloadStatusLabel() { return "\n下载状态: "; }
	public static String taskStepsLabel() { return "\n任务步骤: "; }
	public static String urlLabel() { return "\n地址: "; }
	public static String adFormLabel() { return "\n广告形式: "; }
	public static String rewardsCountLabel() { return "\n奖励次数: "; }
	public static String extraTaskListLabel() { return "\n追加任务: "; }

	/**
	 * Display texts for status, action, form and download values; adFormTextOther is the only
	 * general fallback in this set.
	 */
	public static String adTaskStatusText1() { return "可做"; }
	public static String adTaskStatusText2() { return "已完成"; }
	public static String adTaskStatusText4() { return "有追加任务"; }
	public static String actionTypeText3() { return "安装并体验"; }
	public static String actionTypeText5() { return "注册"; }
	public static String adFormText0() { return "APK下载"; }
	public static String adFormText1() { return "应用商店"; }
	public static String adFormText2() { return "网页"; }
	public static String adFormTextOther() { return "其他"; }
	public static String downloadStatusText0() { return "未下载"; }
	public static String downloadStatusText1() { return "下载中"; }
	public static String downloadStatusText2() { return "已下载"; }
}
