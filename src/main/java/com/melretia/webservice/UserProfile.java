package com.melretia.webservice;

/**
 * Request class for V1 `user/profile`: the signed-in user's profile.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserProfile extends WebConfig {

}
