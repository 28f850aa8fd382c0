/*
 * Wraps the points/list reply: a success flag, a message and the history rows as
 * EarningsPointsModel items. getRecords returns the list instance itself, which is null until it
 * is filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of points/list: the points history.
 */
public class PointsListModel {

    private boolean success;
    private String message;
    private List<EarningsPointsModel> records;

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

    public List<EarningsPointsModel> getRecords() {
        return records;
    }
}
