// Stand-in for the Dianjoy (点乐) offer-wall SDK: result of DevInit.getList (one call, once).
package com.hongbaorl;

import java.util.List;

public interface GetAdListListener {

	void getAdListSucceeded(List list);

	void getAdListFailed(String message);
}
