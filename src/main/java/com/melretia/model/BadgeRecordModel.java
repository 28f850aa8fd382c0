package com.melretia.model;

import java.io.Serializable;

/**
 * One badge level of the badge list. type 0 marks the header row the list screen adds.
 */
public class BadgeRecordModel implements Serializable {

    private int type;
    private String badges;
    private int pointsToAchieve;

    public void setType(int type) {
        this.type = type;
    }

    public String getBadges() {
        return badges;
    }

    public int getPointsToAchieve() {
        return pointsToAchieve;
    }
}
