/*
 * Stores and reads values in one private preferences file named "config", choosing the typed
 * setter or getter from the runtime type of the value or default. Read a key back with a default
 * of the type it was saved as, or the typed getter throws ClassCastException.
 */
package com.evbebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbebex.MyApplication;

/**
 * SharedPreferences 存取
 */
public class SPUtils {

    private static final String NAME = "config";

    private static SharedPreferences getSp() {
        return MyApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型存
     */
    public static void saveData(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything else, including Double, is stored as its toString text; a null value
            // removes the key, as SharedPreferences does for a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but a read right after already sees the new
        // value from memory.
        editor.apply();
    }

    /**
     * 读取数据，返回值的类型与默认值相同
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String key, T defValue) {
        SharedPreferences sp = getSp();
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else {
            // Any other default, including null, reads a String, so T must then be String.
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    /**
     * 清除所有数据（退出登录）
     */
    public static void cleanAll() {
        getSp().edit().clear().apply();
    }
}
