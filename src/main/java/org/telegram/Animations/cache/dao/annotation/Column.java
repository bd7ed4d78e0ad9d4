/*
 * Runtime-retained field annotation giving a column's name and type, with optional primary-key,
 * not-null and unique flags that default to false.
 */
package org.telegram.Animations.cache.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    public String name();

    public int type();

    public boolean primaryKey() default false;

    public boolean notNull() default false;

    public boolean unique() default false;
}
