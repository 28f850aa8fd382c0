/*
 * Maps one row of the SceneImageData table, keyed by Id, to public fields for the SqLiteModel base
 * class. GetColumnValues turns the fields into ContentValues for writing, and fetch fills a model
 * from create with one Cursor row. Two fields use other column names: imageCaptureTime is stored
 * as "sceneDateTime" and imageUId as "imageUid". Any renamed column must be changed in both
 * methods, because getColumnIndexOrThrow throws IllegalArgumentException when a column is missing
 * from the cursor.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.model.SqLiteModel;

public class SceneImageDataModel extends SqLiteModel<SceneImageDataModel> {

  public String sessionUid;
  public String sceneTypeId;
  public String sceneUid;
  public String imageCaptureTime;
  public String sceneTypeCategory;
  public String imageUId;
  public String imagePath;
  /**
   * Int flag where any nonzero value means uploaded, as read by isUploaded().
   */
  public int isUploaded;
  public String imageData;
  public String outletCode;
  public int imageSerial;

  public boolean isUploaded() {
    return isUploaded != 0;
  }

  @Override
  protected String getTableName() {
    return "SceneImageData";
  }

  @Override
  protected String getKeyColumn() {
    return "Id";
  }

  @Override
  protected ContentValues GetColumnValues() {
    ContentValues values = new ContentValues();
    values.put("sessionUid", sessionUid);
    values.put("sceneTypeId", sceneTypeId);
    values.put("sceneUid", sceneUid);
    // The capture time goes into the sceneDateTime column; fetch reads that same column back into
    // imageCaptureTime.
    values.put("sceneDateTime", imageCaptureTime);
    values.put("sceneTypeCategory", sceneTypeCategory);
    values.put("imageUid", imageUId);
    values.put("imagePath", imagePath);
    values.put("isUploaded", isUploaded);
    values.put("imageData", imageData);
    values.put("outletCode", outletCode);
    values.put("imageSerial", imageSerial);
    return values;
  }

  @Override
  protected SceneImageDataModel create() {
    return new SceneImageDataModel();
  }

  @Override
  protected void fetch(SceneImageDataModel model, Cursor cursor) {
    // Id is written by the base class, not by GetColumnValues; it is restored here through setId.
    model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
    model.sessionUid = cursor.getString(cursor.getColumnIndexOrThrow("sessionUid"));
    model.sceneTypeId = cursor.getString(cursor.getColumnIndexOrThrow("sceneTypeId"));
    model.sceneUid = cursor.getString(cursor.getColumnIndexOrThrow("sceneUid"));
    model.imageCaptureTime = cursor.getString(cursor.getColumnIndexOrThrow("sceneDateTime"));
    model.sceneTypeCategory = cursor.getString(cursor.getColumnIndexOrThrow("sceneTypeCategory"));
    model.imageUId = cursor.getString(cursor.getColumnIndexOrThrow("imageUid"));
    model.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("imagePath"));
    model.isUploaded = cursor.getInt(cursor.getColumnIndexOrThrow("isUploaded"));
    model.imageData = cursor.getString(cursor.getColumnIndexOrThrow("imageData"));
    model.outletCode = cursor.getString(cursor.getColumnIndexOrThrow("outletCode"));
    // imageSerial is read as an int to match the int field written in GetColumnValues.
    model.imageSerial = cursor.getInt(cursor.getColumnIndexOrThrow("imageSerial"));
  }
}
