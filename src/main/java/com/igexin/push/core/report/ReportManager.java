/*
 * The push client's local store: one SQLite table of values by key. Each save creates the Send*
 * task for its keys and runs it against the open database; the tasks write through saveString
 * and saveBytes, and encrypt through encryptValue.
 */
package com.igexin.push.core.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.igexin.push.storage.StorageTask;
import com.igexin.push.util.EncryptUtils;

/**
 * Keeps the push client's values in one SQLite table, runtime, with an integer id and a BLOB value
 * per row. open must run before any save or read, since database stays null until then. Each save
 * method wraps its values in StorageTask subclasses, and run hands each task the database under
 * the manager's lock; the tasks write through saveString or saveBytes. Writes use replace, so a
 * later save under the same key overwrites the earlier row.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static final String TABLE = "runtime";
    private static ReportManager instance;

    private SQLiteDatabase database;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /** Opens the store in the app's databases folder. */
    public synchronized void open(Context context) {
        // A second open while the connection is still open keeps it, so repeated calls do no work.
        if (database != null && database.isOpen()) {
            return;
        }
        // The application context is used so the helper does not hold on to an Activity.
        database = new SQLiteOpenHelper(context.getApplicationContext(), "getui.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, value BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    static void saveString(ReportManager manager, SQLiteDatabase db, int key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        // replace deletes any row with the same id and inserts the new one, so each key holds at
        // most one value.
        db.replace(TABLE, null, values);
    }

    static void saveBytes(ReportManager manager, SQLiteDatabase db, int key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        db.replace(TABLE, null, values);
    }

    static byte[] encryptValue(ReportManager manager, String value) {
        // A null value stays null and is stored as SQL NULL; otherwise the bytes use the platform
        // default charset.
        return value == null ? null : EncryptUtils.getBytesEncrypted(value.getBytes());
    }

    void onInitSaved() {
        Log.i(TAG, "init report saved");
    }

    public synchronized String readString(int key) {
        // The key is passed as a bound argument, so key 2 queries WHERE id = '2'.
        Cursor cursor = database.rawQuery("SELECT value FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(key)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void remove(int key) {
        database.delete(TABLE, "id = ?", new String[]{String.valueOf(key)});
    }

    /**
     * Synchronized so tasks from different threads write one at a time through the shared
     * connection.
     */
    private synchronized void run(StorageTask task) {
        task.run(database);
    }

    /** Stores the client's state as CoreState holds it. */
    public void saveCoreState() {
        // The tasks run in this order; if one throws, the exception leaves saveCoreState and the
        // later ones do not run.
        run(new SendInitReport(this));
        run(new SendClientVersion6(this));
        run(new SendDeviceIdInfo8(this));
        run(new SendValue11(this));
        run(new SendValue12(this));
        run(new SendValue13(this));
        run(new SendValue15(this));
        run(new SendValue16(this));
        run(new SendValue17(this));
        run(new SendValue18(this));
        run(new SendEncryptedKey19(this));
        run(new SendSdkFlag32(this));
        run(new SendValue46(this));
        run(new SendValue47(this));
        run(new SendValue48(this));
        run(new SendEncryptedDeviceInfo(this));
        run(new SendSimCheckReport(this));
    }

    public void saveAppId(String appId) {
        run(new SendAppId3(this, appId));
    }

    /** The client id, under key 50 when it was just made and 49 when it was kept from before. */
    public void saveClientId(boolean isNew, String clientId) {
        run(new SendConditionalString49(this, isNew, clientId));
    }

    public void saveAppInfo(String packageName, String versionName, String serviceName, String appKey) {
        run(new SendStringParam22(this, packageName));
        run(new SendStringParam23(this, versionName));
        run(new SendStringParam30(this, serviceName));
        run(new SendStringParam31(this, appKey));
    }

    public void saveStartTimes(long firstStart, long lastStart) {
        run(new SendTimestamp21(this, firstStart));
        run(new SendTimestamp51(this, lastStart));
    }

    public void saveOnlineState(boolean online) {
        run(new SendBooleanFlag40(this, online));
    }

    public void saveLastTaskId(String taskId) {
        run(new SendStringRaw52(this, taskId));
    }
}
