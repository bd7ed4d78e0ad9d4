/*
 * Persistence contract for one entity type: it loads rows by selection, by raw SQL or in full,
 * inserts one or many items, and deletes or updates rows by a where clause.
 */
package org.telegram.Animations.cache.dao;

import android.support.annotation.NonNull;

import java.util.List;

public interface Dao<T> {

    List<T> loadWhere(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    List<T> rawQuery(String sql, String[] selectionArgs);

    List<T> load();

    void save(@NonNull T item);

    void save(List<T> items);

    void removeAll();

    void removeWhere(String whereClause, String[] whereArgs);

    void update(@NonNull String whereClause, String[] whereArgs, @NonNull T entity);
}
