// Stand-in for the Tencent X5 web view (com.tencent.smtt.sdk.WebViewClient): navigation callbacks of an X5 WebView
// (WebView.setWebViewClient hands them on from webkit).
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** true: 应用自己处理这个地址, WebView 不加载 */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
