/*
 * Lays out the header just above the top edge and the content filling the view, then reveals the
 * header by scrolling the whole group down by mOffset. A drag starts only when the finger moves
 * down past the touch slop while the content's scroll target is at its top and no refresh is
 * running. From then on onInterceptTouchEvent takes the gesture from the children, and
 * onTouchEvent turns finger movement into offset. On release the view either settles at the header
 * height and reports refresh, or slides back to zero; stopRefresh ends the held state.
 */
package com.daldarix.upsdk.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 下拉刷新容器：第一个子控件是刷新头（藏在顶部之上），最后一个子控件是内容。
 * 内容在顶部时下拉超过刷新头高度，松手后回调一次refresh()，刷新头保持展开直到stopRefresh()
 */
public class PullScrollView extends ViewGroup {
    private static final float RESISTANCE = 2f;
    private static final int DEFAULT_THRESHOLD_DP = 60;
    private static final int SETTLE_DURATION = 200;

    private onRefreshListener mListener;
    private View mHeader;
    private View mContent;
    private View mScrollTarget;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mRefreshing;
    private int mOffset;
    private ValueAnimator mSettleAnimator;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void stopRefresh() {
        // While a drag is in progress the offset is left to release(), which settles it when the
        // finger lifts.
        mRefreshing = false;
        if (!mDragging) {
            settleTo(0);
        }
    }

    /**
     * Children are re-read on every measure. With a single child it is the content and there is no
     * header. The scroll target is the first ScrollView found under the content, or the content
     * itself.
     */
    private void findChildren() {
        int count = getChildCount();
        mHeader = count > 1 ? getChildAt(0) : null;
        mContent = count > 0 ? getChildAt(count - 1) : null;
        mScrollTarget = findScrollView(mContent);
    }

    /**
     * Depth-first search. When a subtree holds no ScrollView the call returns its own argument,
     * which is why the loop checks the result's type rather than null.
     */
    private View findScrollView(View view) {
        if (view == null || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollView(group.getChildAt(i));
                if (found instanceof ScrollView) {
                    return found;
                }
            }
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeader != null) {
            // An unspecified height lets the header take its natural height, which getThreshold
            // then uses as the pull distance.
            mHeader.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (mContent != null) {
            mContent.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (mHeader != null) {
            // The header sits in negative coordinates, out of sight until scrollTo moves the view
            // down.
            mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        }
        if (mContent != null) {
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any drag state left from the last one.
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true once a drag begins sends the children a cancel and routes the rest of the
        // gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                // Claiming the down event keeps the move and up events coming here when no child
                // consumes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev.getY());
                }
                if (mDragging) {
                    pullBy(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    pullBy(ev.getY());
                    mDragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void checkStartDrag(float y) {
        if (mRefreshing || mDragging) {
            return;
        }
        // Example with a slop of 16 px: a finger 20 px below its down point starts the drag only
        // if the target cannot scroll up any further. mLastY is set to the slop line so the offset
        // grows from zero instead of jumping by the slop.
        if (y - mDownY > mTouchSlop && !canContentScrollUp()) {
            mDragging = true;
            mLastY = mDownY + mTouchSlop;
            if (mSettleAnimator != null) {
                mSettleAnimator.cancel();
            }
        }
    }

    private boolean canContentScrollUp() {
        return mScrollTarget != null && mScrollTarget.canScrollVertically(-1);
    }

    private void pullBy(float y) {
        // Finger movement is halved and the result is clamped between zero and three threshold
        // heights. Example: a threshold of 120 px and 300 px of movement since the last event give
        // an offset of 150.
        int offset = mOffset + (int) ((y - mLastY) / RESISTANCE);
        mLastY = y;
        setOffset(Math.max(0, Math.min(offset, getThreshold() * 3)));
    }

    private void release() {
        int threshold = getThreshold();
        // From 150 with a threshold of 120, the header settles open at 120 and refresh() is called
        // once. From 100 it slides back to 0 with no callback.
        if (mOffset >= threshold) {
            mRefreshing = true;
            settleTo(threshold);
            if (mListener != null) {
                mListener.refresh();
            }
        } else {
            settleTo(0);
        }
    }

    private int getThreshold() {
        // The header height counts only once it is measured and non-zero; otherwise the threshold
        // is 60 dp.
        if (mHeader != null && mHeader.getMeasuredHeight() > 0) {
            return mHeader.getMeasuredHeight();
        }
        return (int) (DEFAULT_THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // Scrolling by a negative amount moves the children down, so the offset in pixels equals
        // how much of the header shows.
        scrollTo(0, -offset);
    }

    private void settleTo(int target) {
        // Cancelling first keeps two animators from writing the offset at once.
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        if (mOffset == target) {
            return;
        }
        mSettleAnimator = ValueAnimator.ofInt(mOffset, target);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.start();
    }

    /**
     * refresh() is called during touch handling when a pull passes the threshold; the host calls
     * stopRefresh when its work is done.
     */
    public static interface onRefreshListener {
        void refresh();
    }
}
