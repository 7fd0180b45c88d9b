package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must run before put, get or contains. Until then preferences is null and those calls throw
 * NullPointerException.
 */
public class PreferenceStore {
    private static Context appContext;
    private static String preferencesName;
    private static SharedPreferences preferences;

    /**
     * Init the custom preferences for this application in memory.
     * @param context The application context.
     */
    public static void init(Context context) {
        synchronized(lock){
            appContext = context;
            // For example, package "a.b" uses the file "a.b_garsadex_preferences".
            preferencesName = appContext.getPackageName() + "_garsadex_preferences";
            preferences = appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Static initializers run when the class loads, before any method can use this lock.
     */
    private static Object lock = new Object();

    /**
     * Save data.
     * @param key Key.
     * @param value Data.
     */
    public static void put(String key, Object value) {
        synchronized(lock){
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, value.toString());
            }
            // commit writes synchronously on the calling thread. Its boolean result is ignored.
            editor.commit();
        }
    }

    /**
     * Read data.
     * @param key Key.
     * @param defaultValue Default data. The data type is to differentiate different name/value.
     *                     The defaultValue is returned when no data is got.
     * @return Value.
     */
    public static Object get(String key, Object defaultValue) {
        synchronized(lock){
            Object result = null;
            if (defaultValue instanceof String) {
                result = preferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                result = preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                result = preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                result = preferences.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                result = preferences.getLong(key, (Long) defaultValue);
            }
            return result;
        }
    }

    /**
     * Check whether some data exists.
     * @param key Key.
     * @return Whether the data exists or not.
     */
    public static boolean contains(String key) {
        synchronized(lock) {
            return preferences.contains(key);
        }
    }
}
