package com.melretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One reported issue (opportunity): its type and sub type, a note and its photos.
 */
public class OpportunityDetailModel implements Serializable {

    private int opportunityTypeId;
    private String opportunityType;
    private int subOpportunityTypeId;
    private String subOpportunityType;
    private String note;
    private int imageCount;
    private List<LocationImageModel> locationImages = new ArrayList<>();

    public int getOpportunityTypeId() {
        return opportunityTypeId;
    }

    public void setOpportunityTypeId(int opportunityTypeId) {
        this.opportunityTypeId = opportunityTypeId;
    }

    public String getOpportunityType() {
        return opportunityType;
    }

    public void setOpportunityType(String opportunityType) {
        this.opportunityType = opportunityType;
    }

    public int getSubOpportunityTypeId() {
        return subOpportunityTypeId;
    }

    public void setSubOpportunityTypeId(int subOpportunityTypeId) {
        this.subOpportunityTypeId = subOpportunityTypeId;
    }

    public String getSubOpportunityType() {
        return subOpportunityType;
    }

    public void setSubOpportunityType(String subOpportunityType) {
        this.subOpportunityType = subOpportunityType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }

    /**
     * Adds one image to the photos.
     */
    public void setLocationImages(LocationImageModel item) {
        if (locationImages == null) {
            locationImages = new ArrayList<>();
        }
        locationImages.add(item);
    }
}
