/*
 * Tells registered MagicTextViews to start counting once they scroll into view. Checks run on
 * every scroll change and on each MSG_CHECK_VISIBLE message. Each check compares each view's
 * recorded position, shifted by the scroll since that position was recorded, against the scroll
 * view's bottom edge in window coordinates. The message also resets that scroll baseline, so it
 * belongs after the positions are recorded with setLocHeight.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 滚动时通知登记的MagicTextView，控件进入可见区域后开始数字动画
 */
public class MagicScrollView extends ScrollView {
    /** sendScroll的消息号：重新检查各数字控件是否可见 */
    public static final int MSG_CHECK_VISIBLE = 1;

    private ArrayList<MagicTextView> mListeners = new ArrayList<MagicTextView>();
    /** 数字控件记录位置时的滚动距离 */
    private int mMeasuredScrollY;
    private int[] mLocation = new int[2];

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_VISIBLE) {
                mMeasuredScrollY = getScrollY();
                notifyListeners();
            }
        }
    };

    public MagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 登记数字控件，同一控件只登记一次
     */
    public void AddListener(MagicTextView listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 发送消息what，延迟delay毫秒处理；MSG_CHECK_VISIBLE 在数字控件记录位置后调用
     */
    public void sendScroll(int what, int delay) {
        mHandler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyListeners();
    }

    private void notifyListeners() {
        int bottom;
        // Until layout gives the view a height, the height of the visible window frame is used as
        // the bottom edge.
        if (getHeight() > 0) {
            getLocationInWindow(mLocation);
            bottom = mLocation[1] + getHeight();
        } else {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            bottom = frame.height();
        }
        int scrolled = getScrollY() - mMeasuredScrollY;
        for (MagicTextView view : mListeners) {
            // Example: with a recorded position of 1500 and a bottom of 1200 nothing starts. After
            // 400 px of scrolling, 1500 - 400 = 1100 < 1200, so start() runs; start() itself
            // ignores later repeats.
            if (view.getLocHeight() - scrolled < bottom) {
                view.start();
            }
        }
    }
}
