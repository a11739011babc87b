package com.mivovel.common.sql;

import com.mivovel.entity.KeyValue;
import com.mivovel.entity.db.ColumnEntity;
import com.mivovel.entity.db.TableEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the statements of SQLStored; values go in as '?' parameters.
 */
public final class SQLBuilder {

    private SQLBuilder() {
    }

    public static SQLParam buildCreateTable(TableEntity<?> table) {
        ColumnEntity id = table.getId();
        // The id column comes first; an auto id becomes SQLite's INTEGER PRIMARY KEY
        // AUTOINCREMENT, any other uses its converter type.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getName()).append("\" (");
        sql.append('"').append(id.getName()).append("\" ")
                .append(id.isAuto() ? "INTEGER PRIMARY KEY AUTOINCREMENT" : id.getColumnType() + " PRIMARY KEY");
        for (ColumnEntity column : table.getColumns()) {
            // The id is already written above.
            if (column == id) continue;
            sql.append(", \"").append(column.getName()).append("\" ").append(column.getColumnType());
        }
        return new SQLParam(sql.append(')').toString());
    }

    public static SQLParam buildInsert(TableEntity<?> table, Object entity) {
        ArrayList<KeyValue> values = new ArrayList<>();
        for (ColumnEntity column : table.getColumns()) {
            Object value = column.getColumnValue(entity);
            // An auto column left null is left out so SQLite assigns it; a set value is inserted
            // as given.
            if (column.isAuto() && value == null) continue;
            values.add(new KeyValue(column.getName(), value));
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (KeyValue kv : values) {
            // Names and marks stay in step, e.g. two columns give ("a", "b") VALUES (?, ?), in the
            // order the parameters are added.
            names.append(names.length() == 0 ? "\"" : ", \"").append(kv.getKey()).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        SQLParam param = new SQLParam("INSERT INTO \"" + table.getName() + "\" (" + names + ") VALUES (" + marks + ")");
        param.addParams(values);
        return param;
    }

    /**
     * Updates the named columns, or every column when none is named, of the row with the entity's id.
     */
    public static SQLParam buildUpdate(TableEntity<?> table, Object entity, String... columnNames) {
        ColumnEntity id = table.getId();
        // A null or empty name list means every non-id column.
        List<String> names = columnNames == null || columnNames.length == 0 ? null : Arrays.asList(columnNames);
        ArrayList<KeyValue> values = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.getName()).append("\" SET ");
        for (ColumnEntity column : table.getColumns()) {
            if (column == id || (names != null && !names.contains(column.getName()))) continue;
            sql.append(values.isEmpty() ? "\"" : ", \"").append(column.getName()).append("\" = ?");
            values.add(new KeyValue(column.getName(), column.getColumnValue(entity)));
        }
        if (values.isEmpty()) {
            // With no column to set, the id is set to itself so the statement stays valid SQL.
            sql.append('"').append(id.getName()).append("\" = \"").append(id.getName()).append('"');
        }
        sql.append(" WHERE \"").append(id.getName()).append("\" = ?");
        // The id parameter goes last to match the final ? of the WHERE clause.
        values.add(new KeyValue(id.getName(), id.getColumnValue(entity)));
        SQLParam param = new SQLParam(sql.toString());
        param.addParams(values);
        return param;
    }

    /**
     * Deletes the entity's row; a null entity deletes every row.
     */
    public static SQLParam buildDelete(TableEntity<?> table, Object entity) {
        // A null entity gives no WHERE clause, so every row is removed.
        if (entity == null) return new SQLParam("DELETE FROM \"" + table.getName() + "\"");
        return buildDeleteById(table, table.getId().getColumnValue(entity));
    }

    public static SQLParam buildDeleteById(TableEntity<?> table, Object id) {
        SQLParam param = new SQLParam("DELETE FROM \"" + table.getName() + "\" WHERE \""
                + table.getId().getName() + "\" = ?");
        param.addParams(new KeyValue(table.getId().getName(), id));
        return param;
    }
}
