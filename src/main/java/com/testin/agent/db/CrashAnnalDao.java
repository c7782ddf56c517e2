/*
 * Stores crash records in a SQLite table and reads them back, keeping the table at or below a size
 * cap. insertAnnal lists the row ids, deletes rows from the low-id end through getAnnal and
 * deleteAnnal, then inserts the new row. Each public method opens its own database handle from the
 * shared helper and closes it in a finally block, so calls are independent and hold no connection
 * between them. All failures are caught and sent to ErrorLogger, and callers see false, 0, null or
 * a partial result instead of an exception.
 */
package com.testin.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.testin.agent.common.ErrorLogger;

import java.util.ArrayList;

public final class CrashAnnalDao {

    /**
     * Created once by initDbHelper and then shared by every method; each method obtains and closes
     * its own database from it.
     */
    private CrashAnnalDbHelper dbHelper = null;

    private Context mContext;

    /**
     * Builds the helper immediately, so every other method can use dbHelper without a null check.
     */
    public CrashAnnalDao(Context context) {
        super();
        mContext = context;
        initDbHelper();
    }

    /**
     * Does nothing after the first call; the name and version 11 are fixed here, so a schema
     * change has to raise the version here.
     */
    public final void initDbHelper() {
        if (dbHelper == null) {
            String DB_NAME = "crashannals.db";
            int DB_VERSION = 11;
            dbHelper = new CrashAnnalDbHelper(mContext, DB_NAME, null, DB_VERSION);
        }
    }

