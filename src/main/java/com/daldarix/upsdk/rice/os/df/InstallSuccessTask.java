/*
 * Passes a completed install of its ad id to its one listener through onInstallSuccess.
 */
package com.daldarix.upsdk.rice.os.df;

class InstallSuccessTask extends DiyAppNotifyTask {

	InstallSuccessTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id) {
		super(dispatcher, listener, id);
	}

	@Override
	void deliver() {
		listener.onInstallSuccess(id);
	}

}
