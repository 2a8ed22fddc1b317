/*
 * Wraps one private SharedPreferences file, opened once at construction; the getters read it, and
 * each setter writes and commits a single change at once.
 */
package co.lorretia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with typed getters and committing setters.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        // commit writes to disk synchronously on the calling thread and its success result is
        // dropped, so every setter blocks until the write ends and never reports a failure.
        preferences.edit().remove(key).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * If the key holds a value of another type, the SharedPreferences getter throws
     * ClassCastException instead of returning defValue.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
