// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the URL bus of trade web views. Interceptors are registered at
// init (AlibcTradeSDK.asyncInit registers the UCC login interceptor); a trade WebView asks the bus before each
// navigation and does not load a URL that an interceptor handled.
package com.alibaba.baichuan.trade.biz.webview;

import android.webkit.WebView;

import com.alibaba.baichuan.trade.biz.core.route.base.UrlRequest;
import com.alibaba.baichuan.trade.biz.core.route.callback.InterceptorCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlibcUrlBus {

    public interface IUrlInterceptor {
        /** true: 已处理, WebView 不再加载该 url */
        boolean interceptor(WebView webView, String url, InterceptorCallback callback, UrlRequest request);
    }

    private static final List<IUrlInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public static void registInterceptor(IUrlInterceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /** 按注册顺序交给拦截器, 第一个处理了的为准 */
    public static boolean shouldOverrideUrlLoading(WebView webView, String url) {
        UrlRequest request = new UrlRequest(url);
        for (IUrlInterceptor interceptor : interceptors) {
            if (interceptor.interceptor(webView, url, null, request)) {
                return true;
            }
        }
        return false;
    }
}