    /**
     * Trims old rows to make room, then inserts; returns true only when SQLite reports a new row
     * id, and false after any exception.
     */
    public final boolean insertAnnal(String tableName, CrashAnnal annal) {
        boolean insertFlag = false;
        ContentValues annalValues = null;
        SQLiteDatabase db = null;
        try {
            // Ids come back ascending, so index 0 is always the smallest id and deletions below
            // start from it.
            ArrayList<Integer> annalIds = getAnnalIds(tableName);

            // The cap comes from the private "TestinCrash" preferences and falls back to
            // 10 when the key is unset.
            int saveNum = mContext.getSharedPreferences("TestinCrash", Context.MODE_PRIVATE).getInt("maxAnnalNum", 10);
            // At exactly the cap, one row is removed before inserting: a cap of 10 with 10 rows
            // deletes one, and the insert brings the count back to 10.
            if (saveNum == annalIds.size()) {

                // If the table is empty and the preference is 0, get(0) throws, the catch skips
                // the insert, and the method returns false.
                int annalId = getAnnal(tableName, annalIds.get(0)).getId();
                deleteAnnal(tableName, annalId);

            } else if (saveNum < annalIds.size()) {
                // With more rows than the cap, the excess and one more are deleted from the oldest
                // end. For example, a cap of 10 with 13 stored rows deletes the first 4 ids.
                int n = annalIds.size() - saveNum + 1;
                // After the deletes the count is one below the cap, so the 13-row example ends at
                // 9 rows and the insert makes 10.
                for (int i = 0; i < n; i++) {
                    int annalId = getAnnal(tableName, annalIds.get(i)).getId();
                    deleteAnnal(tableName, annalId);
                }
            }


            // No _id is put, so the database assigns the key; the keys must match the table column
            // names exactly.
            annalValues = new ContentValues();
            annalValues.put("type", annal.getType());
            annalValues.put("time", annal.getTime());
            annalValues.put("tag", annal.getTag());
            annalValues.put("dei", annal.getDeviceInfo());
            annalValues.put("pro", annal.getProcess());
            annalValues.put("mach", annal.getMachine());
            annalValues.put("oti", annal.getOtherInfo());
            annalValues.put("msg", annal.getMessage());
            annalValues.put("nwt", annal.getNetwork());
            annalValues.put("act", annal.getActivity());
            annalValues.put("et", annal.getEventTime());
            annalValues.put("log", annal.getLog());

            annalValues.put("csc", annal.getCrashSource());
            annalValues.put("cpun", annal.getCpuName());
            annalValues.put("file_path", annal.getFilePath());
            annalValues.put("crashed_num", annal.getCrashedNum());
            annalValues.put("max_upload_num", annal.getMaxUploadNum());

            // Opened only after trimming, because each getAnnal and deleteAnnal call above opened
            // and closed its own handle.
            db = dbHelper.getWritableDatabase();
            if (db.insert(tableName, null, annalValues) != -1) {
                insertFlag = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (annalValues != null) {
                annalValues.clear();
            }
            if (db != null) {
                db.close();
            }
        }
        return insertFlag;
    }

    /**
     * Keys in values must be table column names as used in insertAnnal; returns true when at least
     * one row with that _id changed.
     */
    public final boolean updateAnnal(String tableName, int annalId, ContentValues values) {
        boolean updateFlag = false;
        SQLiteDatabase db = null;
        try {
            String whereStr = BaseColumns._ID + "=?";
            String[] whereArgs = {String.valueOf(annalId)};

            db = dbHelper.getWritableDatabase();
            int rows = db.update(tableName, values, whereStr, whereArgs);
            if (rows > 0) {
                updateFlag = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return updateFlag;
    }

    /**
     * Reads every column of the row whose _id matches; returns null only if opening or querying
     * throws before the record is created.
     */
    public final CrashAnnal getAnnal(String tableName, int annalId) {
        CrashAnnal annal = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {String.valueOf(annalId)};
            String selection = BaseColumns._ID + "=?";
            db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                // For an id with no row, moveToFirst fails and the first read below throws, so the
                // caller gets a fresh record with id 0 and default fields rather than null.
                cursor.moveToFirst();
                annal = new CrashAnnal();
                annal.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                annal.setType(cursor.getString(cursor.getColumnIndex("type")));
                annal.setTime(cursor.getString(cursor.getColumnIndex("time")));
                annal.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                annal.setDeviceInfo(cursor.getString(cursor.getColumnIndex("dei")));
                annal.setProcess(cursor.getString(cursor.getColumnIndex("pro")));
                annal.setMachine(cursor.getString(cursor.getColumnIndex("mach")));
                annal.setOtherInfo(cursor.getString(cursor.getColumnIndex("oti")));
                annal.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
                annal.setNetwork(cursor.getString(cursor.getColumnIndex("nwt")));
                annal.setActivity(cursor.getString(cursor.getColumnIndex("act")));
                annal.setEventTime(cursor.getString(cursor.getColumnIndex("et")));
                annal.setLog(cursor.getString(cursor.getColumnIndex("log")));
                annal.setCrashSource(cursor.getString(cursor.getColumnIndex("csc")));
                annal.setCpuName(cursor.getString(cursor.getColumnIndex("cpun")));
                annal.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                annal.setCrashedNum(cursor.getInt(cursor.getColumnIndex("crashed_num")));
                annal.setMaxUploadNum(cursor.getInt(cursor.getColumnIndex("max_upload_num")));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // The cursor is closed before its database, and both are closed even when a read
            // threw.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return annal;
    }

    /**
     * Returns false, without an error, when no row has that id.
     */
    public final boolean deleteAnnal(String tableName, int annalId) {
        boolean deleteFlag = false;
        SQLiteDatabase db = null;
        try {
            String whereStr = BaseColumns._ID + "=?";
            String[] whereArgs = {String.valueOf(annalId)};

            db = dbHelper.getWritableDatabase();
            int rows = db.delete(tableName, whereStr, whereArgs);
            if (rows != 0) {
                deleteFlag = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return deleteFlag;
    }

    /**
     * Counts by querying every column of every row and taking the cursor's row count; returns 0 on
     * any failure.
     */
    public final int countAnnals(String tableName) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * Ascending order is what insertAnnal depends on to delete from the front of this list.
     */
    public final ArrayList<Integer> getAnnalIds(String tableName) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        SQLiteDatabase db = null;
        try {
            String[] columns = {BaseColumns._ID};
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, columns, null, null, null, null,
                    BaseColumns._ID + " asc");
            if (cursor != null) {
                // Starting before the first row, moveToNext visits each row once; an empty table
                // yields an empty list, and an exception returns the ids gathered so far.
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ids;
    }
}
