/*
 * Passes the start of a download of its ad id to its one listener through onDownloadStart.
 */
package com.daldarix.upsdk.rice.os.df;

class DownloadStartTask extends DiyAppNotifyTask {

	DownloadStartTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		super(dispatcher, listener, id);
	}

	@Override
	void deliver() {
		listener.onDownloadStart(id);
	}

}
