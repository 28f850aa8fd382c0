package com.melretia.feedbackscene.model;

/**
 * Reply of the session upload calls (start, start scene, upload image, end). code carries the
 * server's reason on failure, e.g. 1505 for a session uid that is already used.
 */
public class SessionResponse {

    public boolean success;
    public String message;
    public int code;
}
