package com.mivovel.entity.cache;

import com.mivovel.annotation.CACHE;
import com.mivovel.annotation.sql.Column;
import com.mivovel.annotation.sql.Table;

import java.io.File;

/**
 * A row of the object cache: the value is the text itself, or a file path when mapped.
 */
@CACHE
@Table(name = "_cache")
public class CacheEntity {
    @Column(isId = true, name = "_key")
    private String key;
    @Column(name = "_value")
    private String value;
    /**
     * When true, value is a file path and the content lives in that file.
     */
    @Column(name = "_mapping")
    private boolean mapping;
    /**the response headers as JSON*/
    @Column(name = "_extended")
    private String extended;
    /**epoch ms*/
    @Column(name = "_expired")
    private long expired;
    @Column(name = "_last_modified")
    private long lastModified;
    @Column(name = "_last_use")
    private long lastUse;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isMapping() {
        return mapping;
    }

    public void setMapping(boolean mapping) {
        this.mapping = mapping;
    }

    public String getExtended() {
        return extended;
    }

    public void setExtended(String extended) {
        this.extended = extended;
    }

    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUse() {
        return lastUse;
    }

    public void setLastUse(long lastUse) {
        this.lastUse = lastUse;
    }

    public boolean isOutTime() {
        // Strictly after the expiry time; an expired of 0 is already out of date.
        return System.currentTimeMillis() > expired;
    }

    /**
     * Bytes held: the mapped file's length, or the length of the text.
     */
    public long getLength() {
        if (value == null) return 0;
        // A mapped value is measured by its file, and a missing file counts as 0; otherwise it is
        // the text's length.
        return mapping ? new File(value).length() : value.length();
    }
}
