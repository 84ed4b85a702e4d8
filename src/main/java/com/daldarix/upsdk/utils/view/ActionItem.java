/*
 * Plain holder for an action item: an icon, a title and an optional URL, kept in public fields
 * that are read directly.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
    public Drawable mDrawable;
    public String mTitle;
    public String mUrl;
    public ActionItem(Drawable drawable,String title,String url){
        mDrawable = drawable;
        this.mTitle = title;
        this.mUrl = url;
    }
    /**
     * Resolves the title and icon from resource IDs. mUrl stays null here, so code that reads mUrl
     * must allow for that.
     */
    public ActionItem(Context context,int title,int drawable){
        this.mTitle = context.getResources().getString(title);
        this.mDrawable = context.getResources().getDrawable(drawable);
    }
    public ActionItem(Context context,String title,String url,int drawable){
        this.mTitle = title;
        this.mUrl =url;
        this.mDrawable = context.getResources().getDrawable(drawable);
    }
}
