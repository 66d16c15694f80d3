/*
 * Pages over a list of ImageViews built in advance, with each ImageView as its own page key.
 */
package com.brinebex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Gallery pager over image views built in advance (one card per image).
 */
public class MyViewPagerAdapter2 extends PagerAdapter {
    private List<ImageView> imageViewList;

    public MyViewPagerAdapter2(List<ImageView> imageViewList) {
        this.imageViewList = imageViewList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager shows nothing.
        return imageViewList == null ? 0 : imageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView object is returned, so isViewFromObject's identity test matches it to
        // the page.
        ImageView imageView = imageViewList.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The ImageView stays in the list for reuse when its page is created again.
        container.removeView((View) object);
    }
}
