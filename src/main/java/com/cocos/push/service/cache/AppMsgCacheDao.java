/*
 * Stores messages waiting for delivery in the SQLite table app_msg_cache, one row per message with
 * _id, pkg, app_id, msg_id and app_msg columns. A single process-wide instance wraps
 * AppMsgDbHelper. Callers save a message, check a msg_id for existence, read all rows of one
 * package in _id order, and delete rows by the _id that reading put into each AppMsg. Database
 * errors are caught and printed, and surface as a false result or an empty list instead of an
 * exception.
 */
package com.cocos.push.service.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cocos.push.service.model.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class AppMsgCacheDao {

    private static AppMsgCacheDao instance = null;

    private AppMsgDbHelper dbHelper = null;

    private AppMsgCacheDao(Context context) {
        dbHelper = AppMsgDbHelper.getInstance(context);
    }

    /**
     * The first caller's Context is the one the helper is built with; Contexts passed on later
     * calls are ignored.
     */
    public static synchronized AppMsgCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppMsgCacheDao(context);
        }
        return instance;
    }

    /**
     * Returns true whenever the database is open and delete doesn't throw, even if no row had that
     * id.
     */
    public boolean deleteAppMsg(int id) {
        boolean flg = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase(); // 获取数据库对象
            if (db.isOpen()) {
                db.delete("app_msg_cache", "_id = ?", new String[]{String.valueOf(id)});
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }

    public boolean deleteAppMsg(List<AppMsg> appMsgs) {
        boolean flg = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (!db.isOpen()) {
                return false;
            }

            /* 从数据库中删除 */
            db.beginTransaction(); /* 手动设置开始事务 */
            /* 数据批量删除 */
            for (int i = 0; i < appMsgs.size(); i++) {
                AppMsg appMsg = appMsgs.get(i);
                // Null entries are skipped. An empty list commits nothing and returns true.
                if (appMsg != null) {
                    db.delete("app_msg_cache", "_id=?",
                            new String[]{String.valueOf(appMsg.getId())});
                }
            }

            db.setTransactionSuccessful();  /* 设置事务处理成功，不设置会自动回滚不提交 */
            flg = true;
        } catch (Exception e) {
            e.printStackTrace();
            flg = false;
        } finally {
            db.endTransaction();    /*处理完成*/
        }
        return flg;
    }

    /**
     * Returns a new list, empty rather than null when the database is closed, nothing matches or
     * the query fails. Rows come in ascending _id order.
     */
    public ArrayList<AppMsg> getAppMsgList(String pkg) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(); // 获取数据库对象
        Cursor cursor = null;

        ArrayList<AppMsg> appMsgs = new ArrayList<AppMsg>();
        if (db.isOpen()) {
            int i = 0;
            try {
                // pkg is bound as a query parameter and matched exactly.
                cursor = db.rawQuery("select * from app_msg_cache where pkg=? order by _id asc", new String[]{pkg});
                if (cursor != null && cursor.getCount() > 0) {
                    Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() Count=" + cursor.getCount());
                    cursor.moveToFirst(); // 将指向第一行
                    while (!cursor.isAfterLast()) {    /* 判断游标是否指向了最后一条数据 */
                        Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() i=" + (i++));
                        AppMsg appMsg = new AppMsg();
                        //read from table
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String packName = cursor.getString(cursor.getColumnIndex("pkg"));
                        String appId = cursor.getString(cursor.getColumnIndex("app_id"));
                        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                        String appMsgDetail = cursor.getString(cursor.getColumnIndex("app_msg"));

                        appMsg.setId(id);
                        appMsg.setPkg(packName);
                        appMsg.setAppId(appId);
                        appMsg.setMsgId(msgId);
                        appMsg.setAppMsg(appMsgDetail);
                        appMsgs.add(appMsg);
                        cursor.moveToNext(); /* 使用游标 */
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() appMsgs.size()=" + appMsgs.size());
        return appMsgs;
    }

    /**
     * True when at least one row has this msg_id, in any package. A closed database or a query
     * error gives false.
     */
    public boolean isMsgIdExist(String msgid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(); // 获取数据库对象
        Cursor cursor = null;
        boolean flg = false;
        if (db.isOpen()) {
            try {
                cursor = db.rawQuery("select * from app_msg_cache where msg_id=? order by _id desc", new String[]{msgid});
                if (cursor != null && cursor.getCount() > 0) {
                    flg = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flg;
    }

    /**
     * No _id is supplied, so SQLite assigns it on insert. The return value of insert is not
     * checked, so true only means the call was made on an open database without an exception.
     */
    public boolean saveAppMsg(AppMsg appMsg) {
        boolean flg = true;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase(); // 获取数据库对象
            ContentValues values = new ContentValues();
            values.put("pkg", appMsg.getPkg());/*列名：value 列名：value*/
            values.put("app_id", appMsg.getAppId());
            values.put("msg_id", appMsg.getMsgId());
            values.put("app_msg", appMsg.getAppMsg());
            if (db.isOpen()) {
                Log.d("ccc", "CCAppMsgCacheDao.saveAppMsg() db.getPath()=" + db.getPath());
                db.insert("app_msg_cache", null, values); // 插入数据库中
            } else {
                flg = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flg = false;
        }
        return flg;
    }
}
