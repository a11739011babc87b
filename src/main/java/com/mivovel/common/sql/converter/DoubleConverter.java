package com.mivovel.common.sql.converter;

import android.database.Cursor;

/**
 * 描述: Double 映射关系类
 */
public class DoubleConverter implements ColumnConverter<Double> {

    @Override
    public Double getFieldValue(Cursor cursor, int index) {
        // NULL reads as null, not 0.0; values go unchanged into a REAL column.
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    @Override
    public Object fieldValue(Double fieldValue) {
        return fieldValue;
    }

    @Override
    public String getColumnType() {
        return REAL;
    }
}
