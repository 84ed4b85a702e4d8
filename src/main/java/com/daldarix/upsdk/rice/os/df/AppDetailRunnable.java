package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.Logger;

class AppDetailRunnable implements Runnable {
	
	final AppSummaryObject summary;
	final AppDetailDataInterface listener;
	final DiyOfferWallManager manager;
	
	AppDetailRunnable(DiyOfferWallManager manager, AppSummaryObject summary, AppDetailDataInterface listener) {
		this.manager = manager;
		this.summary = summary;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Same contract as the summary loader: network and error-code failures go to the listener,
		// and a throwing callback is logged. Anything else, including a throwing success callback,
		// is only logged.
		try {
			AppDetailObject detail = manager.getAppDetailData(summary);
			listener.onLoadAppDetailDataSuccess(manager.context, detail);
		} catch (NetworkException e) {
			try {
				listener.onLoadAppDetailDataFailed();
			} catch (Throwable ex) {
				Logger.logThrowable(ex);
			}
		} catch (ErrorCodeException e) {
			try {
				listener.onLoadAppDetailDataFailedWithErrorCode(e.getErrCode());
			} catch (Throwable ex) {
				Logger.logThrowable(ex);
			}
		} catch (Throwable e) {
			Logger.logError(Constants.appDetailErrorMessage(), e);
		}
	}

}
