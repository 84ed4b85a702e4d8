/*
 * Animates its text from the number currently shown to a target value, printed with two decimals.
 * setValue only stores the target and clears the played flag. The count begins when start() runs,
 * which MagicScrollView calls once the view is on screen. The ticker then moves through 25 equal
 * steps 40 ms apart on the main thread, and calling start() again for the same value does nothing.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字从当前值递增到目标值（保留两位小数）。由MagicScrollView在控件可见时启动，同一个值只播放一次
 */
public class MagicTextView extends TextView {
    private static final int STEPS = 25;
    private static final int FRAME_DELAY = 40;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private double mValue;
    private double mShown;
    private double mFrom;
    private boolean mHasValue;
    private boolean mStarted;
    private int mStep;
    private int mLocHeight;

    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mStep++;
            if (mStep >= STEPS) {
                // The last step assigns the target exactly, so rounding in the step formula cannot
                // leave it short. Example: from 0 to 100, step 1 shows 4.00 and step 25 shows
                // 100.00.
                mShown = mValue;
            } else {
                mShown = mFrom + (mValue - mFrom) * mStep / STEPS;
            }
            setText(format(mShown));
            if (mStep < STEPS) {
                mHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(double value) {
        // NaN and infinity become 0 so the formatted text stays a number.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        // Setting the same value again leaves a running or finished animation as it is. A new
        // value cancels the ticker and shows the last displayed number until start() runs.
        if (mHasValue && value == mValue) {
            return;
        }
        mHandler.removeCallbacks(mTicker);
        mValue = value;
        mHasValue = true;
        mStarted = false;
        setText(format(mShown));
    }

    public void setLocHeight(int locHeight) {
        mLocHeight = locHeight;
    }

    int getLocHeight() {
        return mLocHeight;
    }

    /**
     * 开始递增动画；当前值已播放过则不再播放
     */
    void start() {
        if (!mHasValue || mStarted) {
            return;
        }
        mStarted = true;
        mFrom = mShown;
        mStep = 0;
        mHandler.post(mTicker);
    }

    private static String format(double value) {
        // A fixed locale keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.CHINA, "%.2f", value);
    }
}
