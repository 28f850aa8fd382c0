/*
 * Shows a set of store locations as pin markers on a Google map and opens a feedback screen for a
 * store whose info window is tapped. onCreateView asks the nested map fragment for its map
 * asynchronously. onMapReady stores that map and wires the custom info window and click listeners,
 * so showMarker does nothing until that callback has run. showMarker rebuilds a table from marker
 * id to LocationModel, and the info window adapter and onInfoWindowClick read it to find the store
 * behind a marker. A tap on an info window either starts FeedbackActivity at once or first asks
 * with a yes/no dialog, and in both cases the start depends on a network check.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Hashtable;
import java.util.List;

/**
 * Serves as its own map-ready, marker-click and info-window-click listener; onMapReady registers
 * it for the two click events.
 */
public class FragmentNearestStoreMap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final String TAG = FragmentNearestStoreMap.class.getName();
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Maps each marker id handed out by the map to the store that marker was added for. It is
     * replaced by a new table on every showMarker call, so ids from earlier calls no longer
     * resolve.
     */
    private Hashtable<String, LocationModel> markersHashtable = null;
    private Activity activity = null;
    /**
     * Null until onMapReady runs; showMarker checks it, and the click callbacks are registered on
     * it only after it is set.
     */
    private GoogleMap map = null;
    public FragmentNearestStoreMap() {}
    /**
     * Puts the optional arguments on a new instance; a null bundle leaves the arguments unset.
     */
    public static FragmentNearestStoreMap newInstance(Bundle arguments) {
        FragmentNearestStoreMap fragment = new FragmentNearestStoreMap();
        if (arguments != null) { fragment.setArguments(arguments); }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());

        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_neareststore_map, container, false);

        // The map lives in a child fragment declared in the inflated layout, so it is looked up
        // through the child fragment manager; getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + this.getClass().getSimpleName());
    }
    /**
     * Returns the activity cached by onAttach or by the first call here; once a non-null activity
     * is stored it is returned without asking the fragment again, while a null from getActivity is
     * not kept, so a later call tries again.
     */
    public Activity getFragmentActivity() {
        if(activity == null) {
            activity = getActivity();
            return activity;
        } else { return activity; }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }
    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
    }
    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + this.getClass().getSimpleName());
    }
    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + this.getClass().getSimpleName());
    }
    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + this.getClass().getSimpleName());
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + this.getClass().getSimpleName());
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The adapter supplies the whole info window view, and both listeners route back to this
        // fragment.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // Without either location permission the method stops here, and my-location stays unset.
        if (ActivityCompat.checkSelfPermission(getFragmentActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getFragmentActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Turns on the device location layer; reached only when at least one of the two location
        // permissions is granted.
        map.setMyLocationEnabled(true);
    }
    /**
     * Replaces all markers with one pin per location and centres the camera on the middle of their
     * bounding box at zoom level 13. A null or empty list still clears the map and the table but
     * leaves the camera where it was.
     */
    public void showMarker(List<LocationModel> listSorting) {
        if(map != null) {
            map.clear();
            markersHashtable = new Hashtable<>();
            if (listSorting != null && listSorting.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // For two stores at (10, 20) and (12, 24) the bounds span both points and the
                // camera centres on (11, 22).
                for (LocationModel locationModel : listSorting) {
                    LatLng CurLatLng = new LatLng(locationModel.getLatitude(), locationModel.getLongitude());
                    builder.include(CurLatLng);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(CurLatLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_cooler_pin));

                    Marker mMarker = map.addMarker(markerOptions);
                    // The marker id is the key the info window and its click handler use to get
                    // back to this store.
                    markersHashtable.put(mMarker.getId(), locationModel);

                }

                LatLngBounds markerLatLngBounds = builder.build();
                LatLng centerlate = markerLatLngBounds.getCenter();
                if (centerlate != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(centerlate, 13));
                }
            }
        }
    }
    /**
     * Opens the marker's info window, starts an animated pan to it, then moves the camera straight
     * to it at zoom 18. Returning false lets the map also apply its default marker-click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18.0f));
        return false;
    }
    /**
     * Builds the complete info window frame, not only its contents; because getInfoWindow always
     * returns a view, the map does not fall back to getInfoContents.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            View dialogview = getLayoutInflater(new Bundle()).inflate(R.layout.map_marker_window_custom, null);

            // A marker with no entry in the table gets the inflated layout with its text fields
            // left as the layout defines them.
            LocationModel locationModel = markersHashtable.get(marker.getId());

            if(locationModel != null) {
                TextView txtLocationName = (TextView) dialogview.findViewById(R.id.txt_locationName);
                TextViewUtils.setText(txtLocationName, locationModel.getLocationName());

                TextView txtDistance = (TextView) dialogview.findViewById(R.id.txt_distance);
                TextViewUtils.setText(txtDistance, locationModel.getDistance());

                TextView txtAddress = (TextView) dialogview.findViewById(R.id.txt_address);
                // The address text comes from getAddressText, one non-empty part per line.
                TextViewUtils.setText(txtAddress, getAddressText(locationModel));

                TextView txtFeedback = (TextView) dialogview.findViewById(R.id.txt_feedback);
                TextViewUtils.setText(txtFeedback, getString(R.string.nearest_store_map_feedback));
            }

            return dialogview;
        }
        @Override
        public View getInfoContents(Marker marker) { return null; }
    }
    /**
     * Acts only for stores with feedback enabled. With no availability text the feedback screen
     * opens at once; otherwise a dialog quoting that text asks first. Taps on stores without
     * feedback, or on markers missing from the table, do nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        LocationModel locationModel = markersHashtable.get(marker.getId());
        if(locationModel != null && locationModel.getIsFeedbackAvailable()) {
            if(TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                goToFeedback(locationModel);
            }
            else {
                askForFeedback(locationModel);
            }
        }
    }
    /**
     * Shows a yes/no dialog whose message is filled with the store's feedback-available-from text.
     * Only the yes button goes on to goToFeedback; the no and back callbacks do nothing here.
     */
    private synchronized void askForFeedback(final LocationModel locationModel) {
        MyAlertDialog myAlertDialogAsk = new MyAlertDialog(getFragmentActivity());
        myAlertDialogAsk.setMyAlertDialog(0, getString(R.string.feedback_title), String.format(getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()), true, getString(R.string.alert_YES), true, getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean checkBox, Object params) {
                goToFeedback(locationModel);
            }
            @Override
            public void onNegativeClick(Object o) {
            }
            @Override
            public void onBackPressedAlert(boolean checkBox, Object params) {
            }
        });
        myAlertDialogAsk.show();
    }
    /**
     * Starts FeedbackActivity with the store passed as the "key_locationmodel" extra. This happens
     * only when an activity is available and CommonUtils.CheckNetwork reports a connection;
     * otherwise nothing is started.
     */
    private void goToFeedback(LocationModel locationModel) {
        if(locationModel != null && getFragmentActivity() != null) {
            if(CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
                Intent startactivity = new Intent(getFragmentActivity(), FeedbackActivity.class);
                startactivity.putExtra("key_locationmodel", locationModel);
                startActivity(startactivity);
            }
        }
    }
    /**
     * Joins street, city, state and country, skipping empty parts and putting a line break only
     * between parts that are present. With an empty street, city "C", state "S" and an empty
     * country the result is "C\nS"; with all four empty it is an empty string.
     */
    private String getAddressText(LocationModel locationModel) {
        String Address = "";
        if(!TextUtils.isEmpty(locationModel.getStreetAddress())) { Address = Address + locationModel.getStreetAddress(); }
        if(!TextUtils.isEmpty(locationModel.getCity())) {
            if(!TextUtils.isEmpty(Address)) { Address = Address + "\n" + locationModel.getCity(); }
            else { Address = Address + locationModel.getCity(); }
        }
        if(!TextUtils.isEmpty(locationModel.getState())) {
            if(!TextUtils.isEmpty(Address)) { Address = Address + "\n" + locationModel.getState(); }
            else { Address = Address + locationModel.getState(); }
        }
        if(!TextUtils.isEmpty(locationModel.getCountry())) {
            if(!TextUtils.isEmpty(Address)) { Address = Address + "\n" + locationModel.getCountry(); }
            else { Address = Address + locationModel.getCountry(); }
        }
        return Address;
    }
}
