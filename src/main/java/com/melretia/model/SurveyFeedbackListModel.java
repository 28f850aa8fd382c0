/*
 * Wraps the survey/list reply: a success flag, a message and one SurveyQuestionModel row per
 * survey the user gave, read from its outlet, address and date fields. The list is null until it
 * is filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of survey/list: the surveys the user gave.
 */
public class SurveyFeedbackListModel {

    private boolean success;
    private String message;
    private List<SurveyQuestionModel> survey;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SurveyQuestionModel> getSurvey() {
        return survey;
    }
}
