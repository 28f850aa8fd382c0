/*
 * Groups survey questions under one category name. Questions are added one by one through
 * setSurveyQuestion, which appends rather than replaces, so passing the same question twice lists
 * it twice.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one category.
 */
public class SurveyQuestionCategoryModel implements Serializable {

    private String questionCategory;
    private List<SurveyQuestionModel> surveyQuestion;

    public String getQuestionCategory() {
        return questionCategory;
    }

    public void setQuestionCategory(String questionCategory) {
        this.questionCategory = questionCategory;
    }

    public List<SurveyQuestionModel> getSurveyQuestion() {
        return surveyQuestion;
    }

    /**
     * Adds one question to the category.
     */
    public void setSurveyQuestion(SurveyQuestionModel item) {
        // The list is created on the first add, so a category that never received a question
        // returns null, not an empty list.
        if (surveyQuestion == null) {
            surveyQuestion = new ArrayList<>();
        }
        surveyQuestion.add(item);
    }
}
