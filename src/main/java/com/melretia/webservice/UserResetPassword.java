package com.melretia.webservice;

/**
 * Request class for V1 `user/resetPassword`: posts `Email` and the new `Password`.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserResetPassword extends WebConfig {

}
