/*
 * Holds one process-wide writable SQLite connection, opened eagerly when the class loads, with
 * foreign-key checking switched on.
 */
package org.telegram.Animations.cache.db;

import android.database.sqlite.SQLiteDatabase;

public class DB {

    private static DB instance;
    private SQLiteDatabase database;

    private DB() {
        DBOpenHelper dbOpenHelper = new DBOpenHelper();
        this.database = dbOpenHelper.getWritableDatabase();
        database.execSQL("PRAGMA foreign_keys=ON;");
    }

    static {
        instance = new DB();
    }

    public static DB getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

}
