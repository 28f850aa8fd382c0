package com.melretia.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the map view that reports when a finger goes down on the map and when the last
 * one leaves it, before the map itself handles the touch.
 */
public class TouchableWrapper extends FrameLayout {

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

    private OnTouchListener mTouchListener;

    public TouchableWrapper(Activity activity) {
        super(activity);
    }

    public void setTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mTouchListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchListener.onRelease();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
