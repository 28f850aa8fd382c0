package com.melretia.feedbackscene.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reply of the sessionResult call: the facings found over the whole session, with how many of its
 * scenes were uploaded and how many the server has processed so far.
 */
public class SessionResult {

    public boolean success;
    public String message;
    public Data data;

    /**
     * Returns null, not an empty list, when data or facing is absent. Otherwise it returns a new
     * mutable list.
     */
    public ArrayList<SceneResult.Facings> getFacings() {

        if (data != null && data.facings != null)
            return new ArrayList<>(Arrays.asList(data.facings));

        return null;
    }

    /**
     * True while fewer scenes are processed than were uploaded.
     */
    public boolean isPartialData() {
        return data != null && data.sceneProcessed < data.sceneUploaded;
    }

    public String getSceneUploaded() {
        return data != null ? String.valueOf(data.sceneUploaded) : "0";
    }

    public String getSceneProcessed() {
        return data != null ? String.valueOf(data.sceneProcessed) : "0";
    }

    public static class Data {

        public String message;
        public String sessionUid;
        /**
         * The JSON key is "facing", singular, as in SceneResult.
         */
        @SerializedName("facing")
        public SceneResult.Facings[] facings;
        public int sceneUploaded;
        public int sceneProcessed;
    }
}
