/*
 * Stores and reads single strings in the private SharedPreferences file named by name. apply
 * writes to disk in the background, but getValue sees the new value at once.
 */
package com.rennofen.bazaar.utils;

import android.content.Context;

/**
 * SharedPreferences 存取字符串
 */
public class SharedPrefsUtil {

    public static void putValue(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回""
     */
    public static String getValue(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }
}
