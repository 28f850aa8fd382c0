// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A support Fragment holding a {@link GoogleMap}. The map is made with the fragment's view;
 * getMapAsync answers on the main thread once it exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            postMapReady(callback);
        }
        mPendingCallbacks.clear();
        return mMap.getLayout();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            postMapReady(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap != null) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The map's view leaves with the fragment's view: location updates stop and a new view
        // gets a new map.
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
            mMap = null;
        }
        super.onDestroyView();
    }
}
