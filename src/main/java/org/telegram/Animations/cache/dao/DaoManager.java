/*
 * Builds a DAO for an entity class over a given SQLite database by wrapping both in a DaoImpl,
 * with an unchecked cast to the caller's DAO type.
 */
package org.telegram.Animations.cache.dao;

import android.database.sqlite.SQLiteDatabase;

public class DaoManager {

    @SuppressWarnings("unchecked")
    public static <D extends Dao<T>, T> D createDao(Class<T> clazz, SQLiteDatabase db) {
        return (D) new DaoImpl(clazz, db);
    }
}
