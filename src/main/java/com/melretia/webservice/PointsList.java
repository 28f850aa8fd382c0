package com.melretia.webservice;

/**
 * Request class for V1 `points/list`: lists the points the user earned.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class PointsList extends WebConfig {

}
