package com.melretia.webservice;

/**
 * Request class for V1 `user/registration`: multipart sign up with an optional photo.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserRegistration extends WebConfig {

}
