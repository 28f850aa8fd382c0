package com.melretia.webservice;

/**
 * Request class for V1 `user/login`: posts `Email`, `Password`, `language`, `AppInfo`; the reply is a UserLoginModel.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserLogin extends WebConfig {

}
