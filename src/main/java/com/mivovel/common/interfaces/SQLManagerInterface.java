/*
 * Base for SQLite managers. The constructor opens the database file named by the config, creating
 * it if needed. getTable builds one TableEntity per entity class on first use and caches it.
 * createTable runs the CREATE statement and then any follow-up SQL the table supplies. Subclasses
 * provide the insert, update, query, delete and raw SQL operations, while the transaction helpers
 * act on the same database.
 */
package com.mivovel.common.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.mivovel.common.sql.SQLBuilder;
import com.mivovel.common.sql.SQLParam;
import com.mivovel.config.SQLConfig;
import com.mivovel.entity.db.TableEntity;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SQLManagerInterface implements Closeable {
    /**
     * Static, so it is shared by every manager instance. Because it is keyed by SQLConfig, that
     * class's equals and hashCode decide which configs count as the same key.
     */
    protected static final HashMap<SQLConfig, SQLManagerInterface> MAP = new HashMap<>();
    protected final HashMap<Class<?>, TableEntity<?>> TABLE = new HashMap<>();

    private SQLConfig mConfig;
    private SQLiteDatabase database;

    public SQLManagerInterface(SQLConfig config) {
        this.mConfig = config;
        database = SQLiteDatabase.openOrCreateDatabase(config.getSQLFile(), null);
    }

    public <T> TableEntity<T> getTable(Class<T> clazz) {
        // Locking on the cache means concurrent callers build at most one TableEntity per class.
        synchronized (TABLE) {
            TableEntity<?> table = TABLE.get(clazz);
            if (table == null) {
                try {
                    table = new TableEntity<T>(database, clazz);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                TABLE.put(clazz, table);
            }
            return (TableEntity<T>) table;
        }
    }

    public SQLConfig getSQLConfig() {
        return mConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    protected void beginTransaction() {
        // On API 16 and later with write-ahead logging enabled, a non-exclusive transaction is
        // started so other connections can keep reading. Otherwise an exclusive transaction is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            && database.isWriteAheadLoggingEnabled()) {
            database.beginTransactionNonExclusive();
        } else {
            database.beginTransaction();
        }
    }

    protected void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    protected void endTransaction() {
        database.endTransaction();
    }

    protected void createTable(TableEntity<?> table) {
        // The outer check avoids taking the lock once the table exists, and the inner check stops
        // two threads from both creating it. The lock is on the TableEntity class object, so table
        // creation is serialized across all tables.
        if (!table.isExist()) {
            synchronized (table.getClass()) {
                if (!table.isExist()) {
                    SQLParam param = SQLBuilder.buildCreateTable(table);
                    execSQL(param);
                    // This follow-up SQL runs only right after the table is created, and it is
                    // skipped when null or empty.
                    String execAfterTableCreated = table.getOnCreated();
                    if (!TextUtils.isEmpty(execAfterTableCreated)) {
                        execSQL(execAfterTableCreated);
                    }
                }
            }
        }
    }

    public abstract void insert(Object entity);

    public abstract void insert(Object entity, boolean saveBindId);

    public abstract void update(Object entity, String... strings);

    public abstract <T> ArrayList<T> query(Class<T> clazz, String where, Object whereValue);

    public abstract <T> ArrayList<T> query(Class<T> clazz);

    public abstract <T> T query(Class<T> clazz, Object id);

    public abstract void delete(Class<?> clazz, Object id);

    public abstract void delete(Object entity);

    public abstract void delete(Class<?> clazz);

    public abstract Cursor execQuery(String sql);

    public abstract Cursor execQuery(SQLParam param);

    public abstract void execSQL(String sql);

    public abstract void execSQL(SQLParam param);
}
