/*
 * Reuses WebH5Delegate.newInstance only to build the arguments for a url, then moves them onto an
 * instance of this subclass, so it shows the same page.
 */
package com.brinebex.app.web;

import com.brinebex.app.delegates.main.shouye.WebH5Delegate;

/**
 * 压栈打开的网页（团油 banner 链接、微信下载页）：就是 WebH5Delegate 的页面，参数也由它来放。
 */
public class WebDelegateImpl extends WebH5Delegate {

    public static WebDelegateImpl creat(String url) {
        WebDelegateImpl delegate = new WebDelegateImpl();
        delegate.setArguments(WebH5Delegate.newInstance(url).getArguments());
        return delegate;
    }
}
