/*
 * Stores and reads entity objects in a local SQLite database, with one instance kept per SQLConfig
 * in the inherited shared MAP and handed out by get. insert, delete and update open a transaction,
 * create the table on insert, run SQL built by SQLBuilder, and mark success only when no exception
 * reaches their catch. A List argument is handled as a batch stored in the table of its first
 * element's class. saveOrUpdate and bindingId decide between insert and update, and read back the
 * row id SQLite assigned for auto-increment keys. Most failures are printed and swallowed, so
 * callers see null, an empty result or no change instead of an exception.
 */
package com.mivovel.io.stored;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mivovel.common.interfaces.SQLManagerInterface;
import com.mivovel.common.sql.CursorUtils;
import com.mivovel.common.sql.SQLBuilder;
import com.mivovel.common.sql.SQLParam;
import com.mivovel.common.sql.Selector;
import com.mivovel.config.SQLConfig;
import com.mivovel.entity.db.ColumnEntity;
import com.mivovel.entity.db.TableEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地sql增删改查
 */
public final class SQLStored extends SQLManagerInterface {

    /**
     * Instances are made only through get(config), which caches them per config.
     */
    private SQLStored(SQLConfig sqlConfig) {
        super(sqlConfig);
    }

    @Override
    public void insert(Object entity) {
        // The single-argument form always updates rows that already exist.
        insert(entity,true);
    }

