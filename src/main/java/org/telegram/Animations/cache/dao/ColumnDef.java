/*
 * Describes one mapped column: its name, type code, constraint flags, reflected field and optional
 * foreign key.
 */
package org.telegram.Animations.cache.dao;

import java.lang.reflect.Field;

public class ColumnDef {
    public String name;
    public int type;

    public boolean notNull;
    public boolean primaryKey;
    public boolean unique;

    public Field field;

    public ForeignKeyDef foreignKeyDef;
}
