// Stand-in for the Dianjoy (点乐) offer-wall SDK: result of DevInit.download (main thread, once).
package com.hongbaorl;

public interface OnAddPointsListener {

	void addPointsSucceeded(String key, String name, int points);

	void addPointsFailed(String message);
}
