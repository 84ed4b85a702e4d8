/*
 * Callbacks that receive a tab position when a tab is selected or reselected.
 */
package com.daldarix.upsdk.utils.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);
    void onTabReselect(int position);
}
