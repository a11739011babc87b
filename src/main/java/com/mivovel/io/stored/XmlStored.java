/*
 * Wraps one private SharedPreferences file as a simple key/value store, named "settings" unless
 * another name is given. A missing context falls back to the application context from FUtil. Each
 * saveData call writes one value and commits at once through the shared editor, and each readData
 * returns the stored value or the given default when the key is absent.
 */
package com.mivovel.io.stored;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivovel.FUtil;

public class XmlStored {

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private String fileName;

    public XmlStored() {
        this("settings");
    }

    public XmlStored(String xmlFileName) {
        this(null,xmlFileName);
    }

    public XmlStored(Context context, String xmlFileName) {
        // Lets the one-argument constructors pass null and still get a usable context.
        if (context == null){
            context = FUtil.get().app();
        }
        fileName = xmlFileName;
        mSharedPreferences = context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Commits an empty edit right away, which has no effect on stored values.
        mEditor.commit();
    }

    public String getFileName() {
        return fileName;
    }

    public void saveData(String key, int dimValue) {
        mEditor.putInt(key, dimValue);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        mEditor.commit();
    }

    public void saveData(String key, String dimValue) {
        mEditor.putString(key, dimValue);
        mEditor.commit();
    }

    public void saveData(String key, boolean dimValue) {
        mEditor.putBoolean(key, dimValue);
        mEditor.commit();
    }

    public void saveData(String key, float dimValue) {
        mEditor.putFloat(key, dimValue);
        mEditor.commit();
    }

    public void saveData(String key, long dimValue) {
        mEditor.putLong(key, dimValue);
        mEditor.commit();
    }

    public int readData(String key, int def) {
        // Reading a key that was saved under a different type throws ClassCastException from
        // SharedPreferences.
        return mSharedPreferences.getInt(key, def);
    }

    public String readData(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public boolean readData(String key, boolean def) {
        return mSharedPreferences.getBoolean(key, def);
    }

    public float readData(String key, float def) {
        return mSharedPreferences.getFloat(key, def);
    }

    public long readData(String key, long def) {
        return mSharedPreferences.getLong(key, def);
    }
}
