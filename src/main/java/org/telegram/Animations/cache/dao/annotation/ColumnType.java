/*
 * Maps the integer column-type codes used in @Column annotations to the SQL type names written
 * into table definitions, and several codes share one SQL type.
 */
package org.telegram.Animations.cache.dao.annotation;

public class ColumnType {

    public static final int INTEGER = 0;
    public static final int FLOAT = 1;
    public static final int DOUBLE = 2;
    public static final int STRING = 3;
    public static final int BOOLEAN = 4;
    public static final int LONG = 5;
    public static final int DATE = 6;

    /**
     * Returns the SQL type for a code. BOOLEAN, LONG and DATE are all stored as "integer", so
     * getTypeName(4) and getTypeName(5) both give "integer".
     */
    public static String getTypeName(int type) {
        String typeName;
        switch (type) {
            case ColumnType.INTEGER:
                typeName = "integer";
                break;
            case ColumnType.BOOLEAN:
                typeName = "integer";
                break;
            case ColumnType.DOUBLE:
                typeName = "double";
                break;
            case ColumnType.FLOAT:
                typeName = "float";
                break;
            case ColumnType.LONG:
                typeName = "integer";
                break;
            case ColumnType.STRING:
                typeName = "text";
                break;
            case ColumnType.DATE:
                typeName = "integer";
                break;
            // Any code outside 0 to 6 yields "unknown" rather than throwing.
            default:
                typeName = "unknown";
                break;
        }
        return typeName;
    }

}
