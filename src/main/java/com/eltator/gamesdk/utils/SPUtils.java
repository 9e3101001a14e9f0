/*
 * Reads and writes single values in one private SharedPreferences file. The typed put is chosen by
 * the value's runtime class and the typed get by the default's class, so both sides must agree on
 * the type. Writes use apply, which updates the in-memory copy at once and saves to disk
 * asynchronously, so a read right after put in the same process already sees the new value.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取：按值的类型保存（Boolean、Integer、Long、Float、String，其它对象保存其 toString），
 * 按默认值的类型取回
 */
public class SPUtils {
    /**
     * Every method opens this one file; renaming it leaves values already saved unreachable.
     */
    public static final String FILE_NAME = "eltator_share_data";

    public static final String PERMISSION_STORAGE_STATE = "permission_storage_state";
    public static final String PERMISSION_DEVICE_STATE = "permission_device_state";
    public static final String PERMISSION_INTERVAL_TIME = "permission_interval_time";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, and null, is saved as its string form; null becomes the text "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * @return 保存的值，类型同 defaultObject；没有保存时为 defaultObject
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // The default must have the stored value's type: reading an int key with a String default
        // throws ClassCastException inside SharedPreferences.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Null or other-typed defaults read back as a string; a null default stays null when
        // nothing is saved.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }
}
