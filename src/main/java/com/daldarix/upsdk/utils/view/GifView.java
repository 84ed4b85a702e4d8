/*
 * Draws a ring of eight dots as a loading spinner and animates it by redrawing itself. Each onDraw
 * paints the dots with alpha fading back from the current frame. While the view is VISIBLE it then
 * advances the frame and schedules the next draw 100 ms later. When visibility is anything else,
 * no further draw is posted. The view asks for 40 dp square, which the parent's measure specs may
 * override.
 */
package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一圈圆点依次变亮，代码绘制，可见时持续播放
 */
public class GifView extends View {
    private static final int DOT_COUNT = 8;
    private static final int FRAME_DELAY = 100;
    private static final int DOT_COLOR = 0xF9692C;
    private static final int DEFAULT_SIZE_DP = 40;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFrame;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dotRadius = radius / 6f;
        // Dots sit on a ring inset by one dot radius so they stay inside the bounds. Angle 0 is at
        // the top and angles grow clockwise, since x adds the sine and y subtracts the cosine.
        float ring = radius - dotRadius;
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT;
            // 当前帧的圆点最亮，之前的依次变淡
            int age = (mFrame - i + DOT_COUNT) % DOT_COUNT;
            // Alpha falls by 25 per step of age: age 0 gives 255 and age 7 gives 255 - 1400/8 =
            // 80, so the oldest dot never fully vanishes. The alpha is shifted into the top byte
            // because the color constant carries none.
            int alpha = 255 - age * 200 / DOT_COUNT;
            mPaint.setColor((alpha << 24) | DOT_COLOR);
            canvas.drawCircle(cx + (float) (ring * Math.sin(angle)), cy - (float) (ring * Math.cos(angle)),
                    dotRadius, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            mFrame = (mFrame + 1) % DOT_COUNT;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
