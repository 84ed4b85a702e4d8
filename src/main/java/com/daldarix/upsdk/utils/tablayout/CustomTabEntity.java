/*
 * Supplies a tab's title and the drawable resources for its selected and unselected icons.
 */
package com.daldarix.upsdk.utils.tablayout;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();
    @DrawableRes
    int getTabUnselectedIcon();
}
