// Stand-in for the Dianru (点入) SDK: receives the body of a Dianru request.
package com.sellevo.dr.http;

public interface DRCallback {

	void callback(String data);
}
