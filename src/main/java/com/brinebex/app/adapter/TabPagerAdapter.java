package com.brinebex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinebex.app.delegates.LatterDelegate;

import java.util.List;

/**
 * Tab pages: page i is delegates[i] under the title titles[i]. The lists are the caller's own,
 * filled in the same order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final List<LatterDelegate> delegates;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<LatterDelegate> delegates) {
        super(fm);
        this.titles = titles;
        this.delegates = delegates;
    }

    @Override
    public Fragment getItem(int position) {
        return delegates.get(position);
    }

    @Override
    public int getCount() {
        return delegates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
