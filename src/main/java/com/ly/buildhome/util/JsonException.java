/*
 * Checked exception whose message, read through getMsg, is the string passed to the constructor.
 */
package com.ly.buildhome.util;

public class JsonException extends Exception {
    private String msg = "json转化异常";

    public JsonException(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
