package com.melretia.webservice;

/**
 * Request class for `user/logout` (V2 for retailers, V1 otherwise): posts `AuthToken`.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserLogout extends WebConfig {

}
