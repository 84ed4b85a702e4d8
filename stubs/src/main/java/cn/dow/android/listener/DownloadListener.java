// Stand-in for the DOW offer-wall SDK: the download events DOW.download reports (main thread).
package cn.dow.android.listener;

public interface DownloadListener {

	void onDownloadStart(int id);

	void onProgressChange(int id, long total, long process);

	void onDownloadSuccess(int id);

	void onDownloadFailed(int id, String pkgName);
}
