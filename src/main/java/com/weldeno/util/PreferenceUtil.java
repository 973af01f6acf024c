/*
 * Reads and writes typed values in one private preferences file. The typed pairs are thin
 * wrappers, while get and put choose the typed call from the runtime class of the value. Writes
 * use apply, so reads see a value at once and it reaches disk in the background.
 */
package com.weldeno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 唯一的 SharedPreferences 文件的读写。
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "weldeno_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 按默认值的类型（Long、Integer、Boolean、String）读取。
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        SharedPreferences sp = prefs(context);
        Object value;
        // A value must be read with the type it was stored with: a key saved by put as Integer 5
        // and read with default 0L makes getLong throw ClassCastException.
        if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else {
            // A null default reads a string, while a default of any other type, such as Float,
            // fails the String cast.
            value = sp.getString(key, (String) def);
        }
        return (T) value;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types are stored as their string form, so 1.5f becomes "1.5" and null becomes
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
