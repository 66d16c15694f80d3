/*
 * Lists orders from the ejiayou_api/orders endpoint in a paged, pull-to-refresh ListView. Every
 * time the delegate becomes visible, rows, page counter and end flag are reset and the first page
 * is loaded. Pull-down does the same reset, while pull-up requests the next page until an empty
 * page sets isNoMore. getOrderListData2 issues the request, and its success callback passes the
 * body to processOrderListData, which reads rows from the nested data.order_list array and appends
 * them to data_order. The page state and list are shared between the listeners and callbacks, and
 * the views must be bound before a request is made.
 */
package com.brinebex.app.delegates.oils.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.oils.oillist.bean.EjiayouOrderBean;
import com.brinebex.app.ui.MyListView;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

//易加油订单
public class OrderChildDelegate2 extends LatterDelegate {

    /**
     * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String BUNDLE_TAG = "OrderChildDelegate2";
    private String tag_value = null;

    private SmartRefreshLayout refresh;
    private MyListView lv;
    private AppCompatImageView iv_empty;

    /**
     * Built once over data_order; list changes only reach the screen through notifyDataSetChanged
     * or refreshDatas.
     */
    private CommonAdapter<EjiayouOrderBean.DataBean.OrderListBean> adapter_order;
    /**
     * Holds rows of every page loaded since the last reset, in arrival order.
     */
    private List<EjiayouOrderBean.DataBean.OrderListBean> data_order = new ArrayList<>();
    /**
     * Page number sent as "page", starting at 1; it goes up before a load-more request and back
     * down if that request fails.
     */
    private int pageNo = 1;
    /**
     * Becomes true when a page has no rows, after which pull-up stops requesting.
     */
    private boolean isNoMore = false;

    /**
     * Stores value in the argument Bundle so onCreate can read it when the delegate is created.
     */
    public static OrderChildDelegate2 newInstance(String value) {

        OrderChildDelegate2 delegate = new OrderChildDelegate2();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG, value);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null if the delegate was built without newInstance, leaving tag_value
        // null.
        final Bundle args = getArguments();
        if (args != null) {
            tag_value = args.getString(BUNDLE_TAG);
        }
    }

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_listview;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // initView must run first because initAdapter and initListener use the views it looks up.
        initView(rootView);
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        // Each visibility change discards earlier pages and loads page 1 again; adapter_order is
        // always set here because onBindView has run.
        super.onSupportVisible();
        pageNo = 1;
        isNoMore = false;
        data_order.clear();
        adapter_order.notifyDataSetChanged();
        // Starts a loading indicator that both callbacks close.
        loadProcess();
        getOrderListData2();
    }

    private void initView(View rootView) {

        refresh = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        lv = (MyListView) rootView.findViewById(R.id.lv);
        iv_empty = (AppCompatImageView) rootView.findViewById(R.id.iv_empty);
    }

    private void initAdapter() {
        // Creates and attaches the adapter only on the first bind.
        if (adapter_order == null) {
            adapter_order = new CommonAdapter<EjiayouOrderBean.DataBean.OrderListBean>(getContext(), data_order, R.layout.item_rhb_ordermenu) {
                @Override
                public void convert(BaseViewHolder holder, EjiayouOrderBean.DataBean.OrderListBean bean) {
                    final ImageView iv_order_type = holder.getView(R.id.iv1);
                    holder.setText(R.id.tv1, bean.getStation_name());
                    // Oil code and pay time are shown as given in the response, with no
                    // formatting.
                    holder.setText(R.id.tv2, bean.getOil_code());
                    holder.setText(R.id.tv3, bean.getOrder_sum() + "");
                    holder.setText(R.id.tv4, bean.getPay_time());
                    holder.setText(R.id.tv5, "优惠：-￥" + bean.getReduce_sum());
                    // Only order_state 2 shows the complete icon; every other state, 0 or unknown
                    // included, shows the cancel icon.
                    if (bean.getOrder_state() == 2) {
                        iv_order_type.setImageResource(R.mipmap.rhb_complete);
                    } else {
                        iv_order_type.setImageResource(R.mipmap.rhb_cancel);
                    }
                }
            };
            lv.setAdapter(adapter_order);
        }
    }

    private void initListener() {
        //刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is emptied and shown empty first, and paging is reset, so the page 1
                // response replaces the old rows.
                data_order.clear();
                adapter_order.notifyDataSetChanged();
                pageNo = 1;
                isNoMore = false;
                getOrderListData2();
            }
        });
        //加载更多
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With isNoMore set, the pull only shows the no-data message and closes the
                // footer; pageNo is not changed.
                if (isNoMore == true) {
                    show(getResources().getString(R.string.no_data));
                    refreshlayout.finishLoadMore();
                    return;
                }
                // Example: pageNo 1 becomes 2, and the request asks for page=2.
                pageNo++;
                getOrderListData2();
            }
        });
    }

    private void getOrderListData2() {
        Map<String, String> headersMap = new HashMap<>();
        Map<String, String> paramMap = new HashMap<>();

        headersMap.put("Accept", "application/json");
        // The token is read fresh from shared preferences for each request.
        headersMap.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        // No size parameter is sent here, so the page length is whatever the endpoint returns.
        paramMap.put("page", "" + pageNo);
        // A millisecond timestamp makes each request's query differ.
        paramMap.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("易加油订单列表", getContext(), "https://app.shop.example/api/v1/ejiayou_api/orders", headersMap, paramMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String data, int statusCode) {
                // Both footer and header animations are stopped no matter which gesture triggered
                // the load.
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                processOrderListData(data);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int statusCode) {

                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (pageNo > 1) {
                    pageNo--;
                }
                // A 401 dialog appears only when the exception message contains "401"; other
                // failures give no message.
                if (e.getMessage() != null) {

                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }

            }
        });
    }

    private void processOrderListData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A body with an "error" key shows that message and returns without touching rows or
            // paging.
            if (jsonObject.has("error")) {

                show(jsonObject.optString("error", ""));
                return;
            }

            // Rows come from data.order_list and are appended, so page 2 adds to what page 1
            // loaded.
            data_order.addAll(parseOrderListData(data).getData().getOrder_list());

            // Only a page with no rows marks the end; a partly filled page still allows another
            // pull.
            if (parseOrderListData(data).getData().getOrder_list().size() == 0) {
                show(getResources().getString(R.string.no_data));
                isNoMore = true;

                // An empty page shows the empty image only when nothing loaded before; a page
                // with rows hides it.
                if (data_order.size() > 0) {
                    iv_empty.setVisibility(View.GONE);
                } else {
                    iv_empty.setVisibility(View.VISIBLE);
                }
            } else {
                iv_empty.setVisibility(View.GONE);
            }
            // Passes the full accumulated list to the adapter after every successful page.
            adapter_order.refreshDatas(data_order);
        } catch (Exception e) {
            // Parse failures, including a missing data or order_list field, are only logged, and
            // the adapter is not refreshed.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Maps the whole response body onto EjiayouOrderBean with a new Gson instance; malformed JSON
     * throws and is caught by the caller.
     */
    private EjiayouOrderBean parseOrderListData(String data) {
        Gson gson = new Gson();
        EjiayouOrderBean bean = gson.fromJson(data, EjiayouOrderBean.class);
        return bean;
    }

}
