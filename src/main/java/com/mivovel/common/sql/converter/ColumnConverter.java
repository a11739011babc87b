/*
 * Contract for one Java type's SQLite mapping: read it from a Cursor, convert it for storage, and
 * name its column type.
 */
package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: 映射关系类
 *
 */
public interface ColumnConverter<T> {

    String INTEGER = "INTEGER";
    String REAL = "REAL";
    String TEXT = "TEXT";
    String BLOB = "BLOB";

    T getFieldValue(Cursor cursor, int index);

    Object fieldValue(T fieldValue);

    String getColumnType();
}
