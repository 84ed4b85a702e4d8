/*
 * Vertical linear layout manager whose default item layout params fill the parent in both width
 * and height.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecycleLayoutManager extends LinearLayoutManager {

    public RecycleLayoutManager(Context context) {
        super(context);
    }

    /**
     * Applies to children added without their own params, so such items take the full width and
     * height.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
}
