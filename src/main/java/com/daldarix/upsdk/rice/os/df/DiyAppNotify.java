package com.daldarix.upsdk.rice.os.df;

/**
 * Download and install events of the offer wall; id is the ad id.
 */
public interface DiyAppNotify {

	void onDownloadStart(int id);

	void onDownloadProgressUpdate(int id, long current, long total, int percent, long left);

	void onDownloadSuccess(int id);

	void onDownloadFailed(int id);

	void onInstallSuccess(int id);
}
