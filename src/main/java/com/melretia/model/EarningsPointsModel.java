/*
 * Holds one points-history row: points, reason, location, note and a creation date already
 * formatted for display. There are no setters, so each field keeps whatever the parsed reply gave
 * it.
 */
package com.melretia.model;

/**
 * One entry of the points history.
 */
public class EarningsPointsModel {

    private int points;
    private String reason;
    private String locationName;
    private String note;
    private String formatedCreatedOn;

    public int getPoints() {
        return points;
    }

    public String getReason() {
        return reason;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getNote() {
        return note;
    }

    public String getFormatedCreatedOn() {
        return formatedCreatedOn;
    }
}
