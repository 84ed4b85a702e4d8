/*
 * Runs one share-ad page request for DiyOfferWallManager and reports the outcome to the listener
 * on whichever thread runs the task.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.Logger;

/**
 * request ad object list in child thread
 *
 */
class ShareAdRequestTask implements Runnable {
	
	final int pageIndex;
	final int adNumPerPage;
	final OnRequestShareAdObjectListListener listener;
	final DiyOfferWallManager manager;
	
	ShareAdRequestTask(DiyOfferWallManager manager, int pageIndex, 
            int adNumPerPage, OnRequestShareAdObjectListListener listener){
		this.manager = manager;
		this.pageIndex = pageIndex;
		this.adNumPerPage = adNumPerPage;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			ShareAdObjectList list = manager.getShareAdObjectList(pageIndex, adNumPerPage);
			// The list is null when the implementation or its JSON failed, and the listener still
			// gets the success callback then.
			listener.onRequestShareAdSuccessed(manager.context, list);
		} catch (NetworkException e){
			// Each failure callback has its own try, so a listener exception there is logged
			// instead of escaping the task.
			try {
				listener.onRequestShareAdFailed();
			} catch (Throwable t) {Logger.logException(t);}
		} catch (ErrorCodeException e){
			try {
				listener.onRequestShareAdFailedWithErrorCode(e.getErrCode());
			} catch (Throwable t) {Logger.logException(t);}
		} catch (Throwable e) {
			// An exception from the success callback lands here and is only logged; no failure
			// callback follows.
			Logger.logException(Constants.shareAdRequestErrorMessage(), e);
		}
	}

}
