/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.brinebex.app.utils;

import android.util.Log;

/**
 * 日志（消息可能为 null，例如 e.getMessage()）
 */
public class LatteLogger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
