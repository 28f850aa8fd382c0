package com.melretia.geocoder;

import java.util.List;

/**
 * Reply of the geocoding web API: a status ("OK" when addresses were found) and the results.
 */
public class MapGeocoderModel {

    private String status;
    private List<ResultModel> results;

    public String getStatus() {
        return status;
    }

    public List<ResultModel> getResults() {
        return results;
    }
}
