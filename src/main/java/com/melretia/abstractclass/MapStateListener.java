/*
 * Turns three streams of events into the four callbacks: camera moves and camera idle from the
 * GoogleMap, and touch and release from the TouchableMapFragment, all registered once in the
 * constructor. Two flags are shared between these paths. mMapTouched holds back the settle timer
 * while a finger is down, and mMapSettled makes onMapSettled and onMapUnsettled alternate, so
 * neither fires twice in a row. The timer is a single Runnable posted on a Handler of the main
 * looper, restarted by every untouched move and idle and by each release.
 */
package com.melretia.abstractclass;

import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import com.google.android.gms.maps.GoogleMap;
import com.melretia.view.TouchableMapFragment;
import com.melretia.view.TouchableWrapper;

/**
 * Follows the user's hand and the camera of a map: onMapTouched when a finger goes down,
 * onMapReleased when the last one leaves, onMapUnsettled when the camera starts moving after it
 * had settled, and onMapSettled once it has rested, untouched, for SETTLE_TIME.
 */
public abstract class MapStateListener {
    private static final String TAG = MapStateListener.class.getName();
    private static final long SETTLE_TIME = 500;

    private boolean mMapTouched = false;
    private boolean mMapSettled = false;
    private final Handler mHandler;
    /**
     * One shared instance, so removeCallbacks can find and cancel the pending post; a new Runnable
     * for each post could not be cancelled.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            settleMap();
        }
    };

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Context context) {
        mHandler = new Handler(context.getMainLooper());
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Each move cancels the pending settle, so during a fling onMapSettled comes only
                // 500 ms after the last move or idle.
                unsettleMap();
                if (!mMapTouched) {
                    runSettleTimer();
                }
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!mMapTouched) {
                    runSettleTimer();
                }
            }
        });
        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                touchMap();
            }

            @Override
            public void onRelease() {
                releaseMap();
            }
        });
    }

    private void touchMap() {
        if (!mMapTouched) {
            mMapTouched = true;
            mHandler.removeCallbacks(mSettleRunnable);
            MyBugfender.Log.d(TAG, "touched");
            onMapTouched();
        }
    }

    private void releaseMap() {
        if (mMapTouched) {
            mMapTouched = false;
            MyBugfender.Log.d(TAG, "released");
            onMapReleased();
            // Example: the camera goes idle at 0 ms while the map is touched, the finger lifts at
            // 1000 ms, and onMapSettled fires at 1500 ms unless a camera move comes first.
            runSettleTimer();
        }
    }

    private void unsettleMap() {
        mHandler.removeCallbacks(mSettleRunnable);
        if (mMapSettled) {
            mMapSettled = false;
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mMapSettled) {
            mMapSettled = true;
            onMapSettled();
        }
    }

    private void runSettleTimer() {
        mHandler.removeCallbacks(mSettleRunnable);
        mHandler.postDelayed(mSettleRunnable, SETTLE_TIME);
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
