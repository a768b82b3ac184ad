/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed put or
 * get by the runtime class of the value. Writes go through apply, so they are visible in memory at
 * once and reach disk in the background. A read must pass a default of the same type as the stored
 * value, because the default's type picks the getter.
 */
package com.ixnotix.baobeimall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper: values are stored by their own type and read back by the type of the
 * default value.
 */
public class SPUtils {

    private static final String FILE_NAME = "baobeimall_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other object, such as a Double, is stored as its toString text; a null value
            // writes null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default, or any other type, reads a string; e.g. getValue(ctx,
        // "member_id", "") returns "" while the key is unset.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
