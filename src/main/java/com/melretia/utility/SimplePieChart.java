/*
 * Draws a grey disc with a red wedge that starts at the top and sweeps clockwise in proportion to
 * a percentage, with the number and a percent sign centred on it. setPercentage stores a clamped
 * value and asks for a redraw. onDraw finds the largest square that fits inside the padding,
 * centres it, and sizes the text from it on every pass.
 */
package com.melretia.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round chart showing one percentage as a filled slice, with the number in the middle.
 */
public class SimplePieChart extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPercentage = 0;

    public SimplePieChart(Context context) {
        this(context, null);
    }

    public SimplePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(Color.parseColor("#E0E0E0"));
        mSlicePaint.setColor(Color.parseColor("#E53935"));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * percentage is kept within 0..100.
     */
    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // The shape is centred along the longer side. For a 200x100 content area, size is 100 and
        // left is paddingLeft + 50.
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        mRect.set(left, top, left + size, top + size);
        canvas.drawOval(mRect, mBackgroundPaint);
        // An angle of -90 is the top of the circle. At 25 percent the sweep is 360 * 25 / 100 = 90
        // degrees. useCenter true closes the arc into a wedge.
        canvas.drawArc(mRect, -90, 360f * mPercentage / 100, true, mSlicePaint);
        // The text height is one fifth of the diameter, so it scales with the chart.
        mTextPaint.setTextSize(size / 5);
        // Ascent is negative and descent is positive, so subtracting their half-sum moves the
        // baseline until the glyphs sit centred on the circle's middle.
        float textY = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mPercentage + "%", mRect.centerX(), textY, mTextPaint);
    }
}
