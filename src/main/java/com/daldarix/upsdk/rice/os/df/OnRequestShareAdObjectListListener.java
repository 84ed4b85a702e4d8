/*
 * Callbacks for a share ad list request: success, plain failure, or failure with a code.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public interface OnRequestShareAdObjectListListener {

	void onRequestShareAdSuccessed(Context context, ShareAdObjectList list);

	void onRequestShareAdFailed();

	void onRequestShareAdFailedWithErrorCode(int code);
}
