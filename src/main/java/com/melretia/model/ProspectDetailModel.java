/*
 * Wraps the prospect/detail reply: a success flag, a message and the prospect's answers. The
 * answers reuse the SurveyQuestionModel row type that the survey calls return.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of prospect/detail: the prospect's answered questions.
 */
public class ProspectDetailModel {

    private boolean success;
    private String message;
    private List<SurveyQuestionModel> prospectDetail;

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

    public List<SurveyQuestionModel> getProspectDetail() {
        return prospectDetail;
    }
}
