/*
 * Shrinks a single-line label's text one pixel at a time, from the size it had at construction
 * down to about 8sp, until the text measures within the view's width less padding. Text changes
 * and width changes both lead to refitText. refitText measures with a private Paint copy, so the
 * real paint only changes when the final size is set.
 */
package com.melretia.utility;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A one-line TextView that lowers its text size until the text fits its width. The size set in
 * the layout is the largest it uses.
 */
public class FontFitTextView extends AppCompatTextView {

    private final Paint mTestPaint = new Paint();
    /**
     * Taken from getTextSize after the parent constructor runs, in pixels. It is never lowered, so
     * every later fit starts again from the full size and the text can grow back.
     */
    private float mMaxTextSize = 0;
    private float mMinTextSize = 0;

    public FontFitTextView(Context context) {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        setMaxLines(1);
    }

    private void refitText(String text, int viewWidth) {
        // Called by the parent constructor before the sizes are known.
        if (mMaxTextSize <= 0 || viewWidth <= 0) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        mTestPaint.set(getPaint());
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        // The loop can stop just under the minimum when the sizes differ by a fraction. With a
        // 30.5px maximum and a 21px minimum, the steps are 30.5, 29.5, ... 21.5, then 20.5. The
        // loop also stops at the minimum even if the text is still wider than the space.
        while (size > mMinTextSize && mTestPaint.measureText(text) > availableWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // The size is applied in pixels, because both bounds are already pixel values.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can alter the fit, so height-only changes skip the measuring.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
