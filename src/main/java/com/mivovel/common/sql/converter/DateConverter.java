package com.mivovel.common.sql.converter;

import android.database.Cursor;

import java.util.Date;

/**
 * 描述: Date (epoch ms) 映射关系类
 */
public class DateConverter implements ColumnConverter<Date> {

    @Override
    public Date getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    @Override
    public Object fieldValue(Date fieldValue) {
        // Stored as epoch milliseconds from getTime(); null stays NULL and reading rebuilds the
        // Date.
        return fieldValue == null ? null : fieldValue.getTime();
    }

    @Override
    public String getColumnType() {
        return INTEGER;
    }
}
