/*
 * Draws a full grey ring and, over it, a red round-capped arc whose sweep is progress/max of a
 * full turn, scaled by an animation fraction. setMax and setProgress only store values and redraw.
 * startAnimatingArc runs the fraction from 0 to 1 over one second, redrawing on each frame.
 * onMeasure forces a square size so the ring stays circular.
 */
package com.melretia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of max: the finished part is an arc drawn clockwise from the top
 * over a grey ring. startAnimatingArc grows the arc from empty to the progress.
 */
public class DonutProgress extends View {

    private static final long ARC_ANIMATION_DURATION = 1000;

    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * Share of the progress drawn, 0 to 1; below 1 only while the arc animates.
     */
    private float mShownFraction = 1f;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 10dp stroke converted to pixels is shared by both paints, so the arc lies exactly on
        // the ring.
        float strokeWidth = 10 * getResources().getDisplayMetrics().density;
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setStrokeWidth(strokeWidth);
        mUnfinishedPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setStrokeWidth(strokeWidth);
        mFinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        mFinishedPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, so mMax stays positive and onDraw never divides by
        // zero.
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    /**
     * Kept within 0..max.
     */
    public void setProgress(int progress) {
        // The value is clamped against the max at the time of the call, so setMax should come
        // first. With max 50, a progress of 80 is stored as 50.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public void startAnimatingArc() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ARC_ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new fraction and invalidates, and onDraw scales the sweep
                // by it.
                mShownFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A square, as large as the smaller side allows.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is drawn centred on its path, so the oval is inset by half the stroke width to
        // keep the whole ring inside the padding.
        float inset = mUnfinishedPaint.getStrokeWidth() / 2;
        mRingBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mRingBounds, mUnfinishedPaint);
        // With progress 30, max 120 and fraction 0.5, the sweep is 360 * 30 / 120 * 0.5 = 45
        // degrees.
        float sweepAngle = 360f * mProgress / mMax * mShownFraction;
        // useCenter false draws only the stroked arc rather than a wedge, and -90 starts it at the
        // top.
        canvas.drawArc(mRingBounds, -90f, sweepAngle, false, mFinishedPaint);
    }
}
