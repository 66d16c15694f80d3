// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the trade context of a web view, read from the query
// parameters of the page it shows.
package com.alibaba.baichuan.trade.biz.context;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class AlibcTradeContextManager {

    /** 没有页面时为 null */
    public static AlibcTradeContext getContext(WebView webView) {
        String url = webView.getUrl();
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Map<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        AlibcTradeContext context = new AlibcTradeContext();
        context.urlParam = params;
        return context;
    }
}
