package org.telegram.Animations.cache.dao.utils;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import org.telegram.Animations.BuildConfig;
import org.telegram.Animations.cache.dao.ColumnDef;
import org.telegram.Animations.cache.dao.TableDef;
import org.telegram.Animations.cache.dao.annotation.ColumnType;

public class TableUtils {

	private static final String TAG = TableUtils.class.getSimpleName();

	/**
	 * Create table for corresponding class in persistence store
	 * @param clazz persistent class to store
	 * @param db database to create tables
	 */
	public static void createTables ( @NonNull Class<?> clazz, @NonNull SQLiteDatabase db ) {
		// A class that yields no definition is skipped, and no SQL runs.
		TableDef tableDef = TableDef.fromClass(clazz);
		if(tableDef == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ")
				.append(tableDef.tableName).append("(");
		int columnCount = tableDef.columns.size();
		for(int i = 0; i < columnCount; ++i) {
			ColumnDef column = tableDef.columns.get(i);
			builder.append(column.name);
			builder.append(" ");
			builder.append(ColumnType.getTypeName(column.type));
			if(column.notNull) {
				builder.append(" not null");
			}
			if(column.unique) {
				builder.append(" unique");
			}
			// append a comma
			if(i != (columnCount - 1)) {
				builder.append(",");
			}
		}
		// Table constraints follow the whole column list, and each one starts with its own comma.
		if(tableDef.primaryKeyColumn != null) {
			builder.append(", primary key(").append(tableDef.primaryKeyColumn.name).append(")");
		}
		for(ColumnDef column : tableDef.columns) {
			if(column.foreignKeyDef != null) {
				builder.append(", foreign key(").append(column.name).append(")")
						.append(" references ").append(column.foreignKeyDef.foreignTable)
						.append("(").append(column.foreignKeyDef.foreignColumn).append(")")
						.append(" on delete cascade");
			}
		}
		builder.append(");");
		// The generated SQL is logged only in debug builds.
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "SQL statement: " + builder.toString());
		}
        // create new table
        db.execSQL(builder.toString());
		// create secondary indexes, if any
		if(tableDef.indexes != null && !tableDef.indexes.isEmpty()) {
			for(String indexColumnName : tableDef.indexes) {
				builder = new StringBuilder();
				// The index is named table_column, so table t and column c give t_c; "if not
				// exists" makes repeated calls harmless.
				builder.append("create index if not exists ").append(tableDef.tableName).append("_")
						.append(indexColumnName).append(" on ").append(tableDef.tableName)
						.append(" (").append(indexColumnName).append(");");
				if (BuildConfig.DEBUG) {
					Log.i(TAG, "SQL statement: " + builder.toString());
				}
                db.execSQL(builder.toString());
			}
		}
	}

	/**
	 * Drop table from persistence store
	 * @param clazz persistent class
	 * @param db database where table is located
	 */
	public static void dropTables ( @NonNull Class<?> clazz, @NonNull SQLiteDatabase db ) {
		// check if the table object is null
		TableDef tableDef = TableDef.fromClass(clazz);
		if(tableDef == null) {
			return;
		}
		// execute the drop table sql
		db.execSQL("drop table " + tableDef.tableName);
	}

}
