package com.mivovel.common.sql;

import com.mivovel.common.sql.converter.ColumnConverterImp;

/**
 * Field value to database value, through the column converters.
 */
@SuppressWarnings("unchecked")
public final class ColumnUtils {

    private ColumnUtils() {
    }

    public static Object convertValue(Object value) {
        // Null stays null without a converter lookup; other values go by their runtime class.
        if (value == null) return null;
        return ColumnConverterImp.getColumnConverter(value.getClass()).fieldValue(value);
    }
}
