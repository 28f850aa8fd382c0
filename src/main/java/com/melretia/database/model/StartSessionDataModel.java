/*
 * Maps the public fields of a started session to the StartSessionData columns. GetColumnValues
 * writes eleven values, and fetch reads the same eleven plus the Id key into the model passed in,
 * so a column added to one method must be added to the other.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.model.SqLiteModel;

/**
 * One row per started session in StartSessionData, keyed by Id.
 */
public class StartSessionDataModel extends SqLiteModel<StartSessionDataModel> {

  public String sessionUid;
  public String sessionStartTime;
  public String clientReferenceIid;
  public String outletNumber;
  /**
   * visitDate, sessionStartTime and localTimezone are plain strings; this class enforces no format
   * on them.
   */
  public String visitDate;
  public String localTimezone;
  /**
   * Coordinates are kept as text, so whatever string the caller sets is written unchanged, and
   * nothing here parses or checks it.
   */
  public String longitude;
  public String latitude;
  /**
   * JSON text with the device and camera details sent with the session.
   */
  public String attributes;
  /**
   * 0 means not uploaded; isUploaded() treats any other value as uploaded.
   */
  public int isUploaded;
  /**
   * Stored in the column "deleteSession"; 1 marks a session whose data may be removed.
   */
  public int delete;

  public boolean isUploaded() {
    return isUploaded != 0;
  }

  @Override
  protected String getTableName() {
    return "StartSessionData";
  }

  @Override
  protected String getKeyColumn() {
    return "Id";
  }

  @Override
  protected ContentValues GetColumnValues() {
    ContentValues values = new ContentValues();
    values.put("sessionUid", sessionUid);
    values.put("sessionStartTime", sessionStartTime);
    values.put("clientReferenceIid", clientReferenceIid);
    values.put("outletNumber", outletNumber);
    values.put("visitDate", visitDate);
    values.put("localTimezone", localTimezone);
    values.put("longitude", longitude);
    values.put("latitude", latitude);
    values.put("isUploaded", isUploaded);
    // The write order differs from the field order; ContentValues is keyed by name, so the order
    // has no effect.
    values.put("deleteSession", delete);
    values.put("attributes", attributes);
    return values;
  }

  @Override
  protected StartSessionDataModel create() {
    // Returns an empty model, the kind fetch fills from a cursor row.
    return new StartSessionDataModel();
  }

  @Override
  protected void fetch(StartSessionDataModel model, Cursor cursor) {
    // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the twelve
    // columns, so a query that selects only some of them cannot use fetch.
    model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
    model.sessionUid = cursor.getString(cursor.getColumnIndexOrThrow("sessionUid"));
    model.sessionStartTime = cursor.getString(cursor.getColumnIndexOrThrow("sessionStartTime"));
    model.clientReferenceIid = cursor.getString(cursor.getColumnIndexOrThrow("clientReferenceIid"));
    model.outletNumber = cursor.getString(cursor.getColumnIndexOrThrow("outletNumber"));
    model.visitDate = cursor.getString(cursor.getColumnIndexOrThrow("visitDate"));
    model.localTimezone = cursor.getString(cursor.getColumnIndexOrThrow("localTimezone"));
    model.longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
    model.latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
    model.isUploaded = cursor.getInt(cursor.getColumnIndexOrThrow("isUploaded"));
    model.delete = cursor.getInt(cursor.getColumnIndexOrThrow("deleteSession"));
    model.attributes = cursor.getString(cursor.getColumnIndexOrThrow("attributes"));
  }
}
