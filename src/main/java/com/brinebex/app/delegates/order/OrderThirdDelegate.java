/*
 * Hosts a tabbed pager of third-party order lists, where each page is a BaseOrderThirdDelegate
 * built with its own order endpoint. onCreate reads the starting tab index from the arguments and
 * builds the title and page lists. onBindView then finds the views, styles the tab strip, links it
 * to the pager, sets the adapter and jumps to the starting page. Titles and pages are filled in
 * the same order, so tab i shows title i over page i.
 */
package com.brinebex.app.delegates.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;

import com.brinebex.app.R;
import com.brinebex.app.adapter.TabPagerAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderThirdDelegate extends LatterDelegate implements View.OnClickListener {
    /**
     * Argument key for the starting tab index; newInstance writes it and onCreate reads it.
     */
    private static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    private ImageView iv_back;
    private View status_bar;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private final List<String> TAB_TITLES = new ArrayList<>();
    private final List<LatterDelegate> DELEGATES = new ArrayList<>();
    /**
     * Insertion-ordered, so iterating it yields the tabs in the order they were put.
     */
    private final LinkedHashMap<String,LatterDelegate> ITEMS = new LinkedHashMap<>();

    /**
     * Stays at the first tab when no arguments are supplied.
     */
    private int value_position = 0;

    public static OrderThirdDelegate newInstance(int position) {
        final Bundle args = new Bundle();
        args.putInt(BUNDLE_POSITION, position);
        final OrderThirdDelegate fragment = new OrderThirdDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            value_position = args.getInt(BUNDLE_POSITION);
        }
        // Pages are built here, before onBindView, so both lists are ready when the pager adapter
        // is created.
        initItemDatas();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Applied on every visibility rather than once, so the status bar mode is set again
        // whenever this screen comes back to the front.
        Util.setStatusBarMode(_mActivity,true);
    }

    //返回布局资源ID
    @Override
    public Object setLayout() {
        return R.layout.delegate_order_main;
    }

    //实现初始化
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewParams();
        initAdapter();
        initListener();
        // Runs last, after the adapter is set; ViewPager clamps an index outside 0 to 2 to the
        // nearest valid page.
        mViewPager.setCurrentItem(value_position);
    }

    private void initItemDatas() {
        // A local map is filled and then copied into ITEMS after clearing it, so ITEMS ends up
        // holding exactly these three entries.
        LinkedHashMap<String, LatterDelegate> items = new LinkedHashMap<>();
        items.put("淘宝", BaseOrderThirdDelegate.newInstance("https://app.shop.example/api/v1/tbk/orders"));
        items.put("京东", BaseOrderThirdDelegate.newInstance("https://app.shop.example/api/v1/jingdong/orders"));
        items.put("拼多多", BaseOrderThirdDelegate.newInstance("https://app.shop.example/api/v1/pinduoduo/orders"));

        ITEMS.clear();
        ITEMS.putAll(items);

        // Splits the map into two parallel lists for TabPagerAdapter; for example, the second
        // entry becomes TAB_TITLES[1] and DELEGATES[1].
        for (@SuppressWarnings("ConstantConditions") Map.Entry<String, LatterDelegate> entry : ITEMS.entrySet()) {
            final String key = entry.getKey();
            final LatterDelegate value = entry.getValue();
            TAB_TITLES.add(key);
            DELEGATES.add(value);
        }
    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = (ImageView)rootView.findViewById(R.id.iv_back);
        mTabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout_order);
        mViewPager = (ViewPager)rootView.findViewById(R.id.vp_order);
    }

    private void initViewParams() {
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        //获取系统状态栏高度
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);
        // 设置TabLayout的模式
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The selected indicator and the selected tab text share the same red, while unselected
        // text stays black.
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.delegate_red));
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.text_color_black),
                ContextCompat.getColor(getContext(),R.color.delegate_red));
        mTabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.delegate_white));
        mTabLayout.setTabIndicatorFullWidth(false);
        // Links the tab strip to the pager; the tab titles come from the pager adapter that
        // initAdapter sets afterwards.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initAdapter() {
        final TabPagerAdapter adapter = new
                TabPagerAdapter(getChildFragmentManager(), TAB_TITLES, DELEGATES);
        mViewPager.setAdapter(adapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == iv_back){
            pop();
        }
    }
}
