package com.melretia.webservice;

/**
 * Request class for V1 `info/location`: looks up the outlet of a beacon tag id.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class InfoLocation extends WebConfig {

}
