/*
 * Maps one row of the EndSessionData table, keyed by Id, to public fields for the SqLiteModel base
 * class. GetColumnValues writes the fields into ContentValues, and fetch reads a Cursor row back
 * into a model supplied by create. Column names must match in both methods; sessionUId is stored
 * under the column "sessionUid".
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.model.SqLiteModel;

public class EndSessionDataModel extends SqLiteModel<EndSessionDataModel> {

  public String sessionEndTime;
  public boolean aborted;
  public Integer totalImagesClicked;
  public String sessionUId;
  /**
   * Stored as an int flag; isUploaded() treats any nonzero value as uploaded.
   */
  public int isUploaded;

  public boolean isUploaded() {
    return isUploaded != 0;
  }

  @Override
  protected String getTableName() {
    return "EndSessionData";
  }

  @Override
  protected String getKeyColumn() {
    return "Id";
  }

  @Override
  protected ContentValues GetColumnValues() {
    ContentValues values = new ContentValues();

    values.put("sessionEndTime", sessionEndTime);
    // The boolean is written through ContentValues and read back in fetch as an integer, where
    // nonzero means true.
    values.put("aborted", aborted);
    values.put("totalImagesClicked", totalImagesClicked);
    values.put("sessionUid", sessionUId);
    values.put("isUploaded", isUploaded);

    return values;
  }

  @Override
  protected EndSessionDataModel create() {
    return new EndSessionDataModel();
  }

  @Override
  protected void fetch(EndSessionDataModel model, Cursor cursor) {
    // Id is not part of GetColumnValues; it is read here and set through the base class's setId.
    model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
    model.sessionEndTime = cursor.getString(cursor.getColumnIndexOrThrow("sessionEndTime"));
    model.aborted = cursor.getInt(cursor.getColumnIndexOrThrow("aborted")) != 0;
    model.totalImagesClicked = cursor.getInt(cursor.getColumnIndexOrThrow("totalImagesClicked"));
    model.sessionUId = cursor.getString(cursor.getColumnIndexOrThrow("sessionUid"));
    model.isUploaded = cursor.getInt(cursor.getColumnIndexOrThrow("isUploaded"));
  }
}
