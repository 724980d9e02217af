/*
 * Wraps one private SharedPreferences file so callers read or write a single setting by key,
 * getting the given default when the key is absent. Each put or remove opens its own editor and
 * calls apply(), so reads see the new value at once while the disk write is queued in the
 * background.
 */
package com.valtaren.littledoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app settings, all kept in the SharedPreferences file "config".
 */
public class PreferencesUtils {
    private static final String FILE_NAME = "config";
    private SharedPreferences sp;

    public PreferencesUtils(Context context) {
        // MODE_PRIVATE limits the file to this app, and every instance opened on the same name
        // shares the same data.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
