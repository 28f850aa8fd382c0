/*
 * Places an 8x48dp handle at the top end corner of this layout and keeps it in step with an
 * attached RecyclerView. After attachRecyclerView, every scroll of the list moves the handle to
 * the list's scroll fraction. Touches on this layout work the other way: the finger's height
 * becomes a fraction, the list jumps to the matching adapter position, and the handle moves with
 * the finger. The handle is shown only when the list's content is taller than its viewport.
 */
package com.melretia.utility.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A scroll handle beside a RecyclerView: it follows the list's scroll position, and dragging
 * along this view jumps the list to the matching row.
 */
public class RecyclerFastScroller extends FrameLayout {

    private static final int HANDLE_COLOR = Color.parseColor("#99000000");

    private final View mHandle;
    private RecyclerView mRecyclerView = null;

    /**
     * Kept as a field so the same instance can be removed from one list before another list is
     * attached.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateHandlePosition();
        }
    };

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandle = new View(context);
        mHandle.setBackgroundColor(HANDLE_COLOR);
        mHandle.setVisibility(INVISIBLE);
        addView(mHandle, new LayoutParams(dpToPx(8), dpToPx(48), Gravity.END | Gravity.TOP));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            // Detaching from the previous list stops its scrolling from moving this handle.
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Runs once at once, so visibility and position are right before the first scroll happens.
        updateHandlePosition();
    }

    /**
     * Hidden while the whole list fits; otherwise placed at the list's scroll fraction.
     */
    private void updateHandlePosition() {
        if (mRecyclerView == null) {
            return;
        }
        int range = mRecyclerView.computeVerticalScrollRange();
        int extent = mRecyclerView.computeVerticalScrollExtent();
        if (range <= extent) {
            mHandle.setVisibility(INVISIBLE);
            return;
        }
        mHandle.setVisibility(VISIBLE);
        // With range 2000, extent 500 and offset 750, the fraction is 750 / 1500 = 0.5. In a
        // 1000px-tall layout with a 126px handle, that gives a translation of 437px.
        float fraction = mRecyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        mHandle.setTranslationY(fraction * (getHeight() - mHandle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list, or while the handle is hidden, touches get the default FrameLayout
        // handling.
        if (mRecyclerView == null || mHandle.getVisibility() != VISIBLE) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The fraction is clamped because a drag can continue above or below this view.
                float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    // With 101 items and a fraction of 0.5, the list scrolls to position 50.
                    mRecyclerView.scrollToPosition(Math.round(fraction * (adapter.getItemCount() - 1)));
                }
                mHandle.setTranslationY(fraction * (getHeight() - mHandle.getHeight()));
                // Returning true on ACTION_DOWN claims the gesture, so the following MOVE events
                // are delivered here.
                return true;
            default:
                return true;
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
