package com.melretia.webservice;

/**
 * Request class for V1 `survey/question`: prospect questions; callers also reach `prospect/list` through it.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class SurveyQuestion extends WebConfig {

}
