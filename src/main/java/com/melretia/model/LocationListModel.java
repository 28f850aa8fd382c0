/*
 * Wraps a page of locations from the location calls, with the usual success flag and message.
 * getLocations returns the list instance itself, which is null until it is filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of the location calls: a page of locations.
 */
public class LocationListModel {

    private boolean success;
    private String message;
    private List<LocationModel> locations;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LocationModel> getLocations() {
        return locations;
    }
}
