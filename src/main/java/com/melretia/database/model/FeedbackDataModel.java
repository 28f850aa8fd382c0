/*
 * Maps one FeedbackData row to three string fields and back. GetColumnValues writes the fields
 * under their column names, and fetch reads the same names, plus the Id key, from a cursor row.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.model.SqLiteModel;

/**
 * One stored feedback survey in FeedbackData, keyed by Id: the survey JSON waiting for upload,
 * when it was stored and the user it belongs to.
 */
public class FeedbackDataModel extends SqLiteModel<FeedbackDataModel> {

  private String mJSONResponse;
  private String mTimeStamp;
  private String mUserId;

  public String getJSONResponse() {
    return mJSONResponse;
  }

  public void setJSONResponse(String jsonResponse) {
    mJSONResponse = jsonResponse;
  }

  public String getTimeStamp() {
    return mTimeStamp;
  }

  public void setTimeStamp(String timeStamp) {
    mTimeStamp = timeStamp;
  }

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  @Override
  protected String getTableName() {
    return "FeedbackData";
  }

  @Override
  protected String getKeyColumn() {
    return "Id";
  }

  @Override
  protected ContentValues GetColumnValues() {
    // Id is not written here; its name comes from getKeyColumn, and fetch sets it with setId.
    ContentValues values = new ContentValues();
    values.put("JSONResponse", mJSONResponse);
    values.put("TimeStamp", mTimeStamp);
    values.put("UserId", mUserId);
    return values;
  }

  @Override
  protected FeedbackDataModel create() {
    return new FeedbackDataModel();
  }

  @Override
  protected void fetch(FeedbackDataModel model, Cursor cursor) {
    // fetch fills the model passed in, not this one. getColumnIndexOrThrow throws
    // IllegalArgumentException when the cursor lacks a column, so the query must select all four.
    model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
    model.mJSONResponse = cursor.getString(cursor.getColumnIndexOrThrow("JSONResponse"));
    model.mTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("TimeStamp"));
    model.mUserId = cursor.getString(cursor.getColumnIndexOrThrow("UserId"));
  }
}
