/*
 * Converts dp to whole pixels by multiplying by screen density and adding 0.5 before truncating;
 * for example, 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.brinebex.app.utils;

import android.content.Context;

import com.brinebex.app.latte.Latte;

/**
 * dp 转 px
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dp2px(Latte.getApplicationContext(), dpValue);
    }
}
