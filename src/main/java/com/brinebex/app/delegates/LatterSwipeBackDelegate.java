/*
 * Adds the input manager and status bar handling for pages pushed onto the stack, setting the
 * status bar text color each time the page becomes visible.
 */
package com.brinebex.app.delegates;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brinebex.app.utils.Util;

/**
 * 压栈打开的页面的基类：显示时按 setIsDark() 设置状态栏文字颜色。
 */
public abstract class LatterSwipeBackDelegate extends LatterDelegate {
    protected Context mContext;
    protected InputMethodManager imm;

    public abstract boolean setIsDark();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // imm is set only on attach, so hideKey works only after this page is attached.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // This runs on every show, including a return from a page above, so that page's status bar
        // setting is replaced.
        Util.setStatusBarMode(_mActivity, setIsDark());
    }

    /**
     * 隐藏键盘
     */
    public void hideKey(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
