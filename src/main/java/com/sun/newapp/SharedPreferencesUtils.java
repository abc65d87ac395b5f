/*
 * Typed get/set wrappers over one private SharedPreferences file, shared by every caller so that
 * keys such as "SOUND", "CODE", "scan" and "url" mean the same thing everywhere. Setters use
 * apply(), which updates the in-memory values at once (later getters see them) and writes the file
 * in the background.
 */
package com.sun.newapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "gytscan";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getSp(context).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        getSp(context).edit().putFloat(key, value).apply();
    }
}
