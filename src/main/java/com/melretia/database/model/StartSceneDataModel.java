/*
 * Maps the public fields of a captured scene to the StartSceneData columns. GetColumnValues writes
 * nine values, and fetch reads those nine and the Id key back into the model passed in, so both
 * methods must keep the same column names.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.model.SqLiteModel;

/**
 * One row per captured scene in StartSceneData, keyed by Id.
 */
public class StartSceneDataModel extends SqLiteModel<StartSceneDataModel> {

  public String sessionUId;
  public String sceneUId;
  public String sceneCaptureTime;
  /**
   * sceneType and sceneSubType are stored as plain integers; no range check is made here.
   */
  public int sceneType;
  public int sceneSubType;
  public int imageCount;
  public String sensorDataFilePath;
  public String outletCode;
  /**
   * 0 means not uploaded; isUploaded() treats any other value as uploaded.
   */
  public int isUploaded;

  public boolean isUploaded() {
    return isUploaded != 0;
  }

  @Override
  protected String getTableName() {
    return "StartSceneData";
  }

  @Override
  protected String getKeyColumn() {
    return "Id";
  }

  @Override
  protected ContentValues GetColumnValues() {
    ContentValues values = new ContentValues();
    // The columns are "sessionUid" and "sceneUid" while the fields are sessionUId and sceneUId.
    values.put("sessionUid", sessionUId);
    values.put("sceneUid", sceneUId);
    values.put("sceneCaptureTime", sceneCaptureTime);
    values.put("sceneType", sceneType);
    values.put("sceneSubType", sceneSubType);
    values.put("imageCount", imageCount);
    values.put("sensorDataFilePath", sensorDataFilePath);
    values.put("outletCode", outletCode);
    // Written as the int itself, so fetch gets back the same number, not only 0 or 1.
    values.put("isUploaded", isUploaded);
    return values;
  }

  @Override
  protected StartSceneDataModel create() {
    // Returns an empty model, the kind fetch fills from a cursor row.
    return new StartSceneDataModel();
  }

  @Override
  protected void fetch(StartSceneDataModel model, Cursor cursor) {
    model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
    // Read from the "sessionUid" column that GetColumnValues writes; a column name changed in one
    // method but not the other makes getColumnIndexOrThrow throw.
    model.sessionUId = cursor.getString(cursor.getColumnIndexOrThrow("sessionUid"));
    model.sceneUId = cursor.getString(cursor.getColumnIndexOrThrow("sceneUid"));
    model.sceneCaptureTime = cursor.getString(cursor.getColumnIndexOrThrow("sceneCaptureTime"));
    model.sceneType = cursor.getInt(cursor.getColumnIndexOrThrow("sceneType"));
    model.sceneSubType = cursor.getInt(cursor.getColumnIndexOrThrow("sceneSubType"));
    model.imageCount = cursor.getInt(cursor.getColumnIndexOrThrow("imageCount"));
    model.sensorDataFilePath = cursor.getString(cursor.getColumnIndexOrThrow("sensorDataFilePath"));
    model.outletCode = cursor.getString(cursor.getColumnIndexOrThrow("outletCode"));
    model.isUploaded = cursor.getInt(cursor.getColumnIndexOrThrow("isUploaded"));
  }
}
