package com.melretia.webservice;

/**
 * Request class for V1 `survey/detail`: details of one submitted feedback survey.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class SurveyDetail extends WebConfig {

}
