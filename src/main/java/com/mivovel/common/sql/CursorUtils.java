package com.mivovel.common.sql;

import android.database.Cursor;

import com.mivovel.entity.db.ColumnEntity;
import com.mivovel.entity.db.TableEntity;

/**
 * Maps the current cursor row onto a new entity.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static <T> T getEntity(TableEntity<T> table, Cursor cursor) throws Throwable {
        T entity = table.createEntity();
        for (ColumnEntity column : table.getColumns()) {
            int index = cursor.getColumnIndex(column.getName());
            // A column absent from the query (index -1) leaves the field at its constructor
            // default.
            if (index >= 0) {
                column.setValueFromCursor(entity, cursor, index);
            }
        }
        return entity;
    }
}
