/*
 * Lists orders from the gas_orders endpoint in a paged, pull-to-refresh ListView, optionally
 * filtered by a state value taken from the arguments. The first load is started from
 * onLazyInitView, and later loads come from pull gestures: pull-down clears the list and reloads
 * page 1, and pull-up fetches the next page until an empty page sets isNoMore. getOrderListData1
 * builds the request, adding the state filter only when one was given. Its success callback hands
 * the body to processOrderListData, which parses it with Gson, appends rows and toggles the empty
 * image. data_order, pageNo and isNoMore are shared by the listeners and callbacks.
 */
package com.brinebex.app.delegates.oils.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.oils.oillist.bean.GasOrderBean;
import com.brinebex.app.ui.MyListView;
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

import org.json.JSONObject;

public class OrderChildNewDelegate extends LatterDelegate {

    /**
     * Argument key for the url passed to newInstances; onCreate reads it into value_url.
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";
    private String value_url = null;

    /**
     * Argument key for the state filter, written by both factory methods and read in onCreate.
     */
    private static final String BUNDLE_STATE = "BUNDLE_STATE";
    private String value_state = null;

    private SmartRefreshLayout refresh;
    private MyListView lv;
    private AppCompatImageView iv_empty;

    /**
     * Created once over data_order; changes to that list reach the screen only after a notify or
     * refresh call.
     */
    private CommonAdapter<GasOrderBean.DataBean> adapter_order;
    /**
     * Accumulates rows from every page since the last pull-down reset.
     */
    private List<GasOrderBean.DataBean> data_order = new ArrayList<>();
    /**
     * Page number sent as "page", starting at 1; it is raised before load-more and lowered again
     * if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set when a page arrives with no rows; pull-up then stops sending requests.
     */
    private boolean isNoMore = false;

    /**
     * Stores both url and state in the arguments; a null state later means no state filter is
     * sent.
     */
    public static OrderChildNewDelegate newInstances(String url, String state) {

        OrderChildNewDelegate delegate = new OrderChildNewDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_URL, url);
        bundle.putString(BUNDLE_STATE, state);
        delegate.setArguments(bundle);
        return delegate;
    }

    /**
     * Stores only the state, so value_url reads back as null in onCreate.
     */
    public static OrderChildNewDelegate newInstance(String value) {

        OrderChildNewDelegate delegate = new OrderChildNewDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STATE, value);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both values stay null and requests go out without a state filter.
        final Bundle args = getArguments();
        if (args != null) {
            value_url = args.getString(BUNDLE_URL);
            value_state = args.getString(BUNDLE_STATE);
        }
    }

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_listview;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // initView has to run first, since the adapter and listener setup use the views it finds.
        initView(rootView);
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The only automatic load in this delegate; it shows the loading indicator and requests
        // page 1 with the initial pageNo.
        loadProcess();
        getOrderListData1();
    }

    private void initView(View rootView) {

        refresh = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        lv = (MyListView) rootView.findViewById(R.id.lv);
        iv_empty = (AppCompatImageView) rootView.findViewById(R.id.iv_empty);
    }

    private void initAdapter() {
        // Builds and attaches the adapter only on the first bind.
        if (adapter_order == null) {
            adapter_order = new CommonAdapter<GasOrderBean.DataBean>(getContext(), data_order, R.layout.item_rhb_ordermenu) {
                @Override
                public void convert(BaseViewHolder holder, GasOrderBean.DataBean bean) {
                    final ImageView iv_order_type = holder.getView(R.id.iv1);
                    holder.setText(R.id.tv1, bean.getStation_name());
                    holder.setText(R.id.tv2, bean.getOil_code());
                    holder.setText(R.id.tv3, bean.getPaid_amount() + "");
                    // paid_at is converted with Util.timeToYYMMDDHHmmss before display, unlike the
                    // raw oil code above.
                    holder.setText(R.id.tv4, Util.timeToYYMMDDHHmmss(bean.getPaid_at()));
                    holder.setText(R.id.tv5, "优惠：-￥" + bean.getDiscount_amount());
                    // Only the exact state "已支付" shows the complete icon; any other state text
                    // shows the cancel icon.
                    if (bean.getState().equals("已支付")) {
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
                // Rows are cleared and paging is reset before the first page is fetched again, so
                // the response replaces the list; the ListView is told of it.
                data_order.clear();
                adapter_order.notifyDataSetChanged();
                pageNo = 1;
                isNoMore = false;
                getOrderListData1();
            }
        });
        //加载更多
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // When the end has been reached, the pull only shows the no-data message and
                // closes the footer, leaving pageNo unchanged.
                if (isNoMore == true) {
                    show(getResources().getString(R.string.no_data));
                    refreshlayout.finishLoadMore();
                    return;
                }
                // Raised before the call; for example, 1 becomes 2, and page=2 is requested.
                pageNo++;
                getOrderListData1();
            }
        });
    }

    private void getOrderListData1() {
        Map<String, String> headersMap = new HashMap<>();
        Map<String, String> paramMap = new HashMap<>();

        headersMap.put("Accept", "application/json");
        // The token is read from shared preferences on each request.
        headersMap.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        // TextUtils.isEmpty covers both null and "", so either sends no state parameter and the
        // endpoint returns unfiltered orders.
        if (!TextUtils.isEmpty(value_state)) {
            paramMap.put("state", value_state);
        }

        paramMap.put("page", "" + pageNo);
        // Ten rows per page; a later page with fewer rows does not by itself set isNoMore.
        paramMap.put("size", "10");
        // A millisecond timestamp gives each request a different query string.
        paramMap.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("团油订单列表", getContext(), "https://app.shop.example/api/v1/gas_orders", headersMap, paramMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String data, int statusCode) {
                // Stops the indicator and both pull animations before handing the body on,
                // whichever gesture started the load.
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
                // Only an exception message containing "401" leads to showMsg401; other failures
                // are silent apart from the indicators stopping.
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
            // A body with an "error" key shows that text and returns, leaving rows and paging
            // untouched.
            if (jsonObject.has("error")) {

                show(jsonObject.optString("error", ""));
                return;
            }

            // Appends rather than replaces, so after page 2 the list holds pages 1 and 2.
            data_order.addAll(parseGasOrderData(data).getData());

            // Only a page with zero rows ends paging, for example the page after the last partly
            // filled one.
            if (parseGasOrderData(data).getData().size() == 0) {
                show(getResources().getString(R.string.no_data));
                isNoMore = true;

                // An empty page shows the empty image only when no earlier page had rows; a page
                // with rows hides it.
                if (data_order.size() > 0) {
                    iv_empty.setVisibility(View.GONE);
                } else {
                    iv_empty.setVisibility(View.VISIBLE);
                }
            } else {
                iv_empty.setVisibility(View.GONE);
            }
            // The whole accumulated list, not just the new page, goes to the adapter.
            adapter_order.refreshDatas(data_order);
        } catch (Exception e) {
            // Any exception while parsing or updating, including a missing data array, is only
            // logged, and the adapter refresh is skipped.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Maps the response body onto GasOrderBean with a new Gson instance; malformed JSON throws and
     * is caught in processOrderListData.
     */
    private GasOrderBean parseGasOrderData(String data) {
        Gson gson = new Gson();
        GasOrderBean bean = gson.fromJson(data, GasOrderBean.class);
        return bean;
    }

}
