package com.pelrivo.data.library.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an {@link com.pelrivo.data.library.data.AppData} class as a column of its
 * SQLite table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * SQL type of the column; the default "field_type" derives it from the Java type of the field.
     */
    String columnType() default "field_type";

    /**
     * The column is the table's PRIMARY KEY.
     */
    boolean isPrimary() default false;

    /**
     * The column is AUTOINCREMENT; a value of 0 is left to the database.
     */
    boolean isAutoIncrement() default false;

    /**
     * The column is NOT NULL.
     */
    boolean isNotNull() default false;
}
