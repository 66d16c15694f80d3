/*
 * A quantity plus/minus control that adds nothing to AddSubView and only passes its constructor
 * arguments up.
 */
package com.brinebex.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 油卡充值的数量加减控件，与购物车的 AddSubView 相同。
 */
public class AddSubView1 extends AddSubView {

    public AddSubView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
