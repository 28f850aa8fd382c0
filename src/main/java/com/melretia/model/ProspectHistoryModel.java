/*
 * Wraps the prospect/list reply: a success flag, a message and the saved prospects. The list has
 * no setter, is returned as the same instance, and stays null until it is filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of prospect/list: the prospects the user saved.
 */
public class ProspectHistoryModel {

    private boolean success;
    private String message;
    private List<ProspectModel> prospects;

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

    public List<ProspectModel> getProspects() {
        return prospects;
    }
}
