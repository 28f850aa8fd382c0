/*
 * Wraps the survey/detail reply for one survey: a success flag, a message, the answer rows and the
 * reported issues with their photos. Of the three lists, only the grouped category list has a
 * setter.
 */
package com.melretia.model;

import java.util.List;

/**
 * Reply of survey/detail: the answers and issues of one survey. surveyQuestionCategoryModel is
 * filled on the device by grouping surveyDetail by category.
 */
public class SurveyFeedbackDetailModel {

    private boolean success;
    private String message;
    private List<SurveyQuestionModel> surveyDetail;
    private List<OpportunityDetailModel> opportunityDetail;
    private List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel;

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

    public List<SurveyQuestionModel> getSurveyDetail() {
        return surveyDetail;
    }

    public List<OpportunityDetailModel> getOpportunityDetail() {
        return opportunityDetail;
    }

    public List<SurveyQuestionCategoryModel> getSurveyQuestionCategoryModel() {
        return surveyQuestionCategoryModel;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * here. The getter returns null until this is called.
     */
    public void setSurveyQuestionCategoryModel(List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel) {
        this.surveyQuestionCategoryModel = surveyQuestionCategoryModel;
    }
}
