/*
 * Opens one SQLite database file and builds or migrates the four tables for session starts, scene
 * starts, scene images and session ends. Callers reach it only through the two static getters,
 * which lazily create one helper and then one writable handle, and return that same handle on
 * every later call. The first getWritableDatabase call is what makes the framework run onCreate
 * for a new file or onUpgrade for an older stored version, so a schema change belongs in both
 * methods and in the matching table-name class.
 */
package com.melretia.iredarca.common.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;

/**
 * This class is for handling the database operations
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = SQLiteHelper.class.getName();
	public static final String DATABASE_NAME = "smartdatabase.db";
	/**
	 * The framework compares this with the version stored in the file; raising it runs onUpgrade
	 * with the stored value as oldVersion, whose branches handle only values below 3.
	 */
	public static final int DATABASE_VERSION = 3;
	public static volatile SQLiteHelper sqLiteHelper = null;
	/**
	 * The one handle both getters fill and return; it is never closed or reset here, so every
	 * caller shares it.
	 */
	public static volatile SQLiteDatabase dbWritableDatabase = null;

	private SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This method is to get instance of database
	 *
	 * @param context     activity context
	 * @return database object
	 */
	private static synchronized SQLiteHelper getInstance(Context context) {
		// The context from the first call is kept inside the helper and later contexts are
		// ignored. If construction throws, the trace is printed, null is returned and the next
		// call tries again.
		try {
			if (sqLiteHelper == null) {
				sqLiteHelper = new SQLiteHelper(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sqLiteHelper;
	}

	/**
	 * This method is to get instance of writable database
	 *
	 * @param context     activity context
	 * @return database object
	 */
	public static synchronized SQLiteDatabase getReadableDatabaseInstance(Context context) {
		// Fills and returns the same field as getWritableDatabaseInstance, so reads and writes
		// share one writable connection.
		try {
			if (dbWritableDatabase == null) {
				dbWritableDatabase = getInstance(context).getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dbWritableDatabase;
	}

	/**
	 * This method is to get instance of writable database
	 *
	 * @param context     activity context
	 * @return database object
	 */
	public static synchronized SQLiteDatabase getWritableDatabaseInstance(Context context) {
		// Any failure, including a null helper from getInstance, is caught and printed, leaving
		// the field null, so null is returned and the next call retries the open.
		try {
			if (dbWritableDatabase == null) {
				dbWritableDatabase = getInstance(context).getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dbWritableDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so rerunning is harmless. An exception stops the
		// remaining statements and is only logged, so the open still completes with later tables
		// missing.
		try {
			db.execSQL("create table IF NOT EXISTS StartSessionData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sessionStartTime text," +
					"clientReferenceIid text," +
					"outletNumber text," +
					"visitDate text," +
					"localTimezone text," +
					"longitude text," +
					"latitude text," +
					"isUploaded INTEGER DEFAULT 0," +
					"deleteSession INTEGER DEFAULT 0," +
					"attributes text);");

			db.execSQL("create table IF NOT EXISTS SceneImageData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sceneTypeId text," +
					"sceneUid text," +
					"sceneDateTime text," +
					"sceneTypeCategory text," +
					"imageUid text," +
					"imagePath text," +
					"imageData text," +
					"outletCode text," +
					"imageSerial INTEGER," +
					"isUploaded INTEGER DEFAULT 0);");

			db.execSQL("create table IF NOT EXISTS EndSessionData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sessionEndTime text," +
					"aborted INTEGER DEFAULT 0," +
					"isUploaded INTEGER DEFAULT 0," +
					"totalImagesClicked INTEGER DEFAULT 0);");

			db.execSQL("create table IF NOT EXISTS StartSceneData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sceneCaptureTime text," +
					"sceneUid text," +
					"sceneType INTEGER," +
					"sceneSubType INTEGER," +
					"imageCount INTEGER," +
					"sensorDataFilePath text," +
					"clientSceneData text," +
					"outletCode text," +
					"isUploaded INTEGER DEFAULT 0);");
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
						  int newVersion) {
		MyBugfender.Log.w(TAG, "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");

		// From version 1, this branch creates the three older tables, with imageSerial already in
		// SceneImageData, and the last check adds StartSceneData. From version 2, only the else
		// branch adds imageSerial, then StartSceneData follows.
		if (oldVersion < 2) {
			db.execSQL("create table IF NOT EXISTS StartSessionData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sessionStartTime text," +
					"clientReferenceIid text," +
					"outletNumber text," +
					"visitDate text," +
					"localTimezone text," +
					"longitude text," +
					"latitude text," +
					"isUploaded INTEGER DEFAULT 0," +
					"deleteSession INTEGER DEFAULT 0," +
					"attributes text);");

			db.execSQL("create table IF NOT EXISTS SceneImageData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sceneTypeId text," +
					"sceneUid text," +
					"sceneDateTime text," +
					"sceneTypeCategory text," +
					"imageUid text," +
					"imagePath text," +
					"imageData text," +
					"outletCode text," +
					"imageSerial INTEGER," +
					"isUploaded INTEGER DEFAULT 0);");

			db.execSQL("create table IF NOT EXISTS EndSessionData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sessionEndTime text," +
					"aborted INTEGER DEFAULT 0," +
					"isUploaded INTEGER DEFAULT 0," +
					"totalImagesClicked INTEGER DEFAULT 0);");

		} else if (oldVersion < 3){
			// Runs only when oldVersion is exactly 2; SQLite rejects adding a column a table
			// already has.
			db.execSQL("ALTER TABLE SceneImageData ADD COLUMN imageSerial INTEGER;");
		}
		// A separate if rather than an else, so both the version 1 and version 2 paths get the
		// StartSceneData table.
		if (oldVersion < 3) {
			db.execSQL("create table IF NOT EXISTS StartSceneData(Id integer primary key autoincrement," +
					"sessionUid text," +
					"sceneCaptureTime text," +
					"sceneUid text," +
					"sceneType INTEGER," +
					"sceneSubType INTEGER," +
					"imageCount INTEGER," +
					"sensorDataFilePath text," +
					"clientSceneData text," +
					"outletCode text," +
					"isUploaded INTEGER DEFAULT 0);");
		}
	}

}
