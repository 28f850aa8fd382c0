/*
 * Holds the password-reset reply's success flag and message; until the setters run, success reads
 * false and message null.
 */
package com.melretia.model;

/**
 * Reply of user/resetPassword.
 */
public class UserResetPasswordModel {

    private boolean success;
    private String message;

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
}
