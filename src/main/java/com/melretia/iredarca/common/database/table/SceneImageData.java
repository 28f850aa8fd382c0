/*
 * Names the SceneImageData table and its columns as created in SQLiteHelper, including
 * imageSerial, which a version 2 database gains through ALTER TABLE during upgrade.
 */
package com.melretia.iredarca.common.database.table;

/**
 * Table and column names of the SceneImageData table
 */
public class SceneImageData {

	public static final String TABLE_NAME = "SceneImageData";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_SESSION_UID = "sessionUid";
	public static final String COLUMN_SCENE_TYPE_ID = "sceneTypeId";
	public static final String COLUMN_SCENE_UID = "sceneUid";
	public static final String COLUMN_SCENE_DATE_TIME = "sceneDateTime";
	public static final String COLUMN_SCENE_TYPE_CATEGORY = "sceneTypeCategory";
	public static final String COLUMN_OUTLET_CODE = "outletCode";
	public static final String COLUMN_IMAGE_UID = "imageUid";
	public static final String COLUMN_IMAGE_PATH = "imagePath";
	public static final String COLUMN_IMAGE_DATA= "imageData";
	public static final String COLUMN_IS_UPLOADED = "isUploaded";
	public static final String COLUMN_IMAGE_SERIAL = "imageSerial";

	/**
	 * Key strings kept apart from the column names; none of them is a column of this table.
	 */
	public interface Attributes {
		String IMAGE_CAPTURE_TIME = "imageCaptureTime";
		String IMAGE_ATTRIBUTES = "imageAttributes";
		String IMAGE_UID = "imageUid";
		String IMAGE_ID = "imageId";
		String IMAGE_VARIANCE = "imageVariance";
		String LATITUDE = "latitude";
		String LONGITUDE = "longitude";
		String CAMERA_ORIENTATION = "cameraOrientation";
		String SCREEN_ROTATION_AUTO = "screenRotationAuto";
	}
}
