package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Short 映射关系类
 */
public class ShortConverter implements ColumnConverter<Short> {

    @Override
    public Short getFieldValue(Cursor cursor, int index) {
        // NULL reads as null rather than 0; values go unchanged into an INTEGER column.
        return cursor.isNull(index) ? null : cursor.getShort(index);
    }

    @Override
    public Object fieldValue(Short fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
