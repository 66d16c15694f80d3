/*
 * Builds the top-level order screen: a fixed two-tab pager with one OrderChildNewDelegate per tab,
 * plus two totals fetched from the fuel card balance endpoint. onBindView finds the views, fills
 * TAB_TITLES and DELEGATES from ITEMS, styles the TabLayout and attaches a TabPagerAdapter built
 * from those two lists, so the lists must be filled before the adapter is made. Each time the
 * screen becomes visible, onSupportVisible requests the totals again. The success callback writes
 * them into tv_price1 and tv_price2, which initViews must already have found.
 */
package com.brinebex.app.delegates.oils.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.adapter.TabPagerAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @DESC : 订单第一级菜单
 */
public class OrderMenuDelegate extends LatterDelegate {

    private final List<String> TAB_TITLES = new ArrayList<>();//菜单title
    private final List<LatterDelegate> DELEGATES = new ArrayList<>();//菜单下Fragment
    /**
     * Keys keep insertion order, so tab order follows the put calls in setItemsData; a repeated
     * title would replace the earlier entry and yield one tab fewer.
     */
    private final LinkedHashMap<String, LatterDelegate> ITEMS = new LinkedHashMap<>();//存放tab title fragment
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView tv_title;
    private TextView tv_price1;
    private TextView tv_price2;
    private AppCompatImageView iv_empty;

    @Override
    @Nullable
    public Object setLayout() {
        return R.layout.delegate_rhb_ordermenu;
    }

    /**
     * Runs on every return to this screen, not only the first show, so the totals are fetched
     * again each time.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Util.setStatusBarMode(_mActivity,true);

        getTongBuOrderData();
    }
    /**
     * 获取同步订单
     */
    private void getTongBuOrderData() {
        // The stored token is sent unchanged as the Authorization header; the body's time field is
        // the current epoch milliseconds, so it differs on each call.
        Map<String,String> map_header = new HashMap<>();
        Map<String,String> map_body = new HashMap<>();
        map_header.put("Accept","application/json");
        map_header.put("Authorization",SharedPreferencesUtil.getString(getContext(), "Token"));
        map_body.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.get("同步团油订单接口", getContext(), "https://app.shop.example/api/v1/fuel_card_balance", map_header, map_body, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String data, int type) {
                dismissLoadProcess();
                processTongBuOrderData(data);
            }
        }, new NetConnectionNew.FailCallback() {
            // On failure the screen is popped off the stack first and the loading indicator is
            // then hidden. A 401 is recognised only by the text "401" inside the exception
            // message, and a null message skips that check.
            @Override
            public void onFail(Call call, Exception e, int type) {
                pop();
                dismissLoadProcess();
                if (e.getMessage()!=null && e.getMessage().contains("401")){
                    showMsg401();
                }
            }
        });
    }
    /**
     * 处理同步订单数据
     * @param data
     */
    private void processTongBuOrderData(String data) {
        try{
            JSONObject jsonObjectAll = new JSONObject(data);
            // A top-level error key takes priority: its text is shown to the user and both totals
            // are left unchanged.
            if (jsonObjectAll.has("error")){
                String msg = jsonObjectAll.optString("error", "");
                show(msg);
                LatteLogger.e("订单同步失败","订单同步失败");
            }else{
                // If data is absent, optJSONObject returns null and the next line throws; the
                // catch below logs it and leaves the totals unchanged.
                JSONObject jsonObjectResult = jsonObjectAll.optJSONObject("data");
                String total_paid_amount = jsonObjectResult.optString("total_paid_amount", "");
                String total_discount_amount = jsonObjectResult.optString("total_discount_amount", "");
                // Empty or missing amounts keep whatever the TextViews already show, such as the
                // layout text or an earlier refresh; values are shown as the raw strings, without
                // number formatting.
                if (!TextUtils.isEmpty(total_paid_amount)){
                    tv_price1.setText(total_paid_amount);
                }
                if (!TextUtils.isEmpty(total_discount_amount)){
                    tv_price2.setText(total_discount_amount);
                }
            }
        }catch (Exception e){
            LatteLogger.e(e.getMessage() , e.getMessage());
        }
    }
    /**
     * Order matters: views are found before they are styled, and the title and fragment lists are
     * filled before initAdapter hands them to the adapter.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);    //初始化view
        initViewsParams();
        setItemsData();         //设置title item
        initTabLayout();        //设置tab样式
        initAdapter();          //初始化适配器
        initListener();
    }

    private void initViews(View rootView){
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_price1 = (TextView) rootView.findViewById(R.id.tv_price1);
        tv_price2 = (TextView) rootView.findViewById(R.id.tv_price2);
        iv_empty = (AppCompatImageView) rootView.findViewById(R.id.iv_empty);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_tab);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_tab);
    }

    private void initViewsParams(){

    }

    private void initTabLayout() {
        // Fixed mode spreads the tabs evenly across the width instead of letting them scroll.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(),R.color.app_theme_color));
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.text_color_black333), ContextCompat.getColor(getContext(), R.color.app_theme_color));
        mTabLayout.setTabIndicatorFullWidth(false);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initAdapter(){
        // The child fragment manager holds the pages because they are nested inside this delegate;
        // the adapter gets the same list instances that setItemsData filled.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(),TAB_TITLES,DELEGATES);
        mViewPager.setAdapter(tabPagerAdapter);
    }

    private void setItemsData() {
        // This local map has the same name as the field; it is built first and then copied in, so
        // the field ends up holding exactly these two entries.
        final LinkedHashMap<String, LatterDelegate> ITEMS = new LinkedHashMap<>();
        // The first tab passes null to newInstance and the second passes "已支付".
        ITEMS.put("全部", OrderChildNewDelegate.newInstance(null));
        ITEMS.put("已支付", OrderChildNewDelegate.newInstance("已支付"));

        this.ITEMS.clear();
        this.ITEMS.putAll(ITEMS);
        // Titles and fragments are appended in the same pass, so index i of TAB_TITLES always
        // labels index i of DELEGATES. A rebuilt view starts them again from empty.
        TAB_TITLES.clear();
        DELEGATES.clear();
        for (Map.Entry<String, LatterDelegate> item : this.ITEMS.entrySet()) {
            final String name = item.getKey();
            final LatterDelegate delegate = item.getValue();
            TAB_TITLES.add(name);
            DELEGATES.add(delegate);
        }
    }
    private void initListener(){

    }

}
