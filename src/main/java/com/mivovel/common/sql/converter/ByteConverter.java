package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Byte 映射关系类
 */
public class ByteConverter implements ColumnConverter<Byte> {

    @Override
    public Byte getFieldValue(Cursor cursor, int index) {
        // Stored as INTEGER and narrowed to byte on reading, so 300 reads back as 44.
        return cursor.isNull(index) ? null : (byte) cursor.getInt(index);
    }

    @Override
    public Object fieldValue(Byte fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
