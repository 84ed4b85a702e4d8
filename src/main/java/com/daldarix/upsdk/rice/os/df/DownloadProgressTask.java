/*
 * Carries one progress snapshot, the current, total, percent and left values, and passes them
 * unchanged to onDownloadProgressUpdate for its ad id.
 */
package com.daldarix.upsdk.rice.os.df;

class DownloadProgressTask extends DiyAppNotifyTask {

	final long current;
	final long total;
	final int percent;
	final long left;

	DownloadProgressTask(DiyAppNotifyDispatcher dispatcher, DiyAppNotify listener, int id,
			long current, long total, int percent, long left) {
		super(dispatcher, listener, id);
		this.current = current;
		this.total = total;
		this.percent = percent;
		this.left = left;
	}

	@Override
	void deliver() {
		listener.onDownloadProgressUpdate(id, current, total, percent, left);
	}

}
