/*
 * Lets the user choose an address by moving a map. The camera centres on the first location fix,
 * and the address of the map centre is looked up for that fix and again each time the user
 * releases the map. The latest address is shown and sent back on submit under LOCATION. Without
 * location permission, onMapReady asks for it, and onRequestPermissionsResult calls onMapReady
 * again once either permission is granted. Address lookups stop in onStop.
 */
package com.melretia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.abstractclass.MapStateListener;
import com.melretia.async.GetAddress;
import com.melretia.view.TouchableMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class ContactAddressMapActivity extends AppCompatActivity implements OnMapReadyCallback, GetAddress.LocationAddressListener {

    /**
     * Result extra key for the chosen address string.
     */
    public static final String LOCATION = "location";
    private static final String TAG = ContactAddressMapActivity.class.getName();
    /**
     * Request code that onRequestPermissionsResult matches before calling onMapReady again.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private GoogleMap mMap;
    private TextView tvSubmit;

    private TouchableMapFragment mapFragment;
    private TextView txt_addressmap_title, tvAddress;
    private ImageView img_back_arrow;
    double longitude;
    double latitude;

    private GetAddress getAddress = null;


    /**
     * Latest address delivered to onGetAddress; null until the first lookup completes.
     */
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_address_map);
        // Obtain the map fragment and get notified when the map is ready to be used.
        mapFragment = (TouchableMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, once the map is ready.
        mapFragment.getMapAsync(this);

        txt_addressmap_title = (TextView) findViewById(R.id.txt_addressmap_title);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);


        img_back_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });



        // This activity is both the context and the listener, so lookup results arrive in
        // onGetAddress.
        getAddress = new GetAddress(this, this);

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                // mAddress is null until the first lookup completes; the result is then cancelled,
                // so the caller keeps its address.
                returnIntent.putExtra(ContactAddressMapActivity.LOCATION, mAddress);
                setResult(mAddress != null ? RESULT_OK : RESULT_CANCELED, returnIntent);
                finish();
            }
        });

    }

    @Override
    protected void onStop() {
        // After this, a new lookup starts only when the user releases the map, because the
        // location change listener has removed itself after the first fix.
        getAddress.StopGetAddress();
        super.onStop();
    }

    /**
     * Called when the map is ready. Centers the camera on the first known location
     * and looks up the address of the map center whenever the user releases the map.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;

        final Context context = this;

        // Without either location permission the permission is requested, and the map gets its
        // listeners once it is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            // The map is left with no location layer and no listeners until a permission is
            // granted.
            return;
        }

        // Reached only when fine or coarse location permission is granted, which enabling the
        // location layer needs.
        mMap.setMyLocationEnabled(true);

        if (mMap != null) {

            // Handles only the first fix: the listener removes itself, so later fixes neither move
            // the camera nor start lookups.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(final Location location) {
                    MyBugfender.Log.d(TAG, "onMyLocationChange");
                    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

                    mMap.animateCamera(CameraUpdateFactory.newLatLng(myLocation));

                    // The camera ends centred on the fix at zoom level 18.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 18));
                    mMap.setOnMyLocationChangeListener(null);

                    getAddress.StartGetAddress(location);
                }
            });


            // Only onMapReleased does any work; the touched, unsettled and settled callbacks have
            // empty bodies.
            new MapStateListener(mMap, mapFragment, context) {
                @Override
                public void onMapTouched() {
                }

                @Override
                public void onMapUnsettled() {
                }

                @Override
                public void onMapSettled() {
                }

                @Override
                public void onMapReleased() {

                    MyBugfender.Log.d(TAG, "onMapReleased");

                    // The camera target is the point at the centre of the map.
                    LatLng latLngFromMapCenter = mMap.getCameraPosition().target;

                    // Wraps the centre in a Location because StartGetAddress takes one; the
                    // "network" provider string only labels it.
                    Location location = new Location("network");
                    location.setLatitude(latLngFromMapCenter.latitude);
                    location.setLongitude(latLngFromMapCenter.longitude);
                    getAddress.StartGetAddress(location);
                }
            };
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any granted result, fine or coarse, calls onMapReady again. For example, results of
        // [denied, granted] stop at the second entry, and the permission check there then passes
        // on coarse.
        if (requestCode == REQUEST_LOCATION_PERMISSION && mMap != null) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    onMapReady(mMap);
                    break;
                }
            }
        }
    }

    @Override
    public void onGetAddress(String address) {

        // Each result replaces the previous one, so submit returns the last address received.
        mAddress = address;

        tvAddress.setText(mAddress);
    }
}
