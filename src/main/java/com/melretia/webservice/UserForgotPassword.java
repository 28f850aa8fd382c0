package com.melretia.webservice;

/**
 * Request class for V1 `user/forgotpassword`: posts `Email` and gets the OTP for a reset.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserForgotPassword extends WebConfig {

}
