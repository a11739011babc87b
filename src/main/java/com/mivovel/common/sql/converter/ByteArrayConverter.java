package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: byte[] 映射关系类
 */
public class ByteArrayConverter implements ColumnConverter<byte[]> {

    @Override
    public byte[] getFieldValue(Cursor cursor, int index) {
        // A NULL column reads as null, not an empty array; the array is stored as given.
        return cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    @Override
    public Object fieldValue(byte[] fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return BLOB;
    }
}
