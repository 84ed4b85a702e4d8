/*
 * Passes a finished download of its ad id to its one listener through onDownloadSuccess.
 */
package com.daldarix.upsdk.rice.os.df;

class DownloadSuccessTask extends DiyAppNotifyTask {

	DownloadSuccessTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		super(dispatcher, listener, id);
	}

	@Override
	void deliver() {
		listener.onDownloadSuccess(id);
	}

}
