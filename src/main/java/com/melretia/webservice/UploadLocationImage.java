package com.melretia.webservice;

/**
 * Request class for V1 `upload/locationImage`: multipart upload of an outlet image.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UploadLocationImage extends WebConfig {

}
