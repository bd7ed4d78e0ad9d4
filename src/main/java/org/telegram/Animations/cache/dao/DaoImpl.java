/*
 * Maps objects of a Table-annotated class to rows of one SQLite table by reflection. The
 * constructor parses the class into a TableDef, and isValid records whether that worked. Reads run
 * a query, then pass the cursor to loadFromCursor, which resolves column indexes once and fills a
 * new instance per row through setObjectField. Writes build ContentValues column by column through
 * getObjectField before an insert or update, and any column failure cancels the whole write. The
 * order of tableDef.columns ties the index array, field reads and field writes together.
 */
package org.telegram.Animations.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telegram.Animations.BuildConfig;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.Table;

public class DaoImpl<T> implements Dao<T> {

    private static final String TAG = DaoImpl.class.getSimpleName();

    /**
     * Entity class; new instances come from its no-argument constructor.
     */
    private Class<T> clazz;

    /**
     * Parsed column layout; stays null when the annotation is missing.
     */
    private TableDef tableDef;

    private SQLiteDatabase db;

    /**
     * True only when the class has Table and TableDef.fromClass returned non-null; load, loadWhere
     * and rawQuery check it.
     */
    private boolean isValid;

    public DaoImpl(@NonNull Class<T> clazz, @NonNull SQLiteDatabase db) {
        // Without the annotation the constructor returns early, leaving clazz, db and tableDef
        // null and isValid false.
        if (!clazz.isAnnotationPresent(Table.class)) {
            Log.e(TAG, "Failed to parse annotation for class " + clazz.getSimpleName());
            return;
        }
        this.clazz = clazz;
        this.db = db;
        tableDef = TableDef.fromClass(clazz);
        isValid = (tableDef != null);
    }

