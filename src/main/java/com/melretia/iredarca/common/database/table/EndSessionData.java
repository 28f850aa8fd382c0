/*
 * Column names for EndSessionData; each value must match the spelling in SQLiteHelper's CREATE
 * statement, or queries built from it fail.
 */
package com.melretia.iredarca.common.database.table;

/**
 * Table and column names of the EndSessionData table
 */
public class EndSessionData {

	public static final String TABLE_NAME = "EndSessionData";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_SESSION_UID = "sessionUid";
	public static final String COLUMN_ABORTED = "aborted";
	public static final String COLUMN_SESSION_END_TIME = "sessionEndTime";
	public static final String COLUMN_IS_UPLOADED = "isUploaded";
	public static final String COLUMN_TOTAL_IMAGES_CLICKED = "totalImagesClicked";
}
