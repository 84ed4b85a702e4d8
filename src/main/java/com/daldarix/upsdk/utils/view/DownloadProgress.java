/*
 * Draws a rounded download button in two modes chosen by mState. Setters store into volatile
 * fields and call postInvalidate, so they may run on a background thread while onDraw reads on the
 * UI thread. Downloading mode fills a light rounded background from the left by mProgress and
 * labels it with prefix and whole percent; any other state draws a solid button with mCurrentText.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载按钮：状态0显示文字，状态1按进度填充并显示“前缀+百分比”
 */
public class DownloadProgress extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    private static final int COLOR_MAIN = 0xFFF9692C;
    private static final int COLOR_BG = 0xFFFDE3D6;

    private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private Path mClipPath = new Path();
    private volatile int mState = STATE_NORMAL;
    private volatile String mCurrentText = "";
    private volatile String mProgressPrefix = "";
    private volatile float mProgress;
    private volatile float mButtonRadius;

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mButtonRadius = 4 * density;
        mTextPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentText(String text) {
        mCurrentText = text == null ? "" : text;
        postInvalidate();
    }

    public void setState(int state) {
        mState = state;
        postInvalidate();
    }

    /**
     * @param percent 0-100
     */
    public void setProgressText(String prefix, float percent) {
        mProgressPrefix = prefix == null ? "" : prefix;
        // NaN and negatives clamp to 0 and values above 100 to 100, e.g. 130 draws a full bar.
        if (Float.isNaN(percent) || percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        mProgress = percent;
        postInvalidate();
    }

    /**
     * 圆角半径，绘制时不超过高度的一半
     */
    public void setButtonRadius(float radius) {
        // NaN or negative radii are ignored, keeping the previous radius.
        if (Float.isNaN(radius) || radius < 0) {
            return;
        }
        mButtonRadius = radius;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // e.g. a 40 px tall button with radius 30 draws with radius 20, giving fully round ends.
        float radius = Math.min(mButtonRadius, height / 2f);
        mRect.set(0, 0, width, height);
        String text;
        if (mState == STATE_DOWNLOADING) {
            mBgPaint.setColor(COLOR_BG);
            canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
            canvas.save();
            mClipPath.reset();
            // The clip keeps the square-cornered fill inside the rounded outline.
            mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            mBgPaint.setColor(COLOR_MAIN);
            // e.g. width 300 and progress 42.5 fill 127.5 px.
            canvas.drawRect(0, 0, width * mProgress / 100f, height, mBgPaint);
            canvas.restore();
            // The cast drops the fraction, so 42.5 shows as "42%" after the prefix.
            text = mProgressPrefix + (int) mProgress + "%";
            mTextPaint.setColor(0xFF333333);
        } else {
            mBgPaint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
            text = mCurrentText;
            mTextPaint.setColor(0xFFFFFFFF);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative and descent positive, so this centres the glyphs vertically, e.g.
        // height 60, ascent -30, descent 8 gives baseline 41.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, width / 2f, baseline, mTextPaint);
    }
}
