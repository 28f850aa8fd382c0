/*
 * Carries the home and profile reply: the user's name and photo, points and level, a page of
 * locations, survey types and promotions. Unlike most replies, it has setters for locations,
 * survey types, promotions, the last-sent timestamp and the page number, so callers can replace
 * those parts after parsing.
 */
package com.melretia.model;

import com.google.gson.JsonArray;
import java.util.List;

/**
 * Reply of user/home and user/profile: the user's profile, points and level, a page of locations
 * and the survey types. pageNo is the next page to ask for, kept on the device.
 */
public class UserHomeModel {

    private boolean success;
    private String message;
    private String firstName;
    private String lastName;
    private String profileImageURL;
    /**
     * totalPoints and pointsToNextAchievementLevel are boxed, so a reply without them gives null,
     * and unboxing either into an int without a check throws NullPointerException.
     */
    private Integer totalPoints;
    private Integer pointsToNextAchievementLevel;
    private String achievementLevel;
    private String achievementLevelURL;
    private List<LocationModel> locations;
    private List<SurveyQuestionFeedbackModel> surveyQuestions;
    /**
     * Promotions stay a raw Gson JsonArray rather than being mapped to a model type, so each
     * element must be read field by field.
     */
    private JsonArray promotions;
    private String updatedLastSentOn;
    /**
     * Boxed and null until set, so a new instance has no page number at all rather than page 0.
     */
    private Integer pageNo;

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

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public Integer getPointsToNextAchievementLevel() {
        return pointsToNextAchievementLevel;
    }

    public String getAchievementLevel() {
        return achievementLevel;
    }

    public String getAchievementLevelURL() {
        return achievementLevelURL;
    }

    public List<LocationModel> getLocations() {
        return locations;
    }

    /**
     * Replaces the list instead of appending to it, so adding a further page means passing in the
     * combined list.
     */
    public void setLocations(List<LocationModel> locations) {
        this.locations = locations;
    }

    public List<SurveyQuestionFeedbackModel> getSurveyQuestions() {
        return surveyQuestions;
    }

    public void setSurveyQuestions(List<SurveyQuestionFeedbackModel> surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public JsonArray getPromotions() {
        return promotions;
    }

    public void setPromotions(JsonArray promotions) {
        this.promotions = promotions;
    }

    public String getUpdatedLastSentOn() {
        return updatedLastSentOn;
    }

    public void setUpdatedLastSentOn(String updatedLastSentOn) {
        this.updatedLastSentOn = updatedLastSentOn;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }
}
