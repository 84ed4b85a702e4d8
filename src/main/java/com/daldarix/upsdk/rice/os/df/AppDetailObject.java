package com.daldarix.upsdk.rice.os.df;

public class AppDetailObject extends AppSummaryObject {

	public AppDetailObject() {
	}

	/**
	 * Copies every field through the a-z JSON; a null summary gives an empty detail.
	 */
	public AppDetailObject(AppSummaryObject summary) {
		if (summary != null) {
			fromJson(summary.toJson());
		}
	}

	@Override
	void fromJson(String json) {
		if (json != null) {
			super.fromJson(json);
		}
	}
}
