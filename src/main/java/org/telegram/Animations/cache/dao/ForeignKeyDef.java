/*
 * Names the table and column that a mapped column references.
 */
package org.telegram.Animations.cache.dao;

public class ForeignKeyDef {
    public String foreignTable;
    public String foreignColumn;
}
