/*
 * Base for the main tabs that takes over the back key: a press within 2000 ms of the previous
 * press finishes the activity. Otherwise it records the time and shows a hint.
 */
package com.brinebex.app.delegates.main;

import com.brinebex.app.delegates.LatterDelegate;

/**
 * 主页各tab的基类：2秒内按两次返回键退出应用。
 */
public abstract class OnBackDelegate extends LatterDelegate {
    private static final long WAIT_TIME = 2000L;
    private long touchTime = 0;

    @Override
    public boolean onBackPressedSupport() {
        // touchTime starts at 0, so the first press never exits.
        if (System.currentTimeMillis() - touchTime < WAIT_TIME) {
            _mActivity.finish();
        } else {
            touchTime = System.currentTimeMillis();
            show("再按一次退出");
        }
        // Returning true stops the default back handling.
        return true;
    }
}
