/*
 * Holds the cooler-image-save reply's success flag and message; until the setters run, success
 * reads false and message null.
 */
package com.melretia.modelretailer;

/**
 * Reply of coolerImage/save.
 */
public class CoolerImageSaveModel {

    private boolean success;
    private String message;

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
}
