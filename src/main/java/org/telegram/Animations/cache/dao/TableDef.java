/*
 * Turns the @Table, @Column, @ForeignKey and @Index annotations of an entity class into a table
 * description through reflection. The description holds the table name, a ColumnDef per annotated
 * field, the primary key column and the names of indexed columns. fromClass is the only entry
 * point and returns null when the class cannot describe a table. Each ColumnDef keeps a reference
 * to the Field it came from.
 */
package org.telegram.Animations.cache.dao;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Index;
import org.telegram.Animations.cache.dao.annotation.Table;

public class TableDef {

    private static final String TAG = TableDef.class.getSimpleName();

    public String tableName;

    public List<ColumnDef> columns = new ArrayList<>();

    public ColumnDef primaryKeyColumn;

    public List<String> indexes = new ArrayList<>();

    public static TableDef fromClass(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(Table.class)) {
            Log.e(TAG, "Failed to parse annotation for class " + clazz.getSimpleName());
            return null;
        }
        TableDef tableDef = new TableDef();
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        tableDef.tableName = tableAnnotation.name();

        // getFields returns only public fields, inherited ones included, so non-public annotated
        // fields are ignored; its order is unspecified, and that order also sets the column order.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Column.class)) {
                ColumnDef columnDef = new ColumnDef();
                Column columnAnnotation = field.getAnnotation(Column.class);
                columnDef.name = columnAnnotation.name();
                columnDef.type = columnAnnotation.type();
                columnDef.notNull = columnAnnotation.notNull();
                columnDef.unique = columnAnnotation.unique();
                columnDef.field = field;

                tableDef.columns.add(columnDef);

                if (columnAnnotation.primaryKey()) {
                    if (tableDef.primaryKeyColumn != null) {
                        // a later primary key column replaces the earlier one
                    }
                    tableDef.primaryKeyColumn = columnDef;
                    columnDef.primaryKey = true;
                }
                if (field.isAnnotationPresent(ForeignKey.class)) {
                    ForeignKey foreignKey = field.getAnnotation(ForeignKey.class);
                    ForeignKeyDef foreignKeyDef = new ForeignKeyDef();
                    foreignKeyDef.foreignTable = foreignKey.tableName();
                    foreignKeyDef.foreignColumn = foreignKey.columnName();
                    columnDef.foreignKeyDef = foreignKeyDef;
                }
                // Indexes are recorded by column name only, one entry per annotated field.
                if (field.isAnnotationPresent(Index.class)) {
                    tableDef.indexes.add(columnDef.name);
                }
            }
        }
        // A table with an empty name, or one with no @Column fields, is rejected with null and is
        // not logged.
        if (!TextUtils.isEmpty(tableDef.tableName) && tableDef.columns.size() > 0) {
            return tableDef;
        }
        return null;
    }
}
