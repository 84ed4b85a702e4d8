package com.daldarix.upsdk.rice.update;

import android.content.Context;

import com.daldarix.upsdk.core.AppInfo;
import com.daldarix.upsdk.core.JsonUtils;
import com.daldarix.upsdk.core.Logger;
import com.daldarix.upsdk.core.StringUtils;

import org.json.JSONObject;

/**
 * 
 * 应用更新信息
 */
public class AppUpdateInfo {

	private int versionCode;
	private String versionName;
	private String updateTips;
	private String url;
	
	/**
	 * The fields keep their defaults (0 and null) unless "c" is 0, "d" is an object, "url" is
	 * non-empty and "vc" is above the installed version code.
	 */
	public AppUpdateInfo (Context context, String jsonString) {
		try {
			if (!StringUtils.isEmpty(jsonString)) {
				JSONObject json = JsonUtils.parse(jsonString);
				if (json != null) {
					int code = JsonUtils.getInt(json, "c", 0);
					if (code == 0) {
						JSONObject detail = JsonUtils.getJSONObject(json, "d", null);
						if (detail != null) {
							String url = JsonUtils.getString(detail, "url", null);
							if (!StringUtils.isEmpty(url)) {
								int versionCode = JsonUtils.getInt(detail, "vc", 0);
								// For example, with installed 12, a "vc" of 13 fills the fields,
								// but 12 leaves them empty. Any exception is logged and also
								// leaves the defaults.
								if (versionCode > AppInfo.getVersionCode(context)) {
									String versionName = JsonUtils.getString(detail, "vn", null);
									String updateTips = JsonUtils.getString(detail, "tips", null);
									
									this.setUpdateTips(updateTips);
									this.setUrl(url);
									this.setVersionCode(versionCode);
									this.setVersionName(versionName);
								}
							}	
						}
					}
				}
			}
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
	}
	
	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	void setUpdateTips(String tips) {
		this.updateTips = tips;
	}
	
	void setUrl(String url) {
		this.url = url;
	}
	
	public String getUpdateTips() {
		return updateTips;
	}
	
	public String getUrl() {
		return url;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
}
