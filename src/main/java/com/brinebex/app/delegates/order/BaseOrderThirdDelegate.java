/*
 * Shows one platform's promotion orders as a paged, pull-to-refresh list inside a tab, fetched
 * from the URL passed to newInstance. The first page loads when the tab is first shown; pull-down
 * asks for page 1 and pull-up for pageNo + 1. getOrderListData sends each request, and
 * processOrderListData folds the answer into data_order, which the adapter binds. pageNo and
 * isNoMore carry the paging state between calls, and a page shorter than PAGE_SIZE marks the end
 * of the list.
 */
package com.brinebex.app.delegates.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.ui.MyListView;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 第三方平台（淘宝、京东、拼多多）的推广订单：OrderThirdDelegate 的一个页签，
 * 分页列出用户在该平台的订单（商品、金额、佣金、状态）。
 */
public class BaseOrderThirdDelegate extends LatterDelegate {
    /**
     * Argument key under which newInstance stores the list URL and onCreate reads it back.
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";
    /**
     * Rows requested per page, and also the threshold for isNoMore: any page with fewer rows is
     * treated as the last.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The list endpoint; it stays null if the delegate was created without arguments.
     */
    private String value_url;

    private SmartRefreshLayout refresh;
    private MyListView lv;
    private AppCompatImageView iv_empty;

    private CommonAdapter<JSONObject> adapter_order;
    /**
     * The adapter is built over this same list and refreshed with it after each page is applied.
     */
    private List<JSONObject> data_order = new ArrayList<>();
    /**
     * Last page whose answer was applied. Load-more asks for pageNo + 1, and only a successful
     * parse moves it, so a failed request is retried with the same page.
     */
    private int pageNo = 1;
    private boolean isNoMore = false;

    /**
     * @param url 该平台订单列表的接口地址
     */
    public static BaseOrderThirdDelegate newInstance(String url) {
        BaseOrderThirdDelegate delegate = new BaseOrderThirdDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL, url);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            value_url = args.getString(BUNDLE_URL);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_listview;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        lv = rootView.findViewById(R.id.lv);
        iv_empty = rootView.findViewById(R.id.iv_empty);

        // Each row prints one order's fields as the server sent them: state is shown raw,
        // created_at goes through Util.timeToYYMMDDHHmmss, and the goods image is loaded by Glide
        // through GlideRoundTransform.
        adapter_order = new CommonAdapter<JSONObject>(getContext(), data_order, R.layout.item_order_third) {
            @Override
            public void convert(BaseViewHolder holder, JSONObject order) {
                holder.setText(R.id.tv_number, "订单号：" + order.getString("order_number"));
                holder.setText(R.id.tv_state, order.getString("state"));
                holder.setText(R.id.tv_goods, order.getString("title"));
                holder.setText(R.id.tv_price, "付款金额：￥" + order.getString("paid_amount"));
                holder.setText(R.id.tv_commission, "预估佣金：￥" + order.getString("commission"));
                holder.setText(R.id.tv_time, "下单时间：" + Util.timeToYYMMDDHHmmss(order.getString("created_at")));
                Glide.with(BaseOrderThirdDelegate.this.getContext()).load(order.getString("image_url"))
                        .transform(new GlideRoundTransform(BaseOrderThirdDelegate.this.getContext(), 5))
                        .into((ImageView) holder.getView(R.id.iv_goods));
            }
        };
        lv.setAdapter(adapter_order);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getOrderListData(1);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Once the last page has arrived, no request is sent. The footer must still be
                // finished here, because otherwise only the network callbacks finish it.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                    return;
                }
                getOrderListData(pageNo + 1);
            }
        });
    }

    /**
     * 页签第一次显示时加载第一页
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Shows the loading indicator that both network callbacks dismiss.
        loadProcess();
        getOrderListData(1);
    }

    /**
     * 第 page 页；第 1 页替换列表，之后的页追加
     */
    private void getOrderListData(final int page) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("page", page + "");
        params.put("size", PAGE_SIZE + "");
        // Current time in milliseconds, so every request carries a distinct query string.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("第三方订单列表接口", getContext(), value_url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // Both the refresh header and the load-more footer are finished, whichever gesture
                // started the request, because this callback does not know which one did.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                processOrderListData(response, page);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // Only 401 (login prompt via showMsg401) and 404 are reported; any other failure
                // just stops the indicators and leaves the list as it was.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("Not Found");
                    }
                }
            }
        });
    }

    private void processOrderListData(String response, int page) {
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            // A body with an error key shows that message and leaves the list, pageNo and isNoMore
            // unchanged.
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            JSONArray rows = jsonObject.getJSONArray("data");
            // Example with 23 orders: page 1 clears the list and adds 10, page 2 appends 10, and
            // page 3 appends 3 and sets isNoMore because 3 < 10. With exactly 20 orders, page 3
            // returns 0 rows, which also ends paging without changing the list.
            if (page == 1) {
                data_order.clear();
            }
            pageNo = page;
            isNoMore = rows.size() < PAGE_SIZE;
            for (int i = 0; i < rows.size(); i++) {
                data_order.add(rows.getJSONObject(i));
            }
            iv_empty.setVisibility(data_order.size() == 0 ? View.VISIBLE : View.GONE);
            adapter_order.refreshDatas(data_order);
        } catch (Exception e) {
            LatteLogger.e("第三方订单列表接口", e.getMessage());
        }
    }
}
