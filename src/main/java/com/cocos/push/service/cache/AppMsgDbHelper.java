/*
 * Holds the SQLite database where app messages wait for their app. Access goes through one shared
 * helper built on the application context.
 */
package com.cocos.push.service.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of app messages waiting for their app: table app_msg_cache.
 */
public class AppMsgDbHelper extends SQLiteOpenHelper {
    private static AppMsgDbHelper instance = null;

    private AppMsgDbHelper(Context context) {
        super(context, "cc_push_app_msg.db", null, 1);
    }

    public static synchronized AppMsgDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppMsgDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the database; the next use opens it again.
     */
    public static synchronized void closeDB() {
        if (instance != null) {
            // close keeps the helper instance, so getInstance still returns it and a later
            // database request on it opens the file again.
            instance.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created at version 1; each row keeps a
        // package, an app id, a message id and the message text.
        db.execSQL("create table app_msg_cache (_id integer primary key autoincrement, pkg text, app_id text, msg_id text, app_msg text)");
    }

    /**
     * Nothing is migrated here; a higher version number in the constructor would leave the
     * existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
