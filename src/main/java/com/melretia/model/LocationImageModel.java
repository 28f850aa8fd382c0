/*
 * Describes one image of a location. It is Serializable, so it can be written with Java
 * serialization inside the location and issue models that hold it. Only the URL and the filename
 * can be read back; the extension and stored filename have setters but no getters.
 */
package com.melretia.model;

import java.io.Serializable;

/**
 * One image of a location: its URL (or local path before upload) and file details.
 */
public class LocationImageModel implements Serializable {

    private String locationImageUrl;
    private String fileExt;
    private String filename;
    private String storedFilename;

    public String getLocationImageUrl() {
        return locationImageUrl;
    }

    public void setLocationImageUrl(String locationImageUrl) {
        this.locationImageUrl = locationImageUrl;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setStoredFilename(String storedFilename) {
        this.storedFilename = storedFilename;
    }
}
