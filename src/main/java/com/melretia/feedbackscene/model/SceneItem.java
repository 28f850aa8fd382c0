/*
 * Plain data holder for one scene's ids, title, status flags, category and captured image records,
 * with no behaviour.
 */
package com.melretia.feedbackscene.model;

import com.melretia.database.model.SceneImageDataModel;

import java.util.List;

public class SceneItem {

    public String sceneId;
    public String sceneUid;
    public String sceneTitle;
    public boolean processed;
    public String sceneStatus;
    public String sceneTypeCategory;
    public boolean noResult;
    public List<SceneImageDataModel> sceneImageItems;
}
