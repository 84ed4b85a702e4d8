// Stand-in for the Dianjoy (点乐) offer-wall SDK: result of DevInit.getTaskAdList (one call, once).
package com.hongbaorl;

import java.util.List;

public interface GetAdTaskListListener {

	void getAdListSucceeded(List list);

	void getAdListFailed(String message);
}
