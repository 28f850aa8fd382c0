package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the media gallery shows: the images and the one to open first.
 */
public class MediaGalleryModel implements Serializable {

    private int position;
    private List<LocationImageModel> locationImages;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }

    public void setLocationImages(List<LocationImageModel> locationImages) {
        this.locationImages = locationImages;
    }
}
