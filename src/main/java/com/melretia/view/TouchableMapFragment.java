/*
 * Wraps the map fragment's own view in a TouchableWrapper so a touch listener can be attached to
 * the map. onCreateView builds the wrapper around the view that the superclass creates, and
 * setTouchListener forwards to that wrapper. The activity is cached on attach so the wrapper can
 * be built from it.
 */
package com.melretia.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableMapFragment extends SupportMapFragment {
    private static final String TAG = TouchableMapFragment.class.getName();
    /**
     * Cached host activity, filled by onAttach or lazily by getFragmentActivity.
     */
    private Activity activity = null;
    /**
     * Null until onCreateView runs, so setTouchListener has no effect before then.
     */
    private TouchableWrapper mTouchView;
    private View mOriginalContentView;

    /**
     * Calls made before the view exists are silently dropped rather than queued.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener touchListener) {
        if (mTouchView != null) {
            mTouchView.setTouchListener(touchListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getFragmentActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    /**
     * Returns the inner map view rather than the wrapper that onCreateView handed to the
     * framework.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }

    /**
     * Prefers the activity cached in onAttach and falls back to getActivity(), storing the result
     * for later calls.
     */
    public Activity getFragmentActivity() {
        if (activity != null) {
            return activity;
        } else {
            activity = getActivity();
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }
}
