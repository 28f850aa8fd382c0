package com.melretia.geocoder;

import com.google.gson.annotations.SerializedName;

/**
 * One address found by the geocoding web API.
 */
public class ResultModel {

    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
