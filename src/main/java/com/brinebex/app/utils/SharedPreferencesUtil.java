/*
 * Reads and writes string and boolean values in one private preferences file, always opened
 * through the application context. Writes use apply, so later reads see the new value at once
 * while the disk write happens in the background. Missing booleans read as false, so an absent key
 * cannot be told apart from a stored false.
 */
package com.brinebex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinebex.app.latte.Latte;

/**
 * 本地存储（一个 SharedPreferences 文件）。不带 Context 的方法使用 Latte 的全局上下文。
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "brinebex_config";

    private static SharedPreferences prefs(Context context) {
        // Going through getApplicationContext means passing an activity does not tie that activity
        // to the returned preferences.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // Writing a null value through the SharedPreferences editor removes the key, and a later
        // getString then returns "".
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(Latte.getApplicationContext(), key, value);
    }

    /**
     * 没有值时返回 ""
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getString(String key) {
        return getString(Latte.getApplicationContext(), key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(Latte.getApplicationContext(), key);
    }

    public static void remove(String key) {
        prefs(Latte.getApplicationContext()).edit().remove(key).apply();
    }

    /**
     * 退出登录：清掉登录时保存的信息
     */
    public static void clearlogin(Context context) {
        // Only these login keys are removed, in a single edit; other keys such as UUID, lat and
        // lng stay.
        prefs(context).edit()
                .remove("Token")
                .remove("id")
                .remove("mobile")
                .remove("invitation_code")
                .remove("mobile_noall")
                .apply();
    }
}
