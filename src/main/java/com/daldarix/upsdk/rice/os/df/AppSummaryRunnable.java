package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.Logger;

class AppSummaryRunnable implements Runnable {

	final int page;
	final int pageSize;
	final int type;
	final AppSummaryDataInterface listener;
	final DiyOfferWallManager manager;
	
	AppSummaryRunnable(DiyOfferWallManager manager, int type, int page, int pageSize, AppSummaryDataInterface listener) {
		this.manager = manager;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Network and error-code failures reach the listener, and a throwing failure callback is
		// only logged. Any other exception, including one thrown by the success callback, is only
		// logged and the listener hears nothing.
		try {
			AppSummaryObjectList dataList = manager.getOfferWallAdList(type, page, pageSize);
			listener.onLoadAppSumDataSuccess(manager.context, dataList);
		} catch (NetworkException e) {
			try {
				listener.onLoadAppSumDataFailed();
			} catch (Throwable ex) {
				Logger.logThrowable(ex);
			}
		} catch (ErrorCodeException e) {
			try {
				listener.onLoadAppSumDataFailedWithErrorCode(e.getErrCode());
			} catch (Throwable ex) {
				Logger.logThrowable(ex);
			}
		} catch (Throwable e) {
			Logger.logError(Constants.appSummaryErrorMessage(), e);
		}
	}

}
