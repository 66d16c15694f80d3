/*
 * Settings page that shows the app version and the size of the app's cache directory, and offers
 * to clear the cache or log out. Clearing empties Glide's memory cache on the UI thread, then its
 * disk cache and every entry under the cache directory on a background thread, and finally posts
 * back to show the new size. Logging out clears the stored login and closes the page.
 */
package com.brinebex.app.activities.base;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.io.File;
import java.util.Locale;

/**
 * 设置：当前版本、清除缓存、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_version, tv_cache, tv_logout;
    private RelativeLayout rl_cache;

    @Override
    protected void initParams() {
        status_bar = findViewById(R.id.status_bar);
        iv_back = findViewById(R.id.iv_back);
        tv_version = findViewById(R.id.tv_version);
        rl_cache = findViewById(R.id.rl_cache);
        tv_cache = findViewById(R.id.tv_cache);
        tv_logout = findViewById(R.id.tv_logout);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);

        // [1] = versionName
        tv_version.setText("V" + Util.getVersionInfo(this)[1]);
        // The size is counted recursively once, when the page opens, and again only after a clear.
        tv_cache.setText(formatSize(sizeOf(getCacheDir())));

        iv_back.setOnClickListener(this);
        rl_cache.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == rl_cache) {
            clearCache();
        } else if (v == tv_logout) {
            // 之后购物车、我的 页面没有 Token，会重新要求登录
            SharedPreferencesUtil.clearlogin(this);
            show("已退出登录");
            finish();
        }
    }

    /**
     * 清除图片缓存（Glide 的磁盘缓存要在子线程清）和 cache 目录里的其他文件
     */
    private void clearCache() {
        loadProcess();
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(SettingActivity.this).clearDiskCache();
                File[] files = getCacheDir().listFiles();
                if (files != null) {
                    for (File f : files) {
                        delete(f);
                    }
                }
                // Views may only change on the UI thread. The new size counts whatever could not
                // be deleted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadProcess();
                        tv_cache.setText(formatSize(sizeOf(getCacheDir())));
                        show("缓存已清除");
                    }
                });
            }
        }).start();
    }

    /**
     * listFiles returns null for a plain file or a directory that cannot be listed, which ends the
     * recursion with that file's length. A directory's own length is not added.
     */
    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }

    /**
     * Children are deleted before their directory, since File.delete only removes empty
     * directories. Failures are ignored. clearCache passes only the entries inside the cache
     * directory, so the directory itself stays.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    private static String formatSize(long size) {
        // Below 1 MiB the size is shown in KB, otherwise in MB, with one decimal and Locale.US so
        // the decimal mark is a dot. For example, 512000 bytes gives 500.0KB and 3145728 bytes
        // gives 3.0MB.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
