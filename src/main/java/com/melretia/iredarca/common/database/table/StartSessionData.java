/*
 * Names the StartSessionData table and its columns exactly as spelled in SQLiteHelper's CREATE
 * statement.
 */
package com.melretia.iredarca.common.database.table;

/**
 * Table and column names of the StartSessionData table
 */
public class StartSessionData {

	public static final String TABLE_NAME = "StartSessionData";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_SESSION_UID = "sessionUid";
	public static final String COLUMN_SESSION_START_TIME = "sessionStartTime";
	/**
	 * The value keeps the DDL spelling clientReferenceIid; changing either side alone breaks
	 * queries on this column.
	 */
	public static final String COLUMN_CLIENT_REF_ID = "clientReferenceIid";
	public static final String COLUMN_OUTLET_NUMBER = "outletNumber";
	public static final String COLUMN_VISIT_DATE = "visitDate";
	public static final String COLUMN_LOCAL_TIME_ZONE = "localTimezone";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_IS_UPLOADED = "isUploaded";
	public static final String COLUMN_DELETE = "deleteSession";
	public static final String COLUMN_ATTRIBUTES = "attributes";

	/**
	 * Keys grouped apart from the column names; none of them is a column of the table.
	 */
	public interface Attributes {
		String DEVICE_MODEL = "deviceModel";
		String DEVICE_OS_VERSION = "osVersion";
		String DEVICE_NAME = "deviceName";
		String DEVICE_CAMERA_MODEL = "cameraModel";
		String DEVICE_CAMERA_MANUFACTURER = "cameraManufacturer";
		String DEVICE_CAMERA_RESOLUTION = "cameraResolution";
	}
}
