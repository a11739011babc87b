package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Long 映射关系类
 */
public class LongConverter implements ColumnConverter<Long> {

    @Override
    public Long getFieldValue(Cursor cursor, int index) {
        // NULL reads as null; the full 64-bit value fits an SQLite INTEGER.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public Object fieldValue(Long fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
