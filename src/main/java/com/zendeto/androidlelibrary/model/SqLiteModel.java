/*
 * Generic base for table-backed models, stored in SQLite through SQLiteHelper's shared readable
 * and writable database instances. A subclass names its table and key column, makes empty
 * instances with create, copies a cursor row into one with fetch, and supplies the values to write
 * with GetColumnValues. The list and load methods run a query, walk the cursor and build one model
 * per row. save and delete pick the row by the id field, or by getOtherUpdateCondition when id is
 * 0. The raw-query list overload returns rows as JSON objects instead of models.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.bugfender.MyBugfender;

import com.melretia.database.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SqLiteModel<T> {
    private static final String TAG = SqLiteModel.class.getName();
    /**
     * Zero means the model has no stored row yet; save and delete then fall back to
     * getOtherUpdateCondition instead of a key match.
     */
    protected long id;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<T> list(Context context) {
        return list(context, 0);
    }
    /**
     * A limit of 0 passes a null LIMIT, so all rows come back; any other value is sent as its
     * decimal string, e.g. 25 becomes "25".
     */
    public List<T> list(Context context, int limit) {
        List<T> list = new ArrayList<T>();

        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(
                getTableName(),
                null,
                null,
                null,
                null,
                null,
                null,
                (limit == 0 ? null : Integer.toString(limit)));

        // moveToFirst is false on an empty result, so an empty list is returned; otherwise each
        // row gets a fresh instance from create, filled by fetch.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                T model = create();
                fetch(model, cursor);
                list.add(model);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * The selection may use ? placeholders, which are bound in order from selectionArgs; the limit
     * follows the same 0-means-none rule.
     */
    public List<T> list(Context context, int limit, String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<T>();

        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(
                getTableName(),
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                (limit == 0 ? null : Integer.toString(limit)));

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                T model = create();
                fetch(model, cursor);
                list.add(model);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Runs caller-supplied SQL and returns one JSON object per row, with every column as a string
     * keyed by column name; a null column becomes "", e.g. name "A" and note null give
     * {"name":"A","note":""}.
     */
    protected JSONArray list(Context context, String query) {

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        JSONArray resultSet = new JSONArray();

        Cursor cursor = db.rawQuery(query, null);

        // The result of moveToFirst is not checked because an empty cursor reports isAfterLast as
        // true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    } catch (Exception e) {
                        // A failing put is logged and only that column is left out of the row
                        // object.
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return resultSet;
    }


    /**
     * Updates by key when id is nonzero, e.g. id 12 gives the clause "<key> = 12". When id is 0,
     * it updates through getOtherUpdateCondition if that is not null. It inserts when no row was
     * updated or when no condition applied.
     */
    public void save(Context context) {

        ContentValues values = GetColumnValues();
        // Insert is the default when id is 0 and no other condition is supplied.
        Boolean isInserting = true;
        String tableName = getTableName();
        String columName = getKeyColumn();
        long id = getId();

        SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
        if (id != 0) {
            int rows = database.update(tableName, values, columName + " = " + id, null);
            isInserting = (rows == 0);
        } else {
            String whereClause = getOtherUpdateCondition();
            if (whereClause != null) {
                int rows = database.update(tableName, values, whereClause, null);
                isInserting = (rows == 0);
            }
        }

        if (isInserting) {
            // Simple insert
            id = database.insert(tableName, null, values);
            // Stores the row ID returned by insert as this model's id (-1 if the insert failed),
            // so a later save tries an update first.
            setId(id);
        }
    }

    /**
     * Deletes by key when id is set, otherwise by getOtherUpdateCondition. With the default null
     * condition nothing is deleted and false is returned.
     */
    public Boolean delete(Context context) {

        String columName = getKeyColumn();
        long id = getId();

        String whereClause = "";
        if (id != 0) {
            whereClause = columName + " = " + id;
        } else {
            whereClause = getOtherUpdateCondition();
        }
        if (whereClause == null) {
            return false;
        }
        return delete(context, whereClause);
    }

    /**
     * The clause is used literally with no bound arguments; true only when at least one row was
     * removed. A null clause removes every row in the table.
     */
    public Boolean delete(Context context, String whereClause) {
        String tableName = getTableName();
        SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
        int rows = database.delete(tableName, whereClause, null);
        return rows > 0;
    }

    /**
     * Each ? in whereClause is bound to the matching entry of ids, in order.
     */
    public Boolean delete(Context context, String whereClause, String[] ids) {
        String tableName = getTableName();
        SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
        int rows = database.delete(tableName, whereClause, ids);
        return rows > 0;
    }

    /**
     * Matches the key column against id, concatenated as a number; returns an empty list when no
     * row has that key.
     */
    public List<T> load(Context context, int id) {
        List<T> list = new ArrayList<T>();

        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(
                getTableName(),
                null,
                getKeyColumn() + " = " + id,
                null,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                T model = create();
                fetch(model, cursor);
                list.add(model);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * The clause is used as written with no arguments; a null clause loads every row.
     */
    public List<T> load(Context context, String whereClause) {
        List<T> list = new ArrayList<T>();

        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(
                getTableName(),
                null,
                whereClause,
                null,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                T model = create();
                fetch(model, cursor);
                list.add(model);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    public List<T> load(Context context, String whereClause, String[] whereArguments) {
        List<T> list = new ArrayList<T>();

        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(
                getTableName(),
                null,
                whereClause,
                whereArguments,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                T model = create();
                fetch(model, cursor);
                list.add(model);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    ///abstract

    protected abstract String getTableName();

    /**
     * Used to build "<key> = <id>" clauses in save, delete and load.
     */
    protected abstract String getKeyColumn();

    /**
     * Called once per cursor row, so each list entry is a separate instance.
     */
    protected abstract T create();

    /**
     * Must read the cursor's current row only; the callers advance the cursor themselves.
     */
    protected abstract void fetch(T model, Cursor cursor);

    /**
     * The same values are used for both update and insert in save.
     */
    protected abstract ContentValues GetColumnValues();

    /**
     * With this null default, a model whose id is 0 always inserts on save, and delete(context)
     * returns false.
     */
    protected String getOtherUpdateCondition() {
        return null;

    }
}
