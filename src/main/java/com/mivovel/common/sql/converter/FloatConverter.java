package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Float 映射关系类
 */
public class FloatConverter implements ColumnConverter<Float> {

    @Override
    public Float getFieldValue(Cursor cursor, int index) {
        // NULL reads as null; the REAL value is read back at float precision.
        return cursor.isNull(index) ? null : cursor.getFloat(index);
    }

    @Override
    public Object fieldValue(Float fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return REAL;
    }
}
