/*
 * Shows a short toast through the global application context, so no activity is needed.
 */
package com.brinebex.app.utils;

import android.widget.Toast;

import com.brinebex.app.latte.Latte;

/**
 * 短提示，用全局上下文
 */
public class ToastUtil {

    public static void showShortToast(String msg) {
        Toast.makeText(Latte.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
