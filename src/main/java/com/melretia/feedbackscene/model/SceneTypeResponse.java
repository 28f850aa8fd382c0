package com.melretia.feedbackscene.model;

/**
 * Reply of the sceneTypes call.
 */
public class SceneTypeResponse {

    public boolean success;
    public String message;
    public SceneType[] sceneTypes;
}
