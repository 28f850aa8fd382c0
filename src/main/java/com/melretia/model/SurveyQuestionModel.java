/*
 * One broad row type shared by several survey replies; each reply fills only the fields it
 * carries, and the rest stay null, 0 or false. Nearly every field is read only; only success,
 * message and the attached image have setters. It is Serializable together with the image it may
 * hold, so a row can be written whole.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A survey question or a given survey, as the survey calls return them: the survey list rows
 * (outlet, address, date), the detail rows (category, question, response, images), the questions
 * to ask (options, surveyQuestion) and the reply of prospect/save (success, message).
 */
public class SurveyQuestionModel implements Serializable {

    private boolean success;
    private String message;
    private int surveyId;
    private String outletName;
    private String street;
    private String city;
    private String state;
    private String country;
    private String surveyDateTime;
    private int overAllFeedbackId;
    private int surveyQuestionId;
    private String surveyQuestion;
    /**
     * options is a single string rather than a list, so splitting it into choices is up to the
     * code that shows the question.
     */
    private String options;
    /**
     * A boxed Integer, unlike the other ids, so a row without a category gives null rather than 0,
     * and unboxing it into an int without a check throws NullPointerException.
     */
    private Integer questionCategoryId;
    private String questionCategory;
    private String question;
    private String response;
    /**
     * Response and product images are plain strings here, unlike the LocationImageModel used for
     * the attached image below.
     */
    private List<String> responseImage;
    private List<String> productImages;
    private String surveyQuestionModifiedOn;
    private String surveyTypeModifiedOn;
    /**
     * Unlike the reply fields around it, this one has a setter, so an image can be attached to a
     * row after the row is parsed.
     */
    private LocationImageModel locationImageModel;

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

    public int getSurveyId() {
        return surveyId;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getSurveyDateTime() {
        return surveyDateTime;
    }

    public int getOverAllFeedbackId() {
        return overAllFeedbackId;
    }

    public int getSurveyQuestionId() {
        return surveyQuestionId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public String getOptions() {
        return options;
    }

    public Integer getQuestionCategoryId() {
        return questionCategoryId;
    }

    public String getQuestionCategory() {
        return questionCategory;
    }

    public String getQuestion() {
        return question;
    }

    public String getResponse() {
        return response;
    }

    public List<String> getResponseImage() {
        return responseImage;
    }

    public List<String> getProductImages() {
        return productImages;
    }

    public String getSurveyQuestionModifiedOn() {
        return surveyQuestionModifiedOn;
    }

    public String getSurveyTypeModifiedOn() {
        return surveyTypeModifiedOn;
    }

    public LocationImageModel getLocationImageModel() {
        return locationImageModel;
    }

    public void setLocationImageModel(LocationImageModel locationImageModel) {
        this.locationImageModel = locationImageModel;
    }
}
