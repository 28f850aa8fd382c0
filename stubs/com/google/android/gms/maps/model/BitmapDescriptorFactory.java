// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
