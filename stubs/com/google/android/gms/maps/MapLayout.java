// Part of the stand-in for the Google Maps SDK (served versions need androidx fragments): the view of a GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows the markers of a {@link GoogleMap} at their projected places (Web Mercator, 256 dp tiles,
 * camera target in the centre) and the open info window above its marker. Marker and info window
 * views are clickable; dragging the map pans the camera.
 */
class MapLayout extends FrameLayout {

    private final GoogleMap mMap;
    private final float mTileSize;
    private final int mTouchSlop;
    private View mInfoWindowView;
    private Marker mInfoWindowMarker;
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mDragging = false;

    MapLayout(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mTileSize = 256 * context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only this flat background is drawn here. The real map draws tiles under the markers.
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    void addMarker(final Marker marker) {
        ImageView markerView = new ImageView(getContext());
        if (marker.getIcon() != null) {
            markerView.setImageResource(marker.getIcon().getResourceId());
        } else {
            // A marker without an icon gets a plain red dot in this stub, where the real map shows
            // its default pin.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = (int) (mTileSize / 10);
            dot.setSize(size, size);
            markerView.setImageDrawable(dot);
        }
        markerView.setTag(marker);
        markerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMarkerTapped(marker);
            }
        });
        addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeAllMarkers() {
        showInfoWindow(null, null);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Replaces the open info window; a null view closes it.
     */
    void showInfoWindow(Marker marker, View view) {
        if (mInfoWindowView != null) {
            removeView(mInfoWindowView);
        }
        mInfoWindowMarker = marker;
        mInfoWindowView = view;
        if (view != null) {
            // The real map draws the info window as a picture and reports a click on the whole
            // window. Here the window stays a live view, so its child views are laid out and can
            // take touches themselves.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.onInfoWindowTapped();
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Info contents get a white frame, like the map's own window.
     */
    View frameInfoContents(View contents) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        int padding = (int) (mTileSize / 32);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents);
        return frame;
    }

    private double getWorldSize(float zoom) {
        return mTileSize * Math.pow(2, zoom);
    }

    private static double worldX(LatLng latLng, double worldSize) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(LatLng latLng, double worldSize) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static LatLng fromWorld(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    /**
     * Screen position of a point under the current camera.
     */
    private float[] project(LatLng latLng) {
        CameraPosition camera = mMap.getCameraPosition();
        double worldSize = getWorldSize(camera.zoom);
        double x = worldX(latLng, worldSize) - worldX(camera.target, worldSize) + getWidth() / 2.0;
        double y = worldY(latLng, worldSize) - worldY(camera.target, worldSize) + getHeight() / 2.0;
        return new float[]{(float) x, (float) y};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View markerViewOfInfoWindow = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Marker marker = (Marker) child.getTag();
                float[] point = project(marker.getPosition());
                // The icon's bottom centre stands on the point.
                int childLeft = Math.round(point[0] - child.getMeasuredWidth() / 2f);
                int childTop = Math.round(point[1] - child.getMeasuredHeight());
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                if (marker == mInfoWindowMarker) {
                    markerViewOfInfoWindow = child;
                }
            }
        }
        if (mInfoWindowView != null && markerViewOfInfoWindow != null) {
            int windowLeft = (markerViewOfInfoWindow.getLeft() + markerViewOfInfoWindow.getRight()) / 2 - mInfoWindowView.getMeasuredWidth() / 2;
            int windowTop = markerViewOfInfoWindow.getTop() - mInfoWindowView.getMeasuredHeight();
            mInfoWindowView.layout(windowLeft, windowTop, windowLeft + mInfoWindowView.getMeasuredWidth(), windowTop + mInfoWindowView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
            default:
                return false;
        }
    }

    /**
     * Only one-finger panning is handled here. Pinch, double-tap and the real map's other zoom and
     * rotate gestures do nothing, so the zoom changes only through camera updates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    panBy(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mMap.onCameraIdle();
                } else {
                    mMap.onMapTapped();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mMap.onCameraIdle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The content follows the finger, so the camera target moves the other way.
     */
    private void panBy(float dx, float dy) {
        CameraPosition camera = mMap.getCameraPosition();
        double worldSize = getWorldSize(camera.zoom);
        double x = worldX(camera.target, worldSize) - dx;
        double y = Math.max(0, Math.min(worldSize, worldY(camera.target, worldSize) - dy));
        mMap.moveCameraTo(new CameraPosition(fromWorld(x, y, worldSize), camera.zoom));
    }
}
