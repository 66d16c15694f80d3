/*
 * Builds a tabbed pager whose first page is a fixed home page, then adds one page per product
 * category. On lazy init it requests the categories. A successful answer is cached and turned into
 * tabs, and a failed request falls back to the last cached answer. addSortTabs adds the category
 * pages at most once and then keeps every page alive in the pager. TAB_TITLES and DELEGATES are
 * parallel lists: title i labels page i.
 */
package com.brinebex.app.delegates.main.shouye;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.TabPagerAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.main.OnBackDelegate;
import com.brinebex.app.entity.CategoryBean;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 首页tab：第一页是 IGouDelegate（首页），后面每个商品分类一页 SortBaseDelegate（按分类序号）。
 * 它们是本页面的子页面（getChildFragmentManager），所以它们的 getParentFragment().getParentFragment()
 * 是 MainDelegate。
 */
public class ShouyeDelegate extends OnBackDelegate {
    /**
     * 分类接口的地址，也是缓存它的回答的 key：SortBaseDelegate 按自己的序号从这份缓存里取分类
     */
    private static final String CATEGORIES_URL = "https://app.shop.example/api/v1/product_categories";

    private View status_bar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter adapter;
    /**
     * Index 0 is the home page, and category i from the answer sits at index i + 1 in both lists.
     */
    private final List<String> TAB_TITLES = new ArrayList<>();
    private final List<LatterDelegate> DELEGATES = new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.delegate_shouye;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initAdapter();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // A request is made on every lazy init, even when a cached answer exists; the cache is
        // used only when the request fails.
        getSortData();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Util.setStatusBarMode(_mActivity, true);
    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        mTabLayout = rootView.findViewById(R.id.tab_layout);
        mViewPager = rootView.findViewById(R.id.vp);
    }

    private void initViewsParams() {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
        // 分类多时可以横向滑动
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.text_color_gray), getResources().getColor(R.color.app_theme_color));
        // With full width off, the selected-tab indicator is only as wide as the tab's content.
        mTabLayout.setTabIndicatorFullWidth(false);
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.tab_layout_color));
    }

    private void initAdapter() {
        // Both lists are cleared so they start with just the home page. addSortTabs relies on this
        // when it treats a size above 1 as having categories already.
        TAB_TITLES.clear();
        DELEGATES.clear();
        TAB_TITLES.add(getResources().getString(R.string.shouye));
        DELEGATES.add(new IGouDelegate());
        // The same two lists are later grown by addSortTabs, which then calls notifyDataSetChanged
        // so the pager picks up the new pages.
        adapter = new TabPagerAdapter(getChildFragmentManager(), TAB_TITLES, DELEGATES);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * 请求分类，缓存回答后按分类加tab；请求失败时用上次缓存的分类
     */
    private void getSortData() {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> parmasMap = new HashMap<>();
        headerMap.put("Accept", "application/json");

        NetConnectionNew.get("商品分类接口", getContext(), CATEGORIES_URL, headerMap, parmasMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int flag) {
                CategoryBean categoryBean = new Gson().fromJson(response, CategoryBean.class);
                // An answer without a data field is neither cached nor turned into tabs, so an
                // earlier cached answer stays in place.
                if (categoryBean != null && categoryBean.getData() != null) {
                    // 先缓存再建分类页：分类页读的是这份缓存，序号和这里的tab一一对应
                    SharedPreferencesUtil.putString(getContext(), CATEGORIES_URL, response);
                    addSortTabs(categoryBean.getData());
                }
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int flag) {
                // Falls back to whatever answer was cached last, whether this page or
                // SortDelegate1 wrote it. With no cache only the home tab remains.
                String value = SharedPreferencesUtil.getString(getContext(), CATEGORIES_URL);
                if (!TextUtils.isEmpty(value)) {
                    CategoryBean categoryBean = new Gson().fromJson(value, CategoryBean.class);
                    if (categoryBean != null && categoryBean.getData() != null) {
                        addSortTabs(categoryBean.getData());
                    }
                }
            }
        });
    }

    private void addSortTabs(List<CategoryBean.DataBean> categories) {
        // 分类tab只加一次
        if (DELEGATES.size() > 1) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            TAB_TITLES.add(categories.get(i).getName());
            // Each page receives its category's index i, and it is shown at pager position i + 1
            // because of the home page in front.
            DELEGATES.add(SortBaseDelegate.newInstance(i));
        }
        adapter.notifyDataSetChanged();
        // 各页面只在第一次显示时加载数据（视图被销毁后不会重建列表），所以全部保留
        mViewPager.setOffscreenPageLimit(DELEGATES.size() - 1);
    }
}
