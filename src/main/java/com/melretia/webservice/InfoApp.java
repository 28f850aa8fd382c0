package com.melretia.webservice;

/**
 * Request class for V1 `info/app`: posts `os` and reads the developer app version.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class InfoApp extends WebConfig {

}
