package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * One survey type: its question categories and the issue types that can be reported.
 */
public class SurveyQuestionFeedbackModel implements Serializable {

    private int surveyTypeId;
    private List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel;
    private List<OpportunityTypeModel> opportunityTypeModel;

    public int getSurveyTypeId() {
        return surveyTypeId;
    }

    public List<SurveyQuestionCategoryModel> getSurveyQuestionCategoryModel() {
        return surveyQuestionCategoryModel;
    }

    public List<OpportunityTypeModel> getOpportunityTypeModel() {
        return opportunityTypeModel;
    }
}
