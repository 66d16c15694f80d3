/*
 * Pages a ViewPager through prebuilt views: each page is the view at its list index, added and
 * removed from the container.
 */
package com.brinebex.app.delegates.main.shouye.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyReMenViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;

    public MyReMenViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list is treated as having no pages.
        if (viewList != null) {
            return viewList.size();
        }
        return 0;
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The view itself serves as the page key, so returning the view from instantiateItem makes
        // this identity check work.
        return view == o;
    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view must have no parent yet, or adding it fails.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    /**
     * 销毁position位置界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
