/*
 * Carries the login reply: the auth token and profile, whether the user is an employee or a
 * retailer with their outlet, points, level and rank, legal and help links, and settings for push
 * notifications and background work. Only success, message, the names and the photo can be changed
 * after parsing; everything else is read only.
 */
package com.melretia.model;

/**
 * Reply of user/login (and of user/home for retailers): the account, its kind, its outlet,
 * points and level, links and the settings of the background services.
 */
public class UserLoginModel {

    private boolean success;
    private String message;
    /**
     * The token comes only from the reply and has no setter, so a new token needs a new reply.
     */
    private String authToken;
    private String firstName;
    private String lastName;
    private String primaryEmail;
    private String profileImageURL;
    /**
     * isEmployee is a primitive boolean that defaults to false, while isRetailer is a Boolean that
     * can be null, so testing the retailer flag needs a null check or Boolean.TRUE.equals.
     */
    private boolean isEmployee;
    private Boolean isRetailer;
    private String outletCode;
    private String outletId;
    /**
     * totalPoints, pointsToNextAchievementLevel and userRank are boxed, so absent values come back
     * null, and unboxing them into an int without a check throws NullPointerException.
     */
    private Integer totalPoints;
    private Integer pointsToNextAchievementLevel;
    private String achievementLevel;
    private String achievementLevelURL;
    private Integer userRank;
    private String termsAndConditionsUrl;
    private String privacyPolicyUrl;
    private String helpLinkUrl;
    /**
     * The notification and service settings are all boxed, so each can be null when the reply
     * leaves it out, and callers must then choose their own default.
     */
    private Boolean enablePushNotification;
    /**
     * Kept as the string the reply sends, with no parsing here, so its format is whatever the
     * server uses.
     */
    private String pushNotificationTime;
    private String serverType;
    private Boolean notification;
    private Integer serviceFrequency;
    private Boolean useGpsService;
    private Boolean runAsService;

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

    public String getAuthToken() {
        return authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public boolean getIsEmployee() {
        return isEmployee;
    }

    public Boolean getIsRetailer() {
        return isRetailer;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public String getOutletId() {
        return outletId;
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

    public Integer getUserRank() {
        return userRank;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getHelpLinkUrl() {
        return helpLinkUrl;
    }

    public Boolean getEnablePushNotification() {
        return enablePushNotification;
    }

    public String getPushNotificationTime() {
        return pushNotificationTime;
    }

    public String getServerType() {
        return serverType;
    }

    public Boolean getNotification() {
        return notification;
    }

    public Integer getServiceFrequency() {
        return serviceFrequency;
    }

    public Boolean getUseGpsService() {
        return useGpsService;
    }

    public Boolean getRunAsService() {
        return runAsService;
    }
}
