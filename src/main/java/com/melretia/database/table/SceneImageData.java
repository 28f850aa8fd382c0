/*
 * Holds the table and column names of the SceneImageData table that SQLiteHelper creates, so
 * queries and the ALTER TABLE step in onUpgrade spell them one way; the nested Attributes
 * interface holds a separate set of key names.
 */
package com.melretia.database.table;

public class SceneImageData {
    /**
     * Must equal the literal table name in SQLiteHelper's create statements, which do not use this
     * constant.
     */
    public static final String TABLE_NAME = "SceneImageData";

    public static final String COLUMN_ID = "Id";

    public static final String COLUMN_SESSION_UID = "sessionUid";

    public static final String COLUMN_SCENE_TYPE_ID = "sceneTypeId";

    public static final String COLUMN_SCENE_UID = "sceneUid";

    public static final String COLUMN_SCENE_DATE_TIME = "sceneDateTime";

    public static final String COLUMN_SCENE_TYPE_CATEGORY = "sceneTypeCategory";

    public static final String COLUMN_IMAGE_UID = "imageUid";

    public static final String COLUMN_IMAGE_PATH = "imagePath";

    public static final String COLUMN_IMAGE_DATA = "imageData";

    public static final String COLUMN_OUTLET_CODE = "outletCode";

    /**
     * SQLiteHelper.onUpgrade adds this column with ALTER TABLE for version 2 files; it is an
     * INTEGER column.
     */
    public static final String COLUMN_IMAGE_SERIAL = "imageSerial";

    public static final String COLUMN_IS_UPLOADED = "isUploaded";

    /**
     * Apart from imageUid, these names match no column of the SceneImageData table created in
     * SQLiteHelper.
     */
    public interface Attributes {
        public static final String IMAGE_CAPTURE_TIME = "imageCaptureTime";

        public static final String IMAGE_UID = "imageUid";

        public static final String IMAGE_VARIANCE = "imageVariance";

        public static final String SCREEN_ROTATION_AUTO = "screenRotationAuto";

        public static final String CAMERA_ORIENTATION = "cameraOrientation";

        public static final String LONGITUDE = "longitude";

        public static final String LATITUDE = "latitude";

        public static final String IMAGE_ATTRIBUTES = "imageAttributes";

        public static final String IMAGE_ID = "imageId";
    }
}
