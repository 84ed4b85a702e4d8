/*
 * Callbacks for a summary list load. The success callback may throw ErrorCodeException or
 * NetworkException back to its caller.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public interface AppSummaryDataInterface {

	void onLoadAppSumDataSuccess(Context context, AppSummaryObjectList list)
			throws ErrorCodeException, NetworkException;

	void onLoadAppSumDataFailed();

	void onLoadAppSumDataFailedWithErrorCode(int code);
}
