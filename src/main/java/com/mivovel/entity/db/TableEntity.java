package com.mivovel.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivovel.annotation.sql.Column;
import com.mivovel.annotation.sql.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Table metadata of an entity class: the {@link Table} name and the {@link Column} fields.
 */
public class TableEntity<T> {
    private final SQLiteDatabase db;
    private final String name;
    private final String onCreated;
    private final Constructor<T> constructor;
    /**
     * Insertion order is field order, and it sets the column order of CREATE TABLE and INSERT.
     */
    private final LinkedHashMap<String, ColumnEntity> columns = new LinkedHashMap<>();
    private ColumnEntity id;
    private volatile boolean exist;

    public TableEntity(SQLiteDatabase db, Class<T> entityType) throws Throwable {
        this.db = db;
        Table table = entityType.getAnnotation(Table.class);
        // Without @Table the simple class name is the table name.
        this.name = table != null ? table.name() : entityType.getSimpleName();
        this.onCreated = table != null ? table.onCreated() : null;
        // The entity needs a no-argument constructor of any visibility; without one this throws.
        this.constructor = entityType.getDeclaredConstructor();
        this.constructor.setAccessible(true);
        // Walks from the class up through its superclasses; on a repeated column name the first
        // field found, the subclass's, is kept.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())
                        || columns.containsKey(column.name())) continue;
                ColumnEntity entity = new ColumnEntity(field, column);
                columns.put(entity.getName(), entity);
                // The first isId column found is the id; any later one is an ordinary column.
                if (entity.isId() && id == null) id = entity;
            }
        }
        if (id == null) {
            // Every table needs an id column, since update and delete match rows by it.
            throw new IllegalArgumentException(entityType.getName() + " has no @Column(isId = true)");
        }
    }

    /**
     * Whether the table is in the database; a true answer is remembered.
     */
    public boolean isExist() {
        // Only a true answer is cached, so a table created later is still found, but a dropped
        // table is not noticed.
        if (exist) return true;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{name});
        try {
            exist = cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
        return exist;
    }

    public T createEntity() throws Throwable {
        return constructor.newInstance();
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getName() {
        return name;
    }

    public String getOnCreated() {
        return onCreated;
    }

    public ColumnEntity getId() {
        return id;
    }

    public ColumnEntity getColumn(String columnName) {
        return columns.get(columnName);
    }

    public Collection<ColumnEntity> getColumns() {
        return columns.values();
    }
}
