// Stand-in for the Tencent X5 web view (com.tencent.smtt.sdk.WebChromeClient): page-progress callback of an X5
// WebView (WebView.setWebChromeClient hands it on from webkit).
package com.tencent.smtt.sdk;

public class WebChromeClient {

    /** 加载进度 0-100 */
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
