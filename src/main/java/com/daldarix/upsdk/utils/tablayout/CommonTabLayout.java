/*
 * Horizontal bar of equal-width TextView tabs built from CustomTabEntity titles and icons.
 * setTabData rebuilds the children, each click compares its tagged index with mCurrentTab to pick
 * select or reselect, and updateTabs restyles every tab from mCurrentTab. dispatchDraw then paints
 * the indicator under the selected child after the children are drawn.
 */
package com.daldarix.upsdk.utils.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 等宽的文字标签栏，选中的标签下方画指示条。
 * 点击其他标签回调onTabSelect，点击当前标签回调onTabReselect；setCurrentTab只切换选中，不回调
 */
public class CommonTabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFFF9692C;
    private static final int COLOR_UNSELECTED = 0xFF666666;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorHeight;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 2dp in pixels, e.g. 6 px at density 3; the cast drops fractional pixels.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        // The list is kept by reference, not copied; updateTabs reads it by child index, so it
        // must keep at least as many entries as there are tabs.
        mTabEntities = tabEntities == null ? new ArrayList<CustomTabEntity>() : tabEntities;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mTabEntities.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(mTabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, padding, 0, padding);
            // The tag stores the index so the shared click logic can recover which tab was tapped.
            tab.setTag(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        // Selection changes before onTabSelect runs, so the listener already sees
                        // the new current tab.
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            // Zero width with weight 1 splits the width evenly, e.g. three tabs in 900 px get 300
            // px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection while it is in range; e.g. shrinking to two tabs with tab 4 selected
        // resets it to 0.
        if (mCurrentTab >= mTabEntities.size()) {
            mCurrentTab = 0;
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        // Indexes outside the current children are ignored, and no listener is called.
        if (currentTab < 0 || currentTab >= getChildCount()) {
            return;
        }
        mCurrentTab = currentTab;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setSelected(selected);
            CustomTabEntity entity = mTabEntities.get(i);
            // The top compound drawable switches between selected and unselected icon; a resource
            // id of 0 shows no icon.
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Guards the empty bar, where mCurrentTab is 0 and there is no child to draw under.
        if (mCurrentTab < getChildCount()) {
            View tab = getChildAt(mCurrentTab);
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }
}
