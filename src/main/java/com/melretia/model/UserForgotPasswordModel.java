package com.melretia.model;

/**
 * Reply of user/forgotpassword: the OTP the reset screen checks.
 */
public class UserForgotPasswordModel {

    private boolean success;
    private String message;
    private int otpPassword;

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

    public int getOtpPassword() {
        return otpPassword;
    }
}