    /**
     * Returns null on failure, which makes loadFromCursor discard its whole result.
     */
    private T createNewInstance() {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, "Failed to instantiate class " + clazz.getSimpleName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to instantiate class " + clazz.getSimpleName());
        }
        return null;
    }

    /**
     * Copies one field into cv under its column name, converted by type code. It returns false on
     * an unknown type or an inaccessible field, and callers then drop the write. A null String is
     * left out, so that column is not set by the insert or update.
     */
    private boolean getObjectField(ContentValues cv, T item, ColumnDef columnDef) {
        boolean ok = false;
        try {
            if (columnDef.type == ColumnType.INTEGER) {
                int value = columnDef.field.getInt(item);
                // not save primary key with value 0
                if (!columnDef.primaryKey || value != 0) {
                    cv.put(columnDef.name, value);
                }
            } else if (columnDef.type == ColumnType.LONG) {
                long value = columnDef.field.getLong(item);
                // Same zero rule as INTEGER: a LONG key of 0 stays out of cv, and save copies the
                // row id returned by the insert back into the field.
                if (!columnDef.primaryKey || value != 0) {
                    cv.put(columnDef.name, value);
                }
            } else if (columnDef.type == ColumnType.FLOAT) {
                float value = columnDef.field.getFloat(item);
                cv.put(columnDef.name, value);
            } else if (columnDef.type == ColumnType.DOUBLE) {
                double value = columnDef.field.getDouble(item);
                cv.put(columnDef.name, value);
            } else if (columnDef.type == ColumnType.STRING) {
                String value = (String) columnDef.field.get(item);
                if (value != null) {
                    cv.put(columnDef.name, value);
                }
            } else if (columnDef.type == ColumnType.BOOLEAN) {
                boolean value = columnDef.field.getBoolean(item);
                // Booleans are stored as 1 or 0; setObjectField maps any non-zero value back to
                // true.
                cv.put(columnDef.name, (value ? 1 : 0));
            } else if (columnDef.type == ColumnType.DATE) {
                Object obj = columnDef.field.get(item);
                // Dates are stored as epoch milliseconds. A null value is written as 0, which
                // setObjectField later reads back as new Date(0), not null.
                if (obj != null && obj instanceof Date) {
                    Date date = (Date) obj;
                    cv.put(columnDef.name, date.getTime());
                } else {
                    cv.put(columnDef.name, 0L);
                }
            } else {
                Log.e(TAG, "Unknown type found " + ColumnType.getTypeName(columnDef.type));
                return ok;
            }
            ok = true;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to get field value from class " + clazz.getSimpleName());
        }
        return ok;
    }

    /**
     * Writes one cursor column into the entity field by type code. A SQL NULL skips the
     * assignment, so the field keeps its constructor value. It returns false only for an unknown
     * type or an access failure.
     */
    private boolean setObjectField(Cursor cursor, int columnCursorIndex, T item, ColumnDef columnDef) {
        boolean ok = true;
        if (!cursor.isNull(columnCursorIndex)) {
            try {
                if (columnDef.type == ColumnType.INTEGER) {
                    int value = cursor.getInt(columnCursorIndex);
                    columnDef.field.setInt(item, value);
                } else if (columnDef.type == ColumnType.LONG) {
                    long value = cursor.getLong(columnCursorIndex);
                    columnDef.field.setLong(item, value);
                } else if (columnDef.type == ColumnType.FLOAT) {
                    float value = cursor.getFloat(columnCursorIndex);
                    columnDef.field.setFloat(item, value);
                } else if (columnDef.type == ColumnType.DOUBLE) {

                    double value = cursor.getDouble(columnCursorIndex);
                    columnDef.field.setDouble(item, value);
                } else if (columnDef.type == ColumnType.STRING) {
                    if (!cursor.isNull(columnCursorIndex)) {
                        String value = cursor.getString(columnCursorIndex);
                        columnDef.field.set(item, value);
                    } else {
                        columnDef.field.set(item, null);
                    }
                } else if (columnDef.type == ColumnType.BOOLEAN) {
                    int value = cursor.getInt(columnCursorIndex);
                    columnDef.field.setBoolean(item, (value != 0));
                } else if (columnDef.type == ColumnType.DATE) {
                    long value = cursor.getLong(columnCursorIndex);
                    // Reverses the epoch-millisecond storage used by getObjectField.
                    columnDef.field.set(item, new Date(value));
                } else {
                    Log.e(TAG, "Unknown type found " + ColumnType.getTypeName(columnDef.type));
                    ok = false;
                }

            } catch (IllegalAccessException e) {
                Log.e(TAG, "Failed to set field value in class " + clazz.getSimpleName());
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns null, not an empty list, when the DAO is invalid or mapping fails, so callers must
     * tell that apart from no rows.
     */
    @Override
    public List<T> load() {
        if (!isValid) {
            return null;
        }
        List<T> result = null;
        // Null arguments select every column and every row of the table.
        Cursor cursor = db.query(tableDef.tableName, null, null, null, null, null, null);
        if (cursor != null) {
            result = loadFromCursor(cursor);
            // The cursor is closed here even when loadFromCursor returned null.
            cursor.close();
        }
        return result;
    }

    @Override
    public List<T> loadWhere(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (!isValid) {
            return null;
        }
        List<T> result = null;
        // selectionArgs bind to the ? placeholders in selection, in order.
        Cursor cursor = db.query(tableDef.tableName, null, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            result = loadFromCursor(cursor);
            cursor.close();
        }
        return result;
    }

    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        if (!isValid) {
            return null;
        }
        List<T> result = null;
        // The SQL may read any table, but its result must contain every mapped column name, or
        // loadFromCursor returns null.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            result = loadFromCursor(cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * Any failure discards the rows already built and returns null instead of a partial list; an
     * empty cursor yields an empty list.
     */
    private List<T> loadFromCursor(@NonNull Cursor cursor) {
        List<T> result = new ArrayList<>();
        // Entry i holds the cursor index for tableDef.columns.get(i).
        int[] columnCursorIndex = new int[tableDef.columns.size()];
        try {
            for (int idx = 0; idx < tableDef.columns.size(); idx++) {
                ColumnDef columnDef = tableDef.columns.get(idx);
                // Throws if the cursor lacks a mapped column, for example a raw query that selects
                // only one column of a multi-column table.
                columnCursorIndex[idx] = cursor.getColumnIndexOrThrow(columnDef.name);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed to resolve column indexes");
            return null;
        }

        // A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
        while (cursor.moveToNext()) {
            T item = createNewInstance();
            if (item == null) {
                result = null;
                break;
            }

            for (int fieldIdx = 0; fieldIdx < tableDef.columns.size(); fieldIdx++) {
                ColumnDef columnDef = tableDef.columns.get(fieldIdx);
                boolean status = setObjectField(cursor, columnCursorIndex[fieldIdx], item, columnDef);
                if (!status) {
                    result = null;
                    return result;
                }
            }
            result.add(item);
        }
        return result;
    }

    /**
     * A null or empty list does nothing.
     */
    @Override
    public void save(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Each item is a separate insert, so items saved before a skipped one stay in the table.
        for (T item : items) {
            save(item);
        }
    }

    /**
     * If any column fails to convert, the item is not inserted and nothing is logged here. On
     * success a primary key field that was 0 receives the new row id, so an entity with id 0
     * inserted as row 42 ends up with id 42.
     */
    @Override
    public void save(@NonNull T item) {
        ContentValues cv = new ContentValues();
        for (ColumnDef columnDef : tableDef.columns) {
            boolean status = getObjectField(cv, item, columnDef);
            if (!status) {
                return;
            }
        }
        // SQLiteDatabase.insert returns -1 on error, which skips the id write-back.
        long id = db.insert(tableDef.tableName, null, cv);
        if (tableDef.primaryKeyColumn != null && id != -1) {
            try {
                if (tableDef.primaryKeyColumn.type == ColumnType.LONG) {
                    long oldValue = tableDef.primaryKeyColumn.field.getLong(item);
                    if (oldValue == 0) {
                        tableDef.primaryKeyColumn.field.setLong(item, id);
                    }
                } else if (tableDef.primaryKeyColumn.type == ColumnType.INTEGER) {
                    int oldValue = tableDef.primaryKeyColumn.field.getInt(item);
                    if (oldValue == 0) {
                        tableDef.primaryKeyColumn.field.setInt(item, (int) id);
                    }
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Failed to update object id field");
            }
        }
    }

    @Override
    public void removeAll() {
        // A null where clause deletes every row; delete returns how many rows it removed.
        int rowDeleted = db.delete(tableDef.tableName, null, null);
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Removed " + rowDeleted + " records from [" + tableDef.tableName + "]");
        }
    }

    @Override
    public void removeWhere(String whereClause, String[] whereArgs) {
        int rowDeleted = db.delete(tableDef.tableName, whereClause, whereArgs);
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Removed " + rowDeleted + " records from [" + tableDef.tableName + "]");
            // Only the first argument is logged, and a null or empty array prints null.
            Log.d(TAG, "whereClause = " + whereClause + ", whereArgs[0] = " + (whereArgs != null && whereArgs.length > 0 ? whereArgs[0] : "null"));
        }
    }

    /**
     * Sets every column present in cv on the matching rows; a zero primary key and null strings
     * are left out, so those columns keep their stored values. Any failed column aborts the call
     * with no update.
     */
    @Override
    public void update(@NonNull String whereClause, String[] whereArgs, @NonNull T entity) {
        ContentValues cv = new ContentValues();
        for (ColumnDef columnDef : tableDef.columns) {
            boolean status = getObjectField(cv, entity, columnDef);
            if (!status) {
                return;
            }
        }
        db.update(tableDef.tableName, cv, whereClause, whereArgs);
    }
}
