package com.daldarix.upsdk.rice.os.df;

/**
 * Told when a download asked through openOrDownloadApp was refused by a limit.
 */
public interface AdDownloadLimitListener {

	void onDownloadLimited();
}
