/*
 * Schema helper whose onCreate and onUpgrade both leave the crash table in place; callers choose
 * the database file name and version.
 */
package com.testin.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Creates "crashtable" with the columns CrashAnnalDao writes and reads.
 */
public final class CrashAnnalDbHelper extends SQLiteOpenHelper {

    public CrashAnnalDbHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after rows are deleted; crashed_num and
        // max_upload_num are the only integer data columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS crashtable (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time TEXT, tag TEXT, dei TEXT,"
                + " pro TEXT, mach TEXT, oti TEXT, msg TEXT, nwt TEXT, act TEXT, et TEXT, log TEXT,"
                + " csc TEXT, cpun TEXT, file_path TEXT, crashed_num INTEGER, max_upload_num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards every stored crash row before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS crashtable");
        onCreate(db);
    }
}
