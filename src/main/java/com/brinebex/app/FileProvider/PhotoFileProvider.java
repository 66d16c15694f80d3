/*
 * Empty FileProvider subclass; all behaviour comes from the support-library FileProvider.
 */
package com.brinebex.app.FileProvider;

import android.support.v4.content.FileProvider;

public class PhotoFileProvider  extends FileProvider {
    //用于获取拍照图片的FileProvider类
}