    @Override
    public void insert(Object entity, boolean isUpdateExist) {
        try {
            beginTransaction();
            // Every element of the list goes to the table of the first element's class, so a mixed
            // list is written to that one table.
            if (entity instanceof List) {//批量保存数据若有错，则整个事物不提交
                List<?> entities = (List<?>) entity;
                if (entities.isEmpty()) return;
                TableEntity<?> table = getTable(entities.get(0).getClass());
                createTable(table);// 创建表
                for (Object e : entities) {
                    if (isUpdateExist) {
                        saveOrUpdate(table, e);
                    }else {
                        if (!bindingId(table, e)) {
                            // The exception is caught below before setTransactionSuccessful runs,
                            // so endTransaction rolls back the whole batch.
                            throw new RuntimeException("bindingId error, transaction will not commit!");
                        }
                    }
                }
            } else {
                TableEntity<?> table = getTable(entity.getClass());
                createTable(table);// 创建表
                if (isUpdateExist) {
                    saveOrUpdate(table, entity);
                } else {
                    bindingId(table, entity);
                }
            }
            // Without this call endTransaction rolls back. execSQL catches its own errors, so a
            // failed statement does not by itself stop the commit.
            setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    @Override
    public void delete(Class<?> entityType, Object id) {
        // No catch here: an exception from building the delete propagates to the caller after
        // finally ends the transaction.
        TableEntity<?> table = getTable(entityType);
        if (table.isExist()) {
            try {
                beginTransaction();
                execSQL(SQLBuilder.buildDeleteById(table, id));
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
    }

    @Override
    public void delete(Object entity) {
        try {
            beginTransaction();
            if (entity instanceof List) {
                List<?> entities = (List<?>) entity;
                if (entities.isEmpty()) return;
                TableEntity<?> table = getTable(entities.get(0).getClass());
                // Returning inside try still runs finally, so the open transaction is ended
                // without being marked successful.
                if (!table.isExist()) return;
                for (Object e : entities) {
                    execSQL(SQLBuilder.buildDelete(table, e));
                }
            } else {
                TableEntity<?> table = getTable(entity.getClass());
                if (!table.isExist()) return;
                execSQL(SQLBuilder.buildDelete(table, entity));
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public void delete(Class<?> entityType) {
        TableEntity<?> table = getTable(entityType);
        if (table.isExist()) {
            try {
                beginTransaction();
                SQLiteStatement statement = null;
                try {
                    // Runs as a compiled statement with executeUpdateDelete; any failure is
                    // rewrapped so the outer catch skips setTransactionSuccessful and the delete
                    // is rolled back.
                    SQLParam param = SQLBuilder.buildDelete(table, null);
                    statement = param.buildStatement(getDatabase());
                    statement.executeUpdateDelete();
                } catch (Throwable e) {
                    throw new Exception(e);
                } finally {
                    if (statement != null) {
                        try {
                            // The statement reference is released whether or not execution
                            // succeeded.
                            statement.releaseReference();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    @Override
    public void update(Object entity, String... updateColumnNames) {
        try {
            beginTransaction();
            if (entity instanceof List) {
                List<?> entities = (List<?>) entity;
                if (entities.isEmpty()) return;
                TableEntity<?> table = getTable(entities.get(0).getClass());
                if (!table.isExist()) return;
                for (Object e : entities) {
                    // updateColumnNames goes to the builder as given; each entity gets its own
                    // UPDATE inside the single transaction.
                    execSQL(SQLBuilder.buildUpdate(table, e, updateColumnNames));
                }
            } else {
                TableEntity<?> table = getTable(entity.getClass());
                if (!table.isExist()) return;
                execSQL(SQLBuilder.buildUpdate(table, entity, updateColumnNames));
            }
            setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    @Override
    public <T> ArrayList<T> query(Class<T> entityType) {
        return Selector.from(getTable(entityType)).findAll();
    }

    @Override
    public <T> T query(Class<T> entityType, Object arisedId) {
        T entity = null;
        try {
            TableEntity<T> table = getTable(entityType);
            if (table.isExist()) {
                // Looks up by the table's id column and limits to one row, so only the first match
                // is mapped to an entity.
                SQLParam sql = Selector.from(table).where(table.getId().getName(), "=", arisedId).limit(1).toSQLParam();
                Cursor cursor = execQuery(sql);
                if (cursor != null){
                    try {
                        if (cursor.moveToNext()) {
                            entity = CursorUtils.getEntity(table, cursor);
                        }
                    } catch (Throwable e) {
                        // Rewrapped so the outer catch prints it; the method then returns null,
                        // the same as when no row is found.
                        throw new Exception(e);
                    } finally {
                        if (cursor != null){
                            try {
                                cursor.close();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public <T> ArrayList<T> query(Class<T> entityType, String byParamName, Object byParamValue) {
        TableEntity<T> table = getTable(entityType);
        // A null table gives an empty list instead of querying.
        if (table == null)  return new ArrayList<T>();
        return Selector.from(table).where(byParamName, "=", byParamValue).findAll();
    }

    @Override
    public void execSQL(String sql) {
        try {
            getDatabase().execSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execSQL(SQLParam param) {
        SQLiteStatement statement = null;
        try {
            statement = param.buildStatement(getDatabase());
            // Failures are silently ignored here, so callers get no signal that the statement did
            // not run.
            statement.execute();
        }catch (Exception e){
            // 执行失败时忽略
        }finally {
            if (statement != null){
                try {
                    statement.releaseReference();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public Cursor execQuery(String sql) {
        Cursor cursor = null;
        try {
            // Returns null on failure; callers must check for null before reading.
            cursor = getDatabase().rawQuery(sql, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public Cursor execQuery(SQLParam param) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(param.getCmdLine(), param.getParamsArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        try {
            // Removed from the cache first, so a later get with this config builds a new instance
            // instead of returning the closed one.
            MAP.remove(getSQLConfig());
            getDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测数据库是否存在数据
     */
    public <T> boolean hasData(Class<T> entityType, Object arisedId) {
        // Runs the full single-row query and maps the entity just to test for its presence.
        return query(entityType, arisedId) != null;
    }

    /**
     * 取得SQLStored
     */
    public static synchronized SQLStored get() {
        // Creates a fresh SQLConfig on each call, so whether the same instance comes back depends
        // on how SQLConfig compares as a map key.
        SQLConfig sqlConfig = new SQLConfig();
        return get(sqlConfig);
    }

    public static synchronized SQLStored get(SQLConfig config) {
        // synchronized with the other get, so two threads asking for the same config cannot both
        // create and store an instance.
        SQLStored xMan = (SQLStored) MAP.get(config);
        if (xMan == null) {
            xMan = new SQLStored(config);
            MAP.put(config, xMan);
        }
        return xMan;
    }

    private void saveOrUpdate(TableEntity<?> table, Object e) {
        ColumnEntity id = table.getId();
        // A row missing for this id is inserted first, and the branch below then still runs. With
        // a non-auto id a new entity is inserted and then updated with the same values. With an
        // auto id, the update runs when the id column value is set; otherwise bindingId inserts
        // again.
        if (!hasData(e.getClass(), id.getFieldValue(e))) {
            bindingId(table, e);
        }
        if (id.isAuto()) {
            if (id.getColumnValue(e) != null) {
                execSQL(SQLBuilder.buildUpdate(table, e));
            } else {
                bindingId(table, e);
            }
        } else {
            execSQL(SQLBuilder.buildUpdate(table, e));
        }
    }

    /**
     * Returns false only for an auto-increment id whose new value could not be read back; every
     * other path returns true.
     */
    private boolean bindingId(TableEntity<?> table, Object entity) {
        boolean result = true;
        ColumnEntity id = table.getId();
        if (id.isAuto()) {
            execSQL(SQLBuilder.buildInsert(table, entity));
            // Must follow the insert, since it reads the counter SQLite keeps for the table and
            // treats that as the new row's id.
            long idValue = getLastAutoId(table.getName());
            if (idValue != -1) {
                id.setAutoIdValue(entity, idValue);
            } else {
                result = false;
            }
        } else {
            execSQL(SQLBuilder.buildInsert(table, entity));
        }
        return result;
    }

    private long getLastAutoId(String tableName) {
        long lastId = -1;
        // sqlite_sequence holds one row per AUTOINCREMENT table with its last used id; with no
        // matching row lastId stays -1.
        Cursor cursor = execQuery("SELECT seq FROM sqlite_sequence WHERE name='" + tableName + "' LIMIT 1");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return lastId;
    }
}
