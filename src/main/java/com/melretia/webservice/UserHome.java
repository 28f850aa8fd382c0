package com.melretia.webservice;

/**
 * Request class for `user/home` (V1 consumer home, V2 retailer home): the home screen data.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserHome extends WebConfig {

}
