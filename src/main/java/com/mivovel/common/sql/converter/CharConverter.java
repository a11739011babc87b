package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: 字符 Character (按码点) 映射关系类
 */
public class CharConverter implements ColumnConverter<Character> {

    @Override
    public Character getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : (char) cursor.getInt(index);
    }

    @Override
    public Object fieldValue(Character fieldValue) {
        // Stored as the UTF-16 code unit number, e.g. 'A' as 65; getFieldValue casts it back.
        return fieldValue == null ? null : (int) fieldValue;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
