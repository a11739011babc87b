/*
 * Stores Boolean fields in an SQLite INTEGER column as 1 or 0, with null kept as SQL NULL.
 */
package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: 包装基本类型 Boolean 映射关系类
 *
 */
public class BooleanConverter implements ColumnConverter<Boolean> {

    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        // Only a stored 1 reads back as true; 0, 2 or -1 all read as false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Object fieldValue(Boolean fieldValue) {
        return fieldValue == null ? null : fieldValue ? 1 : 0;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
