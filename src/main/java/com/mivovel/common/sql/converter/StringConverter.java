package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: String 映射关系类
 */
public class StringConverter implements ColumnConverter<String> {

    @Override
    public String getFieldValue(Cursor cursor, int index) {
        // NULL reads as null, not as an empty string; text is stored unchanged.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public Object fieldValue(String fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return TEXT;
    }
}
