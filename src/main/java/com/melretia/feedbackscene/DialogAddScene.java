package com.melretia.feedbackscene;

import com.melretia.feedbackscene.model.SceneType;

/**
 * Scene type picker contract: the host is told which scene type the user chose to capture.
 */
public class DialogAddScene {

    public interface DialogAddSceneListener {
        void onSceneClick(SceneType sceneType);
    }
}
