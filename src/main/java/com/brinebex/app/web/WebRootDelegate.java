/*
 * Reuses WebH5Delegate.newInstance only to build the arguments for a url, then moves them onto an
 * instance of this subclass, so it shows the same page.
 */
package com.brinebex.app.web;

import com.brinebex.app.delegates.main.shouye.WebH5Delegate;

/**
 * 压栈打开的网页（"我的"、加油页的 banner 链接）：就是 WebH5Delegate 的页面，参数也由它来放。
 */
public class WebRootDelegate extends WebH5Delegate {

    public static WebRootDelegate newInstance(String url) {
        WebRootDelegate delegate = new WebRootDelegate();
        delegate.setArguments(WebH5Delegate.newInstance(url).getArguments());
        return delegate;
    }
}
