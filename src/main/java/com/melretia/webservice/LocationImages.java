package com.melretia.webservice;

/**
 * Request class for V1 `location/images`: lists the images of an outlet.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class LocationImages extends WebConfig {

}
