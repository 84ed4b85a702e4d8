/*
 * Callbacks for one app detail load: success, plain failure, or failure with a code.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public interface AppDetailDataInterface {

	void onLoadAppDetailDataSuccess(Context context, AppDetailObject detail);

	void onLoadAppDetailDataFailed();

	void onLoadAppDetailDataFailedWithErrorCode(int code);
}
