// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): one URL passing through AlibcUrlBus.
package com.alibaba.baichuan.trade.biz.core.route.base;

public class UrlRequest {

    public final String url;

    public UrlRequest(String url) {
        this.url = url;
    }
}
