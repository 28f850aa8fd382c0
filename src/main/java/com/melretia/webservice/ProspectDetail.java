package com.melretia.webservice;

/**
 * Request class for V1 `prospect/detail`: questions and answers of one saved prospect.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class ProspectDetail extends WebConfig {

}
