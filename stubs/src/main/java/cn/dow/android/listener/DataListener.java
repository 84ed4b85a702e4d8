// Stand-in for the DOW offer-wall SDK: the callback of its list and detail requests.
package cn.dow.android.listener;

public interface DataListener {

	void onResponse(Object... args);

	void onError(String message);
}
