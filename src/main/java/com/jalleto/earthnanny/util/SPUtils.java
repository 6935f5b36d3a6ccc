/*
 * Reads a value from the share_data preferences, choosing the typed getter from the runtime class
 * of the default value.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * Reads key as the type of defaultValue, which is returned when the key is missing.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // get(context, "n", 0) reads an int and returns an Integer. A stored value of another type
        // makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Every other default, including null, reads a string, so the default must be a String or
        // null.
        return sp.getString(key, (String) defaultValue);
    }
}
