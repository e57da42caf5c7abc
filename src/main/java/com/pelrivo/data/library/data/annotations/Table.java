package com.pelrivo.data.library.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an {@link com.pelrivo.data.library.data.AppData} class that gets its own SQLite table,
 * named by the class's simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * Columns of the unique index; a row with the same values replaces the stored one.
     */
    String[] uniqueColumns() default {};

    /**
     * WHERE clause (without "WHERE") of the default select.
     */
    String whereClause() default "";

    /**
     * ORDER BY clause (without "ORDER BY") of the default select.
     */
    String orderByClause() default "";
}
