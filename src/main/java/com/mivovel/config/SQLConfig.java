/*
 * Names the database file and passes its path to IOUtils.newFile on construction; equality and
 * hash depend on the file alone.
 */
package com.mivovel.config;

import com.mivovel.FUtil;
import com.mivovel.io.IOUtils;

import java.io.File;

/**
 * SQL配置
 */
public class SQLConfig {
    private File mSqlFile;

    public SQLConfig() {
        // The default file is f_data.db, resolved in the app's database directory.
        this("f_data.db");
    }
    public SQLConfig(String sqlFileName) {
        mSqlFile = FUtil.get().app().getDatabasePath(sqlFileName);
        IOUtils.newFile(mSqlFile.getAbsolutePath());
    }

    public SQLConfig(File parent, String sqlFileName) {
        this(new File(parent, sqlFileName));
    }

    public SQLConfig(File sqlFile) {
        this.mSqlFile = sqlFile;
        IOUtils.newFile(mSqlFile.getPath());
    }

    public File getSQLFile() {
        return mSqlFile;
    }

    /**
     * Swaps the file without calling IOUtils.newFile and changes equals and hashCode, so avoid
     * calling it while the config is a hash key.
     */
    public void setSQLFile(File sqlFile) {
        this.mSqlFile = sqlFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLConfig sqlConfig = (SQLConfig) o;

        return mSqlFile != null ? mSqlFile.equals(sqlConfig.mSqlFile) : sqlConfig.mSqlFile == null;

    }

    @Override
    public int hashCode() {
        return mSqlFile != null ? mSqlFile.hashCode() : 0;
    }
}
