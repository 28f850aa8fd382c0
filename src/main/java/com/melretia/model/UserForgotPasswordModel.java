package com.melretia.model;

/**
 * Reply of user/forgotpassword. The OTP goes to the user's email, and the server checks it at reset.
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
