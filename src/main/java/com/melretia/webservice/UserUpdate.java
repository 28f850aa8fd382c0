package com.melretia.webservice;

/**
 * Request class for `user/update`, `user/removeProfilePicture` and the V2 `eddystoneURLPromotion/*` calls.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserUpdate extends WebConfig {

}
