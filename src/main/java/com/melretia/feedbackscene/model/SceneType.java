package com.melretia.feedbackscene.model;

/**
 * One scene type offered for capture, as listed by the sceneTypes call and cached under
 * "scene_type". sceneTypeId holds a number as text.
 */
public class SceneType {

    public String sceneTypeId;
    public String sceneTypeCategory;
    public String name;
    public int captureCount;
}
