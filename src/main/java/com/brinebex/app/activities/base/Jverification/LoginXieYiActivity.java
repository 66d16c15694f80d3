/*
 * Hosts the user-agreement page as the root delegate of a ProxyActivity container; it has no logic
 * of its own.
 */
package com.brinebex.app.activities.base.Jverification;

import com.brinebex.app.activities.proxy.ProxyActivity;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.login.LoginXieYiDelegate;

/**
 * 用户协议：根页面是 LoginXieYiDelegate
 */
public class LoginXieYiActivity extends ProxyActivity {

    @Override
    public LatterDelegate setRootDelegate() {
        return new LoginXieYiDelegate();
    }
}
