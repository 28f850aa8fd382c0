// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map without tiles: it keeps the markers and the camera, shows them in its {@link MapLayout}
 * (markers as their icons, the info window above its marker), pans when dragged, and calls the
 * listeners the way the real map does. My-location fixes come from the LocationManager.
 */
public class GoogleMap {
    private static final String TAG = GoogleMap.class.getName();

    public interface OnMarkerClickListener {
        /**
         * true when the click is consumed; false lets the map centre the marker and show its
         * info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /**
         * The whole window, or null to use getInfoContents inside the default frame.
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Context mContext;
    private final MapLayout mLayout;
    private int mNextMarkerId = 0;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private Marker mInfoWindowMarker;

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnCameraIdleListener mOnCameraIdleListener;

    private boolean mMyLocationEnabled = false;

    private final Marker.InfoWindowHost mInfoWindowHost = new Marker.InfoWindowHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            mInfoWindowMarker = marker;
            mLayout.showInfoWindow(marker, getInfoWindowView(marker));
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        mContext = context;
        mLayout = new MapLayout(context, this);
    }

    MapLayout getLayout() {
        return mLayout;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mInfoWindowHost);
        mLayout.addMarker(marker);
        return marker;
    }

    /**
     * Removes every marker and the info window.
     */
    public void clear() {
        mInfoWindowMarker = null;
        mLayout.removeAllMarkers();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
    }

    /**
     * Moves at once, like moveCamera; there are no frames to animate.
     */
    public void animateCamera(CameraUpdate update) {
        setCamera(update);
    }

    private void setCamera(CameraUpdate update) {
        float zoom = update.mZoom != null ? update.mZoom : mCameraPosition.zoom;
        LatLng target = update.mTarget != null ? update.mTarget : mCameraPosition.target;
        moveCameraTo(new CameraPosition(target, zoom));
        onCameraIdle();
    }

    /**
     * One step of a move; the caller reports the end with onCameraIdle.
     */
    void moveCameraTo(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
        mLayout.requestLayout();
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
    }

    void onCameraIdle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * A tap on a marker: the listener first; unless it consumes the click the camera centres on
     * the marker and its info window opens.
     */
    void onMarkerTapped(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    void onInfoWindowTapped() {
        if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    /**
     * A tap on the map away from markers closes the info window.
     */
    void onMapTapped() {
        mInfoWindowMarker = null;
        mLayout.showInfoWindow(null, null);
    }

    private View getInfoWindowView(Marker marker) {
        if (mInfoWindowAdapter == null) {
            return null;
        }
        View view = mInfoWindowAdapter.getInfoWindow(marker);
        if (view != null) {
            return view;
        }
        View contents = mInfoWindowAdapter.getInfoContents(marker);
        return contents != null ? mLayout.frameInfoContents(contents) : null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    /**
     * Turning it on listens to the enabled GPS and network providers and reports the last known
     * fix at once; the caller must hold a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) throws SecurityException {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        if (!enabled) {
            locationManager.removeUpdates(mLocationListener);
            return;
        }
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        }
        if (lastKnown != null) {
            onMyLocation(lastKnown);
        }
    }

    private void onMyLocation(Location location) {
        Log.d(TAG, "my location " + location.getLatitude() + "," + location.getLongitude());
        if (mOnMyLocationChangeListener != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
    }
}
