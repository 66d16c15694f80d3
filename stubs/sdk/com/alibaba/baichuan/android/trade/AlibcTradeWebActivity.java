// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the SDK's trade web page. It shows one Taobao / Tmall
// page in a WebView; the URL bus (AlibcUrlBus) is asked before the page and each navigation is loaded, and a URL
// that an interceptor handled is not loaded.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.trade.biz.webview.AlibcUrlBus;

public class AlibcTradeWebActivity extends Activity {

    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return AlibcUrlBus.shouldOverrideUrlLoading(view, url);
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra(URL);
        if (!AlibcUrlBus.shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
    }

}
