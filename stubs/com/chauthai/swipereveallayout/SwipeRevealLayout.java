// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe row library, not served).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with two children: the first (secondary) lies behind, the second (main) on top. Dragging
 * the main view to the left reveals the secondary view; on release the row opens when it was
 * dragged over half the secondary width, else it closes.
 */
public class SwipeRevealLayout extends FrameLayout {

    /**
     * Told when the row ends up open or closed.
     */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private boolean mOpened = false;
    private float mDownX;
    private float mStartTranslation;
    private boolean mDragging = false;
    private final int mTouchSlop;
    private StateListener mStateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only FrameLayout. The library's view reads its own attributes, such as drag
     * edge and mode, but this stub ignores them and always drags the main view left to reveal a
     * view at the right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setStateListener(StateListener stateListener) {
        mStateListener = stateListener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View getSecondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private void setOpened(boolean opened, boolean animation) {
        View mainView = getMainView();
        if (mainView != null) {
            float target = opened ? -getSecondaryView().getWidth() : 0;
            mainView.animate().cancel();
            if (animation) {
                mainView.animate().translationX(target).start();
            } else {
                mainView.setTranslationX(target);
            }
        }
        if (mOpened != opened) {
            mOpened = opened;
            if (mStateListener != null) {
                mStateListener.onStateChanged(this, opened);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The secondary view sits at the right edge, behind the main view.
        View secondaryView = getSecondaryView();
        if (secondaryView != null) {
            int width = secondaryView.getMeasuredWidth();
            secondaryView.layout(right - left - getPaddingRight() - width, secondaryView.getTop(),
                    right - left - getPaddingRight(), secondaryView.getBottom());
            // A state set before the first layout (or a new width) is applied here.
            if (changed && !mDragging) {
                getMainView().setTranslationX(mOpened ? -width : 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    startDrag(event);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View mainView = getMainView();
        if (mainView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (Math.abs(event.getX() - mDownX) <= mTouchSlop) {
                        return true;
                    }
                    startDrag(event);
                }
                float translation = mStartTranslation + event.getX() - mDownX;
                mainView.setTranslationX(Math.max(-getSecondaryView().getWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // This stub decides only by distance, past half the secondary width. The
                    // library also opens or closes a row on a fast fling.
                    setOpened(-mainView.getTranslationX() > getSecondaryView().getWidth() / 2f, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDrag(MotionEvent event) {
        mDragging = true;
        mDownX = event.getX();
        mStartTranslation = getMainView() != null ? getMainView().getTranslationX() : 0;
        getParent().requestDisallowInterceptTouchEvent(true);
    }
}
