// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps.model;

/**
 * A marker added to a map. Its id ("m0", "m1", ...) is unique within its map.
 */
public final class Marker {

    /**
     * The map that owns the marker and shows its info window.
     */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }

    private final String mId;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final InfoWindowHost mHost;

    public Marker(String id, MarkerOptions options, InfoWindowHost host) {
        mId = id;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mHost = host;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

}
