// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target, and a new zoom unless null (the zoom is then kept).
 */
public final class CameraUpdate {

    final LatLng mTarget;
    final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
