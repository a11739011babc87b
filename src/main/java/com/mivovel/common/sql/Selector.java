package com.mivovel.common.sql;

import android.database.Cursor;

import com.mivovel.entity.KeyValue;
import com.mivovel.entity.db.TableEntity;

import java.util.ArrayList;

/**
 * A SELECT on one table; where values are bound as parameters.
 */
public final class Selector<T> {
    private final TableEntity<T> table;
    private final StringBuilder where = new StringBuilder();
    private final ArrayList<KeyValue> params = new ArrayList<>();
    private int limit;

    private Selector(TableEntity<T> table) {
        this.table = table;
    }

    public static <T> Selector<T> from(TableEntity<T> table) {
        return new Selector<>(table);
    }

    /**
     * Adds "column op ?"; several calls are joined with AND.
     */
    public Selector<T> where(String column, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ")
                .append('"').append(column).append("\" ").append(op).append(" ?");
        // Column and operator go into the SQL text as given; only the value is bound, in call
        // order.
        params.add(new KeyValue(column, value));
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public SQLParam toSQLParam() {
        SQLParam param = new SQLParam("SELECT * FROM \"" + table.getName() + "\"" + where
                + (limit > 0 ? " LIMIT " + limit : ""));
        // A copy, so a later where() on this selector does not change the list handed over.
        if (!params.isEmpty()) param.addParams(new ArrayList<>(params));
        return param;
    }

    /**
     * Every matching row; empty when the table does not exist yet.
     */
    public ArrayList<T> findAll() {
        ArrayList<T> result = new ArrayList<>();
        // Checked first so a missing table gives an empty list instead of an SQL error.
        if (!table.isExist()) return result;
        SQLParam param = toSQLParam();
        Cursor cursor = table.getDb().rawQuery(param.getCmdLine(), param.getParamsArray());
        try {
            while (cursor.moveToNext()) {
                result.add(CursorUtils.getEntity(table, cursor));
            }
        } catch (Throwable e) {
            // Reflection failures are rethrown unchecked; the finally still closes the cursor.
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
