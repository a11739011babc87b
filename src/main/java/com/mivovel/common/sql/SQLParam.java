/*
 * Holds a SQL command with '?' placeholders and an ordered list of KeyValue parameters, and turns
 * them into either a compiled SQLiteStatement with typed bindings or a String array of argument
 * values. Parameters are bound by position in the order they were added; the KeyValue key is never
 * read here. Each value first goes through ColumnUtils.convertValue. buildStatement then picks a
 * bind call from the SQL type of the converter registered for the converted value's class.
 */
package com.mivovel.common.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivovel.common.sql.converter.ColumnConverter;
import com.mivovel.common.sql.converter.ColumnConverterImp;
import com.mivovel.entity.KeyValue;

import java.util.ArrayList;

/**
 * Describe: SQL参数描述类(支持'?'占位写法)
 * <p>
 * selectSql demo:
 * SQLParam param = new SQLParam("SELECT * FROM table WHERE name = ?");
 * param.addParams(new KeyValue("name","value"));
 */
public class SQLParam {

    private String cmdLine; // 命令行
    private ArrayList<KeyValue> params; // 参数集合

    public SQLParam() {

    }

    public SQLParam(String cmdLine) {
        this.cmdLine = cmdLine;
    }

    /**
     * 获取命令行
     */
    public String getCmdLine() {
        return cmdLine;
    }

    /**
     * 设置关联命令行
     */
    public void setCmdLine(String cmdLine) {
        this.cmdLine = cmdLine;
    }

    /**
     * 添加参数
     */
    public void addParams(KeyValue... KEY_VALUE) {
        if (params == null) {
            params = new ArrayList<>();
        }
        for (KeyValue kV : KEY_VALUE) {
            params.add(kV);
        }
    }

    /**
     * 批量添加参数
     */
    public void addParams(ArrayList<KeyValue> paramList) {
        if (params == null) {
            // The caller's list becomes the internal list itself, so later addParams calls also
            // append to the caller's list.
            params = paramList;
        } else {
            params.addAll(paramList);
        }
    }

    /**
     * 构建SQLiteStatement
     */
    public SQLiteStatement buildStatement(SQLiteDatabase db) {
        SQLiteStatement statement = db.compileStatement(cmdLine);
        if (params != null) {
            // SQLite bind indexes start at 1, so the loop runs from 1 to size and reads
            // params.get(i - 1); three parameters bind at indexes 1, 2 and 3.
            for (int i = 1; i < params.size() + 1; i++) {
                KeyValue kV = params.get(i - 1);
                Object object = ColumnUtils.convertValue(kV.getValue());
                if (object == null) {
                    statement.bindNull(i);
                    continue;
                }
                // getColumnConverter throws a RuntimeException for a class with no converter, so
                // an unsupported value aborts the build after the statement has been compiled.
                ColumnConverter columnConverter = ColumnConverterImp.getColumnConverter(object.getClass());
                final String SQL_TYPE = columnConverter.getColumnType();
                switch (SQL_TYPE) {
                    // INTEGER and REAL both cast the converted value to Number and bind its long
                    // or double form.
                    case ColumnConverter.INTEGER:
                        statement.bindLong(i, ((Number) object).longValue());
                        break;
                    case ColumnConverter.REAL:
                        statement.bindDouble(i,((Number) object).doubleValue());
                        break;
                    case ColumnConverter.BLOB:
                        statement.bindBlob(i,(byte[]) object);
                        break;
                    case ColumnConverter.TEXT:
                        statement.bindString(i,object.toString());
                        break;
                    default:
                        statement.bindNull(i);
                        break;
                }
            }
        }
        return statement;
    }

    /**
     * 获取参数列表
     */
    public String[] getParamsArray() {
        // Returns null rather than an empty array when no parameter was ever added, and a null
        // value becomes a null entry at its position.
        String[] array = null;
        if (params != null) {
            array = new String[params.size()];
            for (int i = 0; i < params.size(); i++) {
                Object object = params.get(i).getValue();
                object = ColumnUtils.convertValue(object);
                array[i] = object != null ? object.toString() : null;
            }
        }
        return array;
    }
}
