/*
 * Carries the info/app reply, which is a success flag, a message and the offered app version
 * string. Success and message can be set, but the version can only be read and stays null when
 * absent.
 */
package com.melretia.model;

/**
 * Reply of info/app: the app version the server offers.
 */
public class InfoAppModel {

    private boolean success;
    private String message;
    private String developerAppVersion;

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

    public String getDeveloperAppVersion() {
        return developerAppVersion;
    }
}
