package com.melretia.feedbackscene.model;

/**
 * Result the scene camera returns as JSON in the "cameraResponse" extra: the scene type and one
 * entry per captured image.
 */
public class CameraResponse {

    public boolean success;
    public String sceneTypeId;
    public Data[] data;

    public static class Data {

        /**
         * Capture time in milliseconds since the epoch.
         */
        public long captureTime;
        public String filePath;
        public int imageNumber;
        public ImageAttributes imageAttributes;
    }

    public static class ImageAttributes {

        public int cameraOrientation;
        public boolean screenRotationAuto;
        public double imageVariance;
    }
}
