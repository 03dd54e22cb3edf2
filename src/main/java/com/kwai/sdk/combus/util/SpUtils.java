package com.kwai.sdk.combus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name. save / putString write at once (commit); saveAsync writes in
 * the background (apply). The get overload, and so the type read back, follows the default
 * value's type.
 */
public class SpUtils {

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String spName, String key, String defValue) {
        return sp(context, spName).getString(key, defValue);
    }

    public static long get(Context context, String spName, String key, long defValue) {
        return sp(context, spName).getLong(key, defValue);
    }

    public static int get(Context context, String spName, String key, int defValue) {
        return sp(context, spName).getInt(key, defValue);
    }

    public static String getString(Context context, String spName, String key, String defValue) {
        return get(context, spName, key, defValue);
    }

    public static void save(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).commit();
    }

    public static void putString(Context context, String spName, String key, String value) {
        save(context, spName, key, value);
    }

    public static void saveAsync(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static void saveAsync(Context context, String spName, String key, long value) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    public static void saveAsync(Context context, String spName, String key, int value) {
        sp(context, spName).edit().putInt(key, value).apply();
    }
}
