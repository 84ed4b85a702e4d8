package com.daldarix.upsdk.rice.os.df;

import android.os.Handler;
import android.os.Message;

final class OfferWallMessageHandler extends Handler {

	@Override
	public void dispatchMessage(Message msg) {
		// Codes 3000 to 3005 go to the notify listeners, and any other code skips the switch.
		// Every message still reaches super.dispatchMessage. Code 3002 passes msg.obj, the others
		// msg.arg1.
		switch (msg.what) {
			case 3000: {
				DownloadLimitListeners.getInstance().notifyDownloadLimited(msg.arg1);
			}
			break;
			case 3001 : {
				DiyAppNotifyDispatcher.getInstance().notifyDownloadStart(msg.arg1);
			}
			break;
			case 3002 : {
				DiyAppNotifyDispatcher.getInstance().notifyDownloadProgress(msg.obj);
			}
			break;
			case 3003 : {
				DiyAppNotifyDispatcher.getInstance().notifyDownloadSuccess(msg.arg1);
			}
			break;
			case 3004 : {
				DiyAppNotifyDispatcher.getInstance().notifyDownloadFailed(msg.arg1);
			}
			break;
			case 3005 : {
				DiyAppNotifyDispatcher.getInstance().notifyInstallSuccess(msg.arg1);
			}
			break;
		}
		super.dispatchMessage(msg);
	}

}
