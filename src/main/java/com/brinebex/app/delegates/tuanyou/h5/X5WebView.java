/*
 * A WebView subclass from the SDK that sets up its settings, a default client and a download
 * handler in its constructor. Every instance, whether built in code or inflated from a layout,
 * starts with the same setup, and downloads are handed to the system as a view intent.
 */
package com.brinebex.app.delegates.tuanyou.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用里的网页控件（WebH5Delegate、IGouDelegate、CustomNavigationDelegate 的布局里用）：
 * 开启 JavaScript 和 DOM 存储，按手机屏幕宽度显示页面；页面里的链接在本控件里打开，
 * 下载链接（如微信安装包）交给系统去下载。
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        // Delegates to the two-argument constructor so views created in code get the same setup as
        // inflated ones.
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
        // 不拦截任何链接：都在本控件里加载，而不是跳到外部浏览器。页面可再设自己的 WebViewClient
        setWebViewClient(new WebViewClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because getContext() may not be an Activity, and starting an
                // activity from a non-Activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user tap.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
