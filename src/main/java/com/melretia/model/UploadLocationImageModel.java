/*
 * Wraps the upload/locationImage and location/images replies: a success flag, a message and the
 * location's images as LocationImageModel items. The list has no setter and is null until it is
 * filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of upload/locationImage and location/images: the location's images.
 */
public class UploadLocationImageModel {

    private boolean success;
    private String message;
    private List<LocationImageModel> locationImages;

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

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }
}
