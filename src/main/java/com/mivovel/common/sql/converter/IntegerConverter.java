package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Integer 映射关系类
 */
public class IntegerConverter implements ColumnConverter<Integer> {

    @Override
    public Integer getFieldValue(Cursor cursor, int index) {
        // NULL reads as null rather than 0, so an unset value stays distinguishable.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    public Object fieldValue(Integer fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
