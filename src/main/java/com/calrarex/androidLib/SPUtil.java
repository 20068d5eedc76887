/*
 * Wraps one private preferences file so that callers store and fetch several value types through a
 * single put and a single get. The runtime type of the value, or of the default, picks the typed
 * accessor. Both must agree for a key, because reading with a default of another type than the one
 * stored makes SharedPreferences throw ClassCastException.
 */
package com.calrarex.androidLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and reads single values in the library's SharedPreferences, chosen by the value's type.
 */
public class SPUtil {
    private static final String FILE_NAME = "calrarex_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Anything not matched above, Double and null included, is stored as text: put(k, 1.5)
            // stores "1.5" and put(k, null) stores "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but a get right after it already sees the new
        // value.
        editor.apply();
    }

    /**
     * Returns the stored value as the default's type, or the default when nothing is stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
