/*
 * Holds one leaderboard row: an id, an image URL, a location name, a rank and points. Only
 * leaderId has a setter.
 */
package com.melretia.modelretailer.leaderboard;

/**
 * One outlet of the leaderboard.
 */
public class LeaderData {

    private String leaderId;
    private String imageUrl;
    private String locationName;
    /**
     * Rank and points are boxed Integers that can be null; unboxing them for display or sorting
     * throws NullPointerException when absent.
     */
    private Integer rank;
    private Integer points;

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPoints() {
        return points;
    }
}
