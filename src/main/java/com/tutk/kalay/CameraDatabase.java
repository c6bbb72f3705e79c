/*
 * Keeps the app's cameras in an SQLite file through SQLiteOpenHelper, which creates both tables on
 * first open. Each public write opens the writable database, runs one insert, update or delete and
 * closes it again. Device rows are reached by _id (the value addDevice returns) or by dev_uid;
 * channel rows are reached by dev_uid and channel_index.
 */
package com.tutk.kalay;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The app's database: table device (one row per camera) and table channel (the per-channel
 * records of a DVR). Every value goes in as a parameter.
 */
public class CameraDatabase extends SQLiteOpenHelper {
    /** 1 while the device list is in the foreground. */
    public static int foregroundState = 0;

    /**
     * The file name in the app's database folder; changing it makes a new file, built by onCreate.
     */
    private static final String DATABASE_NAME = "kalay.db";
    /**
     * onUpgrade runs only when this number rises above the one stored in the file, and its body is
     * empty.
     */
    private static final int DATABASE_VERSION = 1;

    public CameraDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns that addDevice does not set take their defaults: notification_mode 1,
        // ask_format_sdcard and audioformat 0, snapshot NULL.
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, "
                + "dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
                + "event_notification INTEGER DEFAULT 0, camera_channel INTEGER DEFAULT 0, snapshot BLOB, "
                + "ask_format_sdcard INTEGER DEFAULT 0, audioformat INTEGER DEFAULT 0, dev_type INTEGER DEFAULT 0, "
                + "debug_mode INTEGER DEFAULT 0, notification_mode INTEGER DEFAULT 1)");
        // There is no unique key on (dev_uid, channel_index); updateChannel keeps one row per pair
        // by trying an update before inserting.
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, "
                + "channel_index INTEGER, channel_detail TEXT, channel_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The database for reading and writing; the caller closes it.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * data must not be null, since its length is read; bytes that are not an image give null from
     * BitmapFactory.
     */
    public static Bitmap toBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Adds a device row and returns its _id (-1 on failure).
     */
    public long addDevice(String nickName, String uid, String devName, String devPwd, String viewAccount,
                          String viewPassword, int eventNotification, int channel, int devType, int debugMode) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", nickName);
        values.put("dev_uid", uid);
        values.put("dev_name", devName);
        values.put("dev_pwd", devPwd);
        values.put("view_acc", viewAccount);
        values.put("view_pwd", viewPassword);
        values.put("event_notification", eventNotification);
        values.put("camera_channel", channel);
        values.put("dev_type", devType);
        values.put("debug_mode", debugMode);
        // Opened for this insert only, and closed before the id is returned.
        SQLiteDatabase db = getDatabase();
        long id = db.insert("device", null, values);
        db.close();
        return id;
    }

    /**
     * Finds the row by _id, so the uid itself can be rewritten here; channel rows keyed by the old
     * uid are not touched.
     */
    public void updateDevice(long dbId, String uid, String nickName, String devName, String devPwd,
                             String viewAccount, String viewPassword, int eventNotification, int channel) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_nickname", nickName);
        values.put("dev_name", devName);
        values.put("dev_pwd", devPwd);
        values.put("view_acc", viewAccount);
        values.put("view_pwd", viewPassword);
        values.put("event_notification", eventNotification);
        values.put("camera_channel", channel);
        updateRow(dbId, values);
    }

    /**
     * Stores the push notification switch of the device.
     */
    public void updateDevice(long dbId, String uid, int notificationMode) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("notification_mode", notificationMode);
        updateRow(dbId, values);
    }

    /**
     * Stores the debug-mode switch of the device.
     */
    public void updateDebugMode(long dbId, int debugMode) {
        ContentValues values = new ContentValues();
        values.put("debug_mode", debugMode);
        updateRow(dbId, values);
    }

    /**
     * Matched by dev_uid rather than _id, so every device row holding this uid gets the new view
     * password.
     */
    public void updatePassword(String uid, String viewPassword) {
        ContentValues values = new ContentValues();
        values.put("view_pwd", viewPassword);
        SQLiteDatabase db = getDatabase();
        db.update("device", values, "dev_uid = ?", new String[]{uid});
        db.close();
    }

    /**
     * Deletes every row with the uid; its channel rows stay until removeChannelRecords is called.
     */
    public void removeDevice(String uid) {
        SQLiteDatabase db = getDatabase();
        db.delete("device", "dev_uid = ?", new String[]{uid});
        db.close();
    }

    /**
     * Saves the record of one channel of a DVR, adding it when there is none.
     */
    public void updateChannel(String uid, int channelIndex, String channelDetail, String channelName) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("channel_index", channelIndex);
        values.put("channel_detail", channelDetail);
        values.put("channel_name", channelName);
        SQLiteDatabase db = getDatabase();
        // update returns the number of rows changed: the first save of channel 2 for a uid changes
        // 0 rows and falls through to the insert, and a later save changes that one row.
        if (db.update("channel", values, "dev_uid = ? AND channel_index = ?",
                new String[]{uid, String.valueOf(channelIndex)}) == 0) {
            db.insert("channel", null, values);
        }
        db.close();
    }

    public void removeChannelRecords(String uid) {
        SQLiteDatabase db = getDatabase();
        db.delete("channel", "dev_uid = ?", new String[]{uid});
        db.close();
    }

    /**
     * dbId is the _id from addDevice, passed as a string bind argument.
     */
    private void updateRow(long dbId, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        db.update("device", values, "_id = ?", new String[]{String.valueOf(dbId)});
        db.close();
    }
}
