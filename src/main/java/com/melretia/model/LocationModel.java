/*
 * Describes one outlet: its identity, logo and sales rep, postal address, coordinates, when
 * feedback may next be given, the last survey with its points, and its images. Most fields are
 * read only, and only locationCode, distanceMeters and distance have setters. It is Serializable,
 * and so is its image type, so a whole location can be written with Java serialization.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * One location (outlet) with its address, position and feedback state.
 * distanceMeters and distance are worked out on the device from the current position.
 */
public class LocationModel implements Serializable {

    private int locationId;
    private String locationCode;
    private String locationName;
    private String locationLogoUrl;
    private String locationSalesRep;
    private String streetAddress;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    /**
     * Coordinates default to 0.0 when they are not filled, which is itself a real point, so a 0/0
     * position cannot be told apart from missing data.
     */
    private double latitude;
    private double longitude;
    /**
     * Stays 0 until setDistanceMeters is called, which reads the same as a location sitting at the
     * current position.
     */
    private float distanceMeters;
    /**
     * Display text for the distance, kept apart from distanceMeters; the two are set
     * independently, so code that changes one should change the other to keep them in step.
     */
    private String distance;
    private boolean isFeedbackAvailable;
    private String feedbackAvailableFrom;
    private String lastSurvey;
    private int lastSurveyPoints;
    private List<LocationImageModel> locationImages;

    public int getLocationId() {
        return locationId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationLogoUrl() {
        return locationLogoUrl;
    }

    public String getLocationSalesRep() {
        return locationSalesRep;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(float distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * The getter is named getIsFeedbackAvailable, not isFeedbackAvailable, so code looking for the
     * usual boolean accessor name will not find it.
     */
    public boolean getIsFeedbackAvailable() {
        return isFeedbackAvailable;
    }

    public String getFeedbackAvailableFrom() {
        return feedbackAvailableFrom;
    }

    public String getLastSurvey() {
        return lastSurvey;
    }

    public int getLastSurveyPoints() {
        return lastSurveyPoints;
    }

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }
}
