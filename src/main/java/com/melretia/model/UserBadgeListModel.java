/*
 * Wraps the user/badgeList reply: a success flag, a message and the badge levels. It is
 * Serializable like BadgeRecordModel, so the whole list can be written with Java serialization.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of user/badgeList: the badge levels.
 */
public class UserBadgeListModel implements Serializable {

    private boolean success;
    private String message;
    private List<BadgeRecordModel> records;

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

    public List<BadgeRecordModel> getRecords() {
        return records;
    }
}
