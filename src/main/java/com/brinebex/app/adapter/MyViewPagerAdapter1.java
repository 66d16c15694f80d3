/*
 * A subclass that adds nothing, so it pages prebuilt views exactly as MyViewPagerAdapter does.
 */
package com.brinebex.app.adapter;

import android.view.View;

import java.util.List;

/**
 * 与 MyViewPagerAdapter 相同：页面是事先建好的View。
 */
public class MyViewPagerAdapter1 extends MyViewPagerAdapter {

    public MyViewPagerAdapter1(List<View> viewList) {
        super(viewList);
    }
}
