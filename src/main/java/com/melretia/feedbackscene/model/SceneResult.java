/*
 * Gson target for a scene-result response: a success flag, a message, and data holding the scene's
 * facings and image URLs.
 */
package com.melretia.feedbackscene.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class SceneResult {

    public boolean success;
    public String message;
    public Data data;

    /**
     * Copies the facings array into a new list, so changes to the list leave data untouched.
     * Returns null when data or its facings are absent.
     */
    public ArrayList<Facings> getFacings() {

        if (data != null && data.facings != null)
            return new ArrayList<>(Arrays.asList(data.facings));

        return null;
    }

    public class Data {

        public String message;
        public String sceneUid;
        public String sceneType;
        /**
         * The JSON field "facing" is read into this array.
         */
        @SerializedName("facing")
        public Facings[] facings;
        public SceneImages[] sceneImages;
    }

    public class SceneImages {

        public long captureTime;
        public String originalImageUrl;
        public String processedImageUrl;
    }

    public static class Facings {
        public String ProductId;
        public String sku;
        public int count;
        public String category;
        public String name;
        public String type;
        public String productImageUrl;
    }
}
