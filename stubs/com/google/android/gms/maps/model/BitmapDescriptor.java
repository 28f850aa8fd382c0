// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps.model;

/**
 * The image of a marker: a drawable resource.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
