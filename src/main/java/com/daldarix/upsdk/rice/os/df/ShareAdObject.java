/*
 * Holds one share ad and converts it to and from the compact JSON form exchanged with the
 * implementation layer. toJson writes the fields under single-letter keys a to r and fromJson
 * reads the same keys back, so the two must change together. isValid decides whether an ad is
 * usable, and toString builds a labelled description for display or logs.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.JsonUtils;
import com.daldarix.upsdk.core.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAdObject implements Serializable {

	private String uniqueId;
	protected String pointsUnit;
	protected int adId;
	protected String adSubtitle;
	protected String adName;
	protected float points;
	protected String iconUrl;
	protected String adSlogan;
	protected String adContent;
	protected String showContent;
	protected String adUrl;
	protected int adType;
	protected int adQuota;
	/**
	 * -1 marks an unset content type, which isValid rejects.
	 */
	protected int shareContentType = -1;
	
	/**
	 * Only 1 counts as shared in hasAdSharedBefore; -1 is the unset value.
	 */
	protected int sharedStatus = -1;
	protected int balanceShowCount;
	protected float totalIncome;
	protected int adLevel;
	
	/**
	 * The id is y_3_ followed by System.currentTimeMillis(), so two objects made in the same
	 * millisecond get the same id; fromJson replaces it.
	 */
	public ShareAdObject() {
		StringBuilder builder = new StringBuilder(24);
		builder.append("y_").append(3).append("_");
		builder.append(System.currentTimeMillis());
		uniqueId = builder.toString();
	}
	
	String toJson() {
		JSONObject obj = new JSONObject();
		JsonUtils.putValue(obj, "a", pointsUnit);
		JsonUtils.putValue(obj, "b", adId);
		JsonUtils.putValue(obj, "c", adSubtitle);
		JsonUtils.putValue(obj, "d", adName);
		// Floats are written as strings and read back with Float.parseFloat, so points and
		// totalIncome round-trip through their decimal text.
		JsonUtils.putValue(obj, "e", String.valueOf(points));
		JsonUtils.putValue(obj, "f", iconUrl);
		JsonUtils.putValue(obj, "g", adSlogan);
		JsonUtils.putValue(obj, "h", adContent);
		JsonUtils.putValue(obj, "i", showContent);
		JsonUtils.putValue(obj, "j", adUrl);
		JsonUtils.putValue(obj, "k", shareContentType);
		JsonUtils.putValue(obj, "l", adType);
		JsonUtils.putValue(obj, "m", adQuota);

		JsonUtils.putValue(obj, "n", sharedStatus);
		JsonUtils.putValue(obj, "o", balanceShowCount);
		JsonUtils.putValue(obj, "p", String.valueOf(totalIncome));
		JsonUtils.putValue(obj, "q", adLevel);
		// Writing uniqueId lets fromJson restore it, so an object passed through toJson and
		// fromJson still passes the y_ prefix check in isValid.
		JsonUtils.putValue(obj, "r", uniqueId);
		return obj.toString();
	}
	/**
	 * assign attributes
	 */
	void fromJson(String jsonStr){
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// Missing keys get defaults: empty string for pointsUnit, 0 for adId and points, -1
			// for the other ints and totalIncome, null for the other strings. A string that does
			// not parse as JSON leaves every field unchanged.
			pointsUnit = JsonUtils.getString(obj, "a", "");
			adId = JsonUtils.getInt(obj, "b", 0);
			adSubtitle = JsonUtils.getString(obj, "c", null);
			adName = JsonUtils.getString(obj, "d", null);
			points = Float.parseFloat(JsonUtils.getString(obj, "e", "0"));
			iconUrl = JsonUtils.getString(obj, "f", null);
			adSlogan = JsonUtils.getString(obj, "g", null);
			adContent = JsonUtils.getString(obj, "h", null);
			showContent = JsonUtils.getString(obj, "i", null);
			adUrl = JsonUtils.getString(obj, "j", null);
			
			shareContentType = JsonUtils.getInt(obj, "k", -1);
			adType = JsonUtils.getInt(obj, "l", -1);
			adQuota = JsonUtils.getInt(obj, "m", -1);
			
			sharedStatus =  JsonUtils.getInt(obj, "n", -1);
			balanceShowCount = JsonUtils.getInt(obj, "o", -1);
			totalIncome = Float.parseFloat(JsonUtils.getString(obj, "p", "-1"));
			adLevel = JsonUtils.getInt(obj, "q", -1);
			// A payload without r leaves uniqueId null, which makes isValid return false.
			uniqueId = JsonUtils.getString(obj, "r", null);
		} catch (JSONException e) {}
	}
	
	/**
	 * 获取广告ID
	 */
	public int getAdId() {
		return adId;
	}
	/**
	 * 获取广告名称
	 */
	public String getAdName() {
		return adName;
	}
	/**
	 * 获取广告口号
	 */
	public String getAdSlogan() {
		return adSlogan;
	}
	/**
	 * 获取广告余额显示次数
	 */
	public int getBalanceShowCount() {
		return balanceShowCount;
	}
	/**
	 * 获取广告ICON URL
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	/**
	 * 获取广告积分
	 */
	public float getPoints() {
		return points;
	}
	/**
	 * 获取广告积分单位
	 */
	public String getPointsUnit() {
		return pointsUnit;
	}
	/**
	 * 获取广告分享内容类型
	 */
	public int getShareContentType() {
		return shareContentType;
	}
	/**
	 * 获取广告分享内容
	 */
	public String getShowContent() {
		return showContent;
	}
	/**
	 * 获取广告总收入
	 */
	public float getTotalIncome() {
		return totalIncome;
	}
	/**
	 * 判断广告是否已经分享过
	 */
	public boolean hasAdSharedBefore() {
		return sharedStatus == 1;
	}
	
	public boolean isValid() {
		// Rejects a missing or foreign id, unset content type, adType 0, negative adId or points,
		// empty name or slogan, and a slogan over 512 bytes in the default charset; under UTF-8,
		// 171 three-byte characters make 513 bytes and fail, while 170 make 510 and pass.
		if(StringUtils.isEmpty(uniqueId) || !uniqueId.startsWith("y_") || 
				shareContentType == -1 || adType == 0 
				|| adId < 0 || points < 0 
				|| StringUtils.isEmpty(adName) || StringUtils.isEmpty(adSlogan)
				|| adSlogan.getBytes().length > 512){
			return false;
		}
		// Content type 0 also needs an icon URL; other types do not.
		if(shareContentType == 0 && StringUtils.isEmpty(iconUrl)){
			return false;
		}
		// adContent must be present and at most 10 * 1024 = 10240 bytes.
		if(StringUtils.isEmpty(adContent) || adContent.getBytes().length > 10 * 1024){
			return false;
		}
		return true;
	}
	
	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
	
	/**
	 * Synchronized on the object while its fields are read; any exception while building falls
	 * back to Object.toString().
	 */
	@Override
	public synchronized String toString() {
		String result;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(Constants.shareAdLabel());
			builder.append(Constants.adIdLabel()).append(adId);
			builder.append(Constants.adNameLabel()).append(adName);
			builder.append(Constants.adSloganLabel()).append(adSlogan);
			builder.append(Constants.iconUrlLabel()).append(iconUrl);
			builder.append(Constants.pointsLabel()).append(points);
			builder.append(Constants.pointsUnitLabel()).append(pointsUnit);
			builder.append(Constants.shareContentTypeLabel());
			// Type 0 is labelled as a web page, 1 as an image, and any other value as invalid.
			if(shareContentType == 0) {
				builder.append("网页");
			}else if(shareContentType == 1){
				builder.append("图片");
			}else {
				builder.append("无效");
			}
			builder.append(Constants.showContentLabel()).append(showContent);
			builder.append(Constants.totalIncomeLabel()).append(totalIncome);
			builder.append(Constants.balanceShowCountLabel()).append(balanceShowCount);
			builder.append(Constants.sharedStatusLabel());
			// Only status 1 reads as completed; every other value, including the unset -1, reads
			// as not completed.
			if(sharedStatus == 1) {
				builder.append("已完成");
			}else {
				builder.append("未完成");
			}
			result = builder.toString();
		} catch (Throwable e) {
			result = super.toString();
		}
		return result;
	}
	public static final int REQUEST_ALL = 1;
}
