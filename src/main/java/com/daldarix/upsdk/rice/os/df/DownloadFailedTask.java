/*
 * Passes a failed download of its ad id to its one listener through onDownloadFailed.
 */
package com.daldarix.upsdk.rice.os.df;

class DownloadFailedTask extends DiyAppNotifyTask {

	DownloadFailedTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		super(dispatcher, listener, id);
	}

	@Override
	void deliver() {
		listener.onDownloadFailed(id);
	}

}
