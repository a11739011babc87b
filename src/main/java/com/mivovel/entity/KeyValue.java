package com.mivovel.entity;

/**
 * An immutable name/value pair (request parameters, headers, SQL parameters).
 */
public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For logs only, as key=value; a null value prints as "null".
        return key + "=" + value;
    }
}
