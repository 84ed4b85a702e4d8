/*
 * Shows one page per image address in a ViewPager and advances the pages every four seconds,
 * wrapping from the last page to the first. setImageResources builds the ImageViews and hands each
 * address to the listener's displayImage for loading; the adapter only attaches and detaches these
 * same views. Auto-advance runs only while the view is attached and has at least two pages. It
 * pauses while a finger is down and restarts on lift or cancel. Indicator dots are drawn over the
 * pager after the children, with mCurrent tracking the selected page.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 广告轮播图：每个地址一页，自动轮播，底部圆点指示当前页
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 4000;
    private static final int DOT_COLOR = 0xFFF9692C;
    private static final int DOT_COLOR_NORMAL = 0x88888888;

    private ViewPager mViewPager;
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    private ImageCycleViewListener mListener;
    private int mCurrent;
    private boolean mAttached;
    private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDotRadius;
    private float mDotSpace;

    /**
     * Reposts itself after each step, so the cycle continues until stopCycle removes it; with one
     * page or none it stops rescheduling. The modulo wraps page 2 of 3 back to page 0.
     */
    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size(), true);
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = 3 * density;
        mDotSpace = 10 * density;
        mViewPager = new ViewPager(context);
        // Keeps mCurrent in step with swipes and automatic advances alike, and redraws so
        // dispatchDraw moves the highlighted dot.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置轮播图片地址，替换原有的页面
     */
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
        mListener = listener;
        // Stopping first keeps a pending advance from running against the old page list.
        stopCycle();
        mImageViews = new ArrayList<ImageView>();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                final int position = i;
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each page reports its own fixed index. The click goes to whichever listener is
                // current at click time, while loading below uses the listener passed to this
                // call.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImageClick(position, v);
                        }
                    }
                });
                mImageViews.add(imageView);
                if (listener != null) {
                    listener.displayImage(imageUrls.get(i), imageView);
                }
            }
        }
        mCurrent = 0;
        // A fresh adapter over the new list makes the pager drop its old pages and start again
        // from page 0.
        mViewPager.setAdapter(new CyclePagerAdapter(mImageViews));
        invalidate();
        startCycle();
    }

    private void startCycle() {
        // Removing any pending post first means repeated starts, such as an attach followed by a
        // touch release, leave at most one advance scheduled.
        stopCycle();
        if (mAttached && mImageViews.size() > 1) {
            postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void stopCycle() {
        removeCallbacks(mCycleRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach keeps the posted runnable from advancing a pager that is off
        // screen; onAttachedToWindow restarts it.
        mAttached = false;
        stopCycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watching touches here, before the pager handles them, pauses auto-advance for the whole
        // gesture so a page does not move under the user's finger.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mImageViews.size();
        if (count < 2) {
            return;
        }
        // Dots are centred horizontally, mDotSpace apart, one and a half diameters above the
        // bottom. Example: three pages, width 300 px and density 2 give a spacing of 20 px and x =
        // (300 - 40) / 2 = 130, so the dots fall at 130, 150 and 170.
        float y = getHeight() - mDotRadius * 3;
        float x = (getWidth() - (count - 1) * mDotSpace) / 2f;
        for (int i = 0; i < count; i++) {
            mDotPaint.setColor(i == mCurrent ? DOT_COLOR : DOT_COLOR_NORMAL);
            canvas.drawCircle(x + i * mDotSpace, y, mDotRadius, mDotPaint);
        }
    }

    /**
     * Serves the prebuilt ImageViews by position. isViewFromObject compares identity because
     * instantiateItem returns the view itself as its key.
     */
    private static class CyclePagerAdapter extends PagerAdapter {
        private ArrayList<ImageView> mViews;

        CyclePagerAdapter(ArrayList<ImageView> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * displayImage is the only place a page gets its picture, so without a listener the pages stay
     * empty. onImageClick receives the page index and the clicked view.
     */
    public static interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
