/*
 * Wraps the survey/question reply used for prospects: a success flag, a message and the questions
 * to ask. The questions are SurveyQuestionModel rows, and the list stays null until it is filled.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of survey/question for prospects: the questions to ask.
 */
public class ProspectSurveyQuestionModel {

    private boolean success;
    private String message;
    private List<SurveyQuestionModel> surveyQuestion;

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

    public List<SurveyQuestionModel> getSurveyQuestion() {
        return surveyQuestion;
    }
}
