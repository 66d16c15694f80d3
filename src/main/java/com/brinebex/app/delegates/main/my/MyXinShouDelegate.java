/*
 * Static beginner's guide page; the code only sizes the status bar spacer and makes the back arrow
 * close the page.
 */
package com.brinebex.app.delegates.main.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.Util;

/**
 * 新手攻略：怎样搜索商品、领券购买、赚取返现和提现（静态页面）。
 */
public class MyXinShouDelegate extends LatterSwipeBackDelegate {

    @Override
    public Object setLayout() {
        return R.layout.delegate_xinshou;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        // Sets the spacer to the system status bar height so the title row starts below it.
        rootView.findViewById(R.id.status_bar).setLayoutParams(params);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this page from the stack and returns to the previous page.
                pop();
            }
        });
    }
}
