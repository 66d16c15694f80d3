package com.brinebex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brinebex.app.page.ShareBasePage1;

import java.util.List;

/**
 * Pager over share pages: each page shows its rootView, and its data is loaded when the page is
 * created, so the side pages are filled too and not only the one the caller loads.
 */
public class MyViewPagerWithDataAdapter extends PagerAdapter {
    private List<ShareBasePage1> pages;

    public MyViewPagerWithDataAdapter(List<ShareBasePage1> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShareBasePage1 page = pages.get(position);
        container.addView(page.rootView);
        page.initData();
        return page.rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
