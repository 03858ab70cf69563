/*
 * One write into the push client's local store: run hands the task the open database, which
 * execute writes through.
 */
package com.igexin.push.storage;

import android.database.sqlite.SQLiteDatabase;

public abstract class StorageTask {
    protected SQLiteDatabase database;

    public final void run(SQLiteDatabase database) {
        this.database = database;
        execute();
    }

    public abstract void execute();
}
