/*
 * Shows the user's own-shop orders under five status tabs, each with a paged, pull-to-refresh
 * list. The selected tab sets value_state, which getOrderListData sends as the state filter;
 * processOrderListData replaces the list on page 1 and appends later pages, tracking pageNo and
 * isNoMore. Each row lists the order's goods and total, plus buttons that open payment, the refund
 * request screen or refund details, depending on state and refund_id. Page 1 is reloaded every
 * time the screen becomes visible and on every tab switch, and answers for a tab that is no longer
 * selected are dropped.
 */
package com.brinebex.app.delegates.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.alipay.PayDelegate;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.refound.RefoundServiceDelegate;
import com.brinebex.app.delegates.refound.TuiKuanDetailActivity;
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
 * 自营订单：按状态分页签（0 全部、1 待付款、2 待发货、3 待收货、4 已完成），每页签分页列出订单。
 * 待付款的订单可去支付；已付款、已发货、已收货的订单可申请退款，有退款的订单看退款详情。
 */
public class OrderOwnDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Argument key for the index of the starting tab.
     */
    private static final String BUNDLE_STATE = "BUNDLE_STATE";
    /**
     * Tab labels. Position i pairs with STATES[i], so both arrays must keep the same length and
     * order.
     */
    private static final String[] TITLES = {"全部", "待付款", "待发货", "待收货", "已完成"};
    // 各页签查询的订单状态，"全部"不带状态
    private static final String[] STATES = {null, "pending", "paid", "shipped", "received"};
    private static final int PAGE_SIZE = 10;

    /**
     * Index of the selected tab, 0 to 4. onCreate uses it to index STATES, so a value outside that
     * range throws.
     */
    private int value_index = 0;
    /**
     * Status filter for the selected tab, kept in step with value_index; null means no filter.
     */
    private String value_state;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TabLayout mTabLayout;
    private SmartRefreshLayout refresh;
    private MyListView lv;
    private AppCompatImageView iv_empty;

    private CommonAdapter<JSONObject> adapter_order;
    private List<JSONObject> data_order = new ArrayList<>();
    /**
     * Last applied page and the end-of-list flag; both are reset only through a page-1 answer,
     * including after a tab switch.
     */
    private int pageNo = 1;
    private boolean isNoMore = false;

    /**
     * @param index 打开时的页签：0 全部、1 待付款、2 待发货、3 待收货、4 已完成
     */
    public static OrderOwnDelegate newInstance(int index) {
        OrderOwnDelegate delegate = new OrderOwnDelegate();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_STATE, index);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            value_index = args.getInt(BUNDLE_STATE);
        }
        // Runs even when there are no arguments, which gives tab 0 and a null filter.
        value_state = STATES[value_index];
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_order_own;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        mTabLayout = rootView.findViewById(R.id.tab_layout_order);
        refresh = rootView.findViewById(R.id.refresh);
        lv = rootView.findViewById(R.id.lv);
        iv_empty = rootView.findViewById(R.id.iv_empty);

        tv_title.setText(getResources().getString(R.string.order_own_title));
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // The status_bar placeholder is sized to the system status bar height, so the title row
        // sits below it.
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.delegate_red));
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.text_color_black),
                ContextCompat.getColor(getContext(), R.color.delegate_red));
        mTabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.delegate_white));
        mTabLayout.setTabIndicatorFullWidth(false);
        // Only the tab at value_index is added as selected. The tab listener is registered later,
        // in initListener, so this initial selection does not start a load; onSupportVisible does.
        for (int i = 0; i < TITLES.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(TITLES[i]), i == value_index);
        }

        initAdapter();
        initListener();
    }

    /**
     * 每次显示都从第一页重新加载，从支付、退款页回来时能看到新的状态
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        loadProcess();
        getOrderListData(1);
    }

    private void initAdapter() {
        adapter_order = new CommonAdapter<JSONObject>(getContext(), data_order, R.layout.item_order_own) {
            @Override
            public void convert(BaseViewHolder holder, final JSONObject order) {
                final String id = order.getString("id");
                final String state = order.getString("state");
                holder.setText(R.id.tv_number, "订单号：" + order.getString("number"));
                holder.setText(R.id.tv_state, stateText(state));

                LinearLayout ll_items = holder.getView(R.id.ll_items);
                // Goods views from an earlier bind of this row view are removed first; otherwise
                // they would pile up under the new ones.
                ll_items.removeAllViews();
                // Counts units, not lines: items with quantities 2 and 1 give 共3件商品. A missing
                // items array leaves the count at 0 and the goods block empty.
                int count = 0;
                JSONArray items = order.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    count += item.getIntValue("quantity");
                    ll_items.addView(itemView(ll_items, item));
                }
                String total = "共" + count + "件商品  合计：￥" + order.getString("total_price");
                // Points are appended unless they are absent or exactly the text 0.0; for example,
                // total_points 120.0 makes the line end with +120.0积分.
                if (order.getString("total_points") != null && !order.getString("total_points").equals("0.0")) {
                    total += "+" + order.getString("total_points") + "积分";
                }
                holder.setText(R.id.tv_total, total);

                TextView tv_pay = holder.getView(R.id.tv_pay);
                // The pay button is shown only for pending orders. Its click opens PayDelegate
                // with the order id, the type order and the order number.
                tv_pay.setVisibility("pending".equals(state) ? View.VISIBLE : View.GONE);
                tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportDelegate().start(PayDelegate.newInstances(id, "order", order.getString("number")));
                    }
                });

                TextView tv_refund = holder.getView(R.id.tv_refund);
                final String refundId = order.getString("refund_id");
                // An existing refund_id takes precedence over state, so such an order offers 退款详情.
                // Without one, only paid, shipped and received orders offer a refund request;
                // pending, closed and any other state hide the button.
                if (refundId != null) {
                    tv_refund.setText("退款详情");
                    tv_refund.setVisibility(View.VISIBLE);
                } else if ("paid".equals(state) || "shipped".equals(state) || "received".equals(state)) {
                    tv_refund.setText("申请退款");
                    tv_refund.setVisibility(View.VISIBLE);
                } else {
                    tv_refund.setVisibility(View.GONE);
                }
                tv_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // refundId is checked again on click. If present, the refund detail
                        // activity opens with id, object_type and state as extras; otherwise the
                        // refund request delegate starts with the order id and state.
                        if (refundId != null) {
                            Intent intent = new Intent(_mActivity, TuiKuanDetailActivity.class);
                            intent.putExtra("id", refundId);
                            intent.putExtra("object_type", "order");
                            intent.putExtra("state", state);
                            startActivity(intent);
                        } else {
                            getSupportDelegate().start(RefoundServiceDelegate.newInstances(id, "order", state));
                        }
                    }
                });
            }
        };
        lv.setAdapter(adapter_order);
    }

    /**
     * 订单里的一件商品：图片、名称、规格、单价和数量
     */
    private View itemView(LinearLayout parent, JSONObject item) {
        // Inflated against the row's goods block with attachToRoot false, because the caller adds
        // the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tuikuan_goods, parent, false);
        String attr = "";
        // Joins the content of each specification value with a full-width comma, so 红色 and XL give
        // 红色，XL. With no values the text is empty and the attribute line is hidden.
        JSONArray values = item.getJSONArray("specification_values");
        for (int i = 0; values != null && i < values.size(); i++) {
            attr += (i == 0 ? "" : "，") + values.getJSONObject(i).getString("content");
        }
        TextView tv_attr = view.findViewById(R.id.tv_item_goodsattribute);
        tv_attr.setText(attr);
        tv_attr.setVisibility(attr.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_item_goodsname)).setText(item.getString("product_name"));
        ((TextView) view.findViewById(R.id.tv_item_goodsnum)).setText("￥" + item.getString("price") + "  X" + item.getIntValue("quantity"));
        // The goods image is loaded by Glide through GlideRoundTransform.
        Glide.with(getContext()).load(item.getString("image_url"))
                .transform(new GlideRoundTransform(getContext(), 5))
                .into((ImageView) view.findViewById(R.id.iv_item_goodsimg));
        return view;
    }

    /**
     * Maps API state codes to the labels shown on each order. closed has no tab of its own but
     * still gets a label; any unknown code, or null, is returned unchanged.
     */
    private static String stateText(String state) {
        if ("pending".equals(state)) {
            return "待付款";
        } else if ("paid".equals(state)) {
            return "待发货";
        } else if ("shipped".equals(state)) {
            return "待收货";
        } else if ("received".equals(state)) {
            return "已完成";
        } else if ("closed".equals(state)) {
            return "已关闭";
        }
        return state;
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab switch requests page 1 of the new filter. The list is cleared only when
                // that answer arrives, so the old rows stay visible until then.
                value_index = tab.getPosition();
                value_state = STATES[value_index];
                loadProcess();
                getOrderListData(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down always reloads page 1 of the current tab.
                getOrderListData(1);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After the last page no request is made, so the footer is finished here directly.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                    return;
                }
                getOrderListData(pageNo + 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener; clicking it pops this delegate.
        if (v == iv_back) {
            pop();
        }
    }

    /**
     * 当前页签的第 page 页；第 1 页替换列表，之后的页追加
     */
    private void getOrderListData(final int page) {
        // Captures the filter at call time, so the success callback can tell whether the tab
        // changed while the request was out.
        final String state = value_state;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The 全部 tab sends no state parameter at all.
        if (state != null) {
            params.put("state", state);
        }
        params.put("page", page + "");
        params.put("size", PAGE_SIZE + "");
        // Current time in milliseconds, making every query string distinct.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("自营订单列表接口", getContext(), "https://app.shop.example/api/v1/orders", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // The indicators are stopped even when the answer is dropped, because the request
                // that started them has finished.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // 请求期间换了页签时丢掉这次的结果
                if (TextUtils.equals(state, value_state)) {
                    processOrderListData(response, page);
                }
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // Only 401 (login prompt) and 404 are reported; other failures leave the list
                // unchanged without a message.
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
            // An error body shows its message and leaves the list and paging state untouched.
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            JSONArray rows = jsonObject.getJSONArray("data");
            // Example: 15 pending orders give 10 rows on page 1 (list replaced, more to load) and
            // 5 on page 2 (appended, isNoMore true since 5 < 10).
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
            LatteLogger.e("自营订单列表接口", e.getMessage());
        }
    }
}
