/*
 * Empty FileProvider subclass; all behaviour comes from the support-library FileProvider.
 */
package com.brinebex.app.FileProvider;

import android.support.v4.content.FileProvider;

public class apkFileProvider  extends FileProvider {
    //用于下载APK安装的FileProvider类
}
