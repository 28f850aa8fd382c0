package com.melretia.feedbackscene.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionResult2 {

    public boolean success;
    public String message;
    public Data data;

    /**
     * Merges facings from all scenes by sku and sums their counts into copies, so data is left
     * unchanged. With no scenes the result is an empty list, never null, and its order is not
     * fixed.
     */
    public List<SceneResult.Facings> getFacings() {

        HashMap<String, SceneResult.Facings> facingsHashMap = new HashMap<>();
        if (data != null && data.scenes != null && data.scenes.length > 0) {
            for (Scenes scenes : data.scenes) {
                for (SceneResult.Facings facings : scenes.facings) {
                    SceneResult.Facings val = facingsHashMap.get(facings.sku);

                    if (val != null) {
                        // For example, counts 3 and 2 for the same sku give one entry with count
                        // 5.
                        val.count += facings.count;
                        facingsHashMap.put(facings.sku, val);
                    } else {
                        facingsHashMap.put(facings.sku,
                                new Gson().fromJson(new Gson().toJson(facings), SceneResult.Facings.class));
                    }

                }
            }

        }
        return new ArrayList<>(facingsHashMap.values());
    }

    public class Data {

        public String sessionUid;
        public Scenes[] scenes;
    }

    public class Scenes {
        @SerializedName("facing")
        public SceneResult.Facings[] facings;
    }
}
