package com.melretia.webservice;

/**
 * Request class for V1 `survey/list`: the user's feedback survey history.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class SurveyList extends WebConfig {

}
