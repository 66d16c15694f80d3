// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the callback argument of AlibcUrlBus.IUrlInterceptor.interceptor.
// The interceptors here decide at once through their return value, so the bus passes none (null).
package com.alibaba.baichuan.trade.biz.core.route.callback;

public interface InterceptorCallback {
}
