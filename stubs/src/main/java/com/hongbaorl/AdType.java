// Stand-in for the Dianjoy (点乐) offer-wall SDK: the kind of offer a download or task belongs to.
package com.hongbaorl;

public enum AdType {
	ADLIST, ADTIMETASKLIST, ADSIGNTASKLIST, ADINSTALLTASKLIST
}
