/*
 * Reports whether a package is installed by asking PackageManager for its info; a thrown
 * NameNotFoundException is the "not installed" answer.
 */
package com.brinebex.app.utils.map;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断某个应用（按包名）是否已安装
 */
public class AppInstalledUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
