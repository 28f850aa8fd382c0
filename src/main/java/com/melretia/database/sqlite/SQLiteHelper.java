/*
 * Opens one SQLite file for the whole process through a single helper built on first use, and
 * keeps one shared database handle in static fields. Callers go through
 * getReadableDatabaseInstance or getWritableDatabaseInstance. The first call builds the helper and
 * opens the file, and Android's open helper then runs onCreate for a new file, or onUpgrade when
 * the stored schema version is below DATABASE_VERSION. All three static methods lock on the class,
 * so once the helper and handle are set they are never rebuilt, and every caller after that shares
 * the same handle. Constant classes such as SceneImageData and StartSceneData repeat the table and
 * column names used in the create statements.
 */
package com.melretia.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;

import com.melretia.database.table.SceneImageData;

public class SQLiteHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 4;

    /**
     * Outlets of the outlet-list call (OutletManager): the searched fields plus the outlet as JSON.
     */
    private static final String CREATE_OUTLET_DATA = "create table IF NOT EXISTS OutletData(Id integer primary key autoincrement," +
            "locationCode text,locationName text,streetAddress text,city text,postalCode text,locationSalesRep text,outletJson text);";

    private static final String TAG = SQLiteHelper.class.getName();


    public static final String DATABASE_NAME = "smartdatabase.db";

    /**
     * Both accessors share this one handle. It is volatile so a thread reading the field outside
     * the class lock sees it once set, and it stays null until the first open succeeds.
     */
    public static volatile SQLiteDatabase dbWritableDatabase;

    /**
     * Built from the Context of the first call only; Context arguments of later calls are ignored
     * once this is set.
     */
    public static volatile SQLiteHelper sqLiteHelper;

    /**
     * Private, so instances come only through getInstance; the null cursor factory gives SQLite's
     * default cursors.
     */
    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * If the constructor throws, the trace is printed and null is returned; the accessor's call on
     * that null then throws inside the accessor's own catch.
     */
    private synchronized static  SQLiteHelper getInstance(Context context){
        try {
            if (sqLiteHelper == null) {
                sqLiteHelper = new SQLiteHelper(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sqLiteHelper;
    }

    /**
     * Returns the same writable handle as getWritableDatabaseInstance, since a writable handle
     * also serves reads. If the open fails, the trace is printed and null is returned, and the
     * field stays null so the next call tries again.
     */
    public synchronized static SQLiteDatabase getReadableDatabaseInstance(Context context){
        try {
            if (dbWritableDatabase == null) {
                // The first getWritableDatabase call on a file is where onCreate or onUpgrade
                // runs.
                dbWritableDatabase = SQLiteHelper.getInstance(context).getWritableDatabase();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dbWritableDatabase;
    }

    /**
     * Same lazy open as the readable accessor; whichever is called first sets the handle for both.
     */
    public synchronized static SQLiteDatabase getWritableDatabaseInstance(Context context){
        try {
            if (dbWritableDatabase == null) {
                dbWritableDatabase = SQLiteHelper.getInstance(context).getWritableDatabase();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dbWritableDatabase;
    }

    /**
     * This runs only for a new file and builds the full version 4 schema directly. A file upgraded
     * through onUpgrade must end up with the same tables and columns.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // All six tables are created in one try block. If a statement throws, the statements after
        // it are skipped and the error is only logged, so the open still completes.
        try {
            //创建业务相关表
            database.execSQL("create table IF NOT EXISTS FeedbackData(Id integer primary key autoincrement," +
                    "JSONResponse text,"+
                    "TimeStamp text,"+
                    "UserId text"
                    +");");

            database.execSQL("create table IF NOT EXISTS StartSessionData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sessionStartTime text,"+
                    "clientReferenceIid text,"+
                    "outletNumber text,"+
                    "visitDate text,"+
                    "localTimezone text,"+
                    "longitude text,"+
                    "latitude text,"+
                    "isUploaded INTEGER DEFAULT 0,"+
                    "deleteSession INTEGER DEFAULT 0,"+
                    "attributes text"
                    +");");

            // imageSerial is already part of the fresh schema; onUpgrade adds it separately only
            // for files at version 2.
            database.execSQL("create table IF NOT EXISTS SceneImageData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sceneTypeId text,"+
                    "sceneUid text,"+
                    "sceneDateTime text,"+
                    "sceneTypeCategory text,"+
                    "imageUid text,"+
                    "imagePath text,"+
                    "imageData text,"+
                    "outletCode text,"+
                    "imageSerial INTEGER,"+
                    "isUploaded INTEGER DEFAULT 0"
                    +");");

            database.execSQL("create table IF NOT EXISTS EndSessionData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sessionEndTime text,"+
                    "aborted INTEGER DEFAULT 0,"+
                    "isUploaded INTEGER DEFAULT 0,"+
                    "totalImagesClicked INTEGER DEFAULT 0"
                    +");");

            database.execSQL("create table IF NOT EXISTS StartSceneData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sceneCaptureTime text,"+
                    "sceneUid text,"+
                    "sceneType INTEGER,"+
                    "sceneSubType INTEGER,"+
                    "imageCount INTEGER,"+
                    "sensorDataFilePath text,"+
                    "clientSceneData text,"+
                    "outletCode text,"+
                    "isUploaded INTEGER DEFAULT 0"
                    +");");

            // Uses the shared statement so onCreate and onUpgrade build the same OutletData table.
            database.execSQL(CREATE_OUTLET_DATA);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Steps depend on oldVersion. Below 2 creates the four session and scene tables in their
     * current form, exactly 2 adds imageSerial and creates StartSceneData, and every older file
     * then gets OutletData. For example, oldVersion 2 skips the first branch, runs the ALTER and
     * StartSceneData, then OutletData. FeedbackData is not touched here, and nothing here is
     * caught, so a failing statement ends the open with an exception.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading database from version 1 to version 2 - added the session and scene image tables
        // Upgrading database to version 3 - Added startScene as a separate table
        MyBugfender.Log.w(TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // A version 1 file has none of these tables, so they are created with every later column
        // already present, including imageSerial. That is why the ALTER sits in the else branch:
        // adding a column that already exists is an error in SQLite.
        if (oldVersion < 2) {
            database.execSQL("create table IF NOT EXISTS StartSessionData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sessionStartTime text,"+
                    "clientReferenceIid text,"+
                    "outletNumber text,"+
                    "visitDate text,"+
                    "localTimezone text,"+
                    "longitude text,"+
                    "latitude text,"+
                    "isUploaded INTEGER DEFAULT 0,"+
                    "deleteSession INTEGER DEFAULT 0,"+
                    "attributes text"
                    +");");

            database.execSQL("create table IF NOT EXISTS SceneImageData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sceneTypeId text,"+
                    "sceneUid text,"+
                    "sceneDateTime text,"+
                    "sceneTypeCategory text,"+
                    "imageUid text,"+
                    "imagePath text,"+
                    "imageData text,"+
                    "outletCode text,"+
                    "imageSerial INTEGER,"+
                    "isUploaded INTEGER DEFAULT 0"
                    +");");

            database.execSQL("create table IF NOT EXISTS EndSessionData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sessionEndTime text,"+
                    "aborted INTEGER DEFAULT 0,"+
                    "isUploaded INTEGER DEFAULT 0,"+
                    "totalImagesClicked INTEGER DEFAULT 0"
                    +");");

            database.execSQL("create table IF NOT EXISTS StartSceneData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sceneCaptureTime text,"+
                    "sceneUid text,"+
                    "sceneType INTEGER,"+
                    "sceneSubType INTEGER,"+
                    "imageCount INTEGER,"+
                    "sensorDataFilePath text,"+
                    "clientSceneData text,"+
                    "outletCode text,"+
                    "isUploaded INTEGER DEFAULT 0"
                    +");");
        }else if (oldVersion < 3) {
            // Adding SceneImageData column
            database.execSQL("ALTER TABLE " + SceneImageData.TABLE_NAME + " ADD COLUMN "
                    + SceneImageData.COLUMN_IMAGE_SERIAL + " INTEGER;");

            // Version 2 files have no StartSceneData table yet; IF NOT EXISTS keeps this step
            // harmless if one is already there.
            database.execSQL("create table IF NOT EXISTS StartSceneData(Id integer primary key autoincrement," +
                    "sessionUid text,"+
                    "sceneCaptureTime text,"+
                    "sceneUid text,"+
                    "sceneType INTEGER,"+
                    "sceneSubType INTEGER,"+
                    "imageCount INTEGER,"+
                    "sensorDataFilePath text,"+
                    "clientSceneData text,"+
                    "outletCode text,"+
                    "isUploaded INTEGER DEFAULT 0"
                    +");");
        }
        // Version 4 - added OutletData, for every older version
        database.execSQL(CREATE_OUTLET_DATA);
    }
}
