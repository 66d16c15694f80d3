/*
 * Shows a paged, pull-to-refresh list of orders fetched from the tuan_you_orders endpoint, ten
 * rows per page. Each time the delegate becomes visible, the list, page counter and end flag are
 * reset and page 1 is requested. Pull-down repeats that reset, and pull-up asks for the next page
 * unless an empty page has already been seen. getOrderListData1 sends the request, and its success
 * callback hands the body to processOrderListData, which parses it with Gson, appends rows to
 * data_order and toggles the empty image. data_order, pageNo and isNoMore are shared by the
 * listeners and callbacks, so the views must be bound before any request runs.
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
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanyouOrderBean;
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

public class OrderChildDelegate extends LatterDelegate {

    /**
     * Argument key under which newInstance stores its value; onCreate reads it back with the same
     * key.
     */
    private static final String BUNDLE_TAG = "OrderChildDelegate";
    private String tag_value = null;

    private SmartRefreshLayout refresh;
    private MyListView lv;
    private AppCompatImageView iv_empty;

    /**
     * Created once in initAdapter over data_order, so every change to that list needs a notify or
     * refresh call before the ListView shows it.
     */
    private CommonAdapter<TuanyouOrderBean.DataBean> adapter_order;
    /**
     * Accumulates rows across pages; it is cleared on visibility and on pull-down refresh, and
     * appended to on each successful response.
     */
    private List<TuanyouOrderBean.DataBean> data_order = new ArrayList<>();
    /**
     * Page number sent as the "page" parameter, starting at 1; it is raised before a load-more
     * request and lowered again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set once a response page comes back with no rows; while true, pull-up shows the no-data
     * message instead of sending a request.
     */
    private boolean isNoMore = false;

    /**
     * Puts value into the argument Bundle rather than a field, so onCreate can read it back when
     * the delegate is created.
     */
    public static OrderChildDelegate newInstance(String value) {

        OrderChildDelegate delegate = new OrderChildDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG, value);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the delegate was built without newInstance, and tag_value then
        // stays null.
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
        // Order matters: initAdapter calls lv.setAdapter and initListener uses refresh, and both
        // fields are assigned by initView.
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
        // Runs on every return to visibility, so earlier pages are dropped and the list always
        // reloads from page 1; adapter_order must already exist here, which onBindView ensures.
        super.onSupportVisible();
        pageNo = 1;
        isNoMore = false;
        data_order.clear();
        adapter_order.notifyDataSetChanged();
        // Shows a loading indicator that both request callbacks dismiss.
        loadProcess();
        getOrderListData1();
    }

    private void initView(View rootView) {

        refresh = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        lv = (MyListView) rootView.findViewById(R.id.lv);
        iv_empty = (AppCompatImageView) rootView.findViewById(R.id.iv_empty);
    }

    private void initAdapter() {
        // Builds the adapter only the first time the view is bound.
        if (adapter_order == null) {
            adapter_order = new CommonAdapter<TuanyouOrderBean.DataBean>(getContext(), data_order, R.layout.item_rhb_ordermenu) {
                @Override
                public void convert(BaseViewHolder holder, TuanyouOrderBean.DataBean bean) {
                    final ImageView iv_order_type = holder.getView(R.id.iv1);
                    holder.setText(R.id.tv1, bean.getGas_name());
                    // Joins oil number and gun number with a slash and the "号枪" suffix; for
                    // example, oil_no "92" and gun_no 3 give "92/3号枪".
                    holder.setText(R.id.tv2, bean.getOil_no() + "/" + bean.getGun_no() + "号枪");
                    holder.setText(R.id.tv3, bean.getAmount_pay() + "");
                    holder.setText(R.id.tv4, Util.timeToYYMMDDHHmmss(bean.getOrder_time()));
                    holder.setText(R.id.tv5, "优惠：-￥" + bean.getAmount_discounts());
                    // Status text is compared exactly: "未支付" gets the unpaid icon, "已支付" the
                    // complete icon, and any other status gets the cancel icon.
                    if(bean.getOrder_status_name().equals("未支付"))
                    {
                        iv_order_type.setImageResource(R.mipmap.rhb_weizhifu);
                    }else if(bean.getOrder_status_name().equals("已支付")){
                        iv_order_type.setImageResource(R.mipmap.rhb_complete);
                    }else{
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
                // Clearing and notifying first empties the visible list at once; the page 1
                // response then fills it again.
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
                // Example: page 3 came back empty, so isNoMore is true, pull-up only closes the
                // footer, pageNo stays 3, and no request goes out until a refresh resets both.
                if (isNoMore == true) {
                    show(getResources().getString(R.string.no_data));
                    refreshlayout.finishLoadMore();
                    return;
                }
                // Raised before the call so the request reads the new value; 2 becomes 3 and
                // page=3 is requested.
                pageNo++;
                getOrderListData1();
            }
        });
    }

    private void getOrderListData1() {
        Map<String, String> headersMap = new HashMap<>();
        Map<String, String> paramMap = new HashMap<>();

        headersMap.put("Accept", "application/json");
        // The token is read from shared preferences on each request, so a newly stored token
        // applies to the next load.
        headersMap.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        paramMap.put("page", "" + pageNo);
        paramMap.put("size", "10");
        // Current time in milliseconds, so each request carries a different query string.
        paramMap.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("团油订单列表", getContext(), "https://app.shop.example/api/v1/tuan_you_orders", headersMap, paramMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String data, int statusCode) {
                // Both the refresh and the load-more animation are finished, whichever gesture
                // started the request, before the body is processed.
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
                // Only an exception message containing "401" triggers showMsg401; other failures
                // just stop the indicators.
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
            // A body with an "error" key shows that text and returns, leaving rows, pageNo and
            // isNoMore unchanged.
            if (jsonObject.has("error")) {

                show(jsonObject.optString("error", ""));
                return;
            }

            // New rows are appended, so after page 2 arrives data_order holds pages 1 and 2
            // together.
            data_order.addAll(parseOrderListData(data).getData());

            // Only a page with zero rows sets isNoMore; a short page such as 3 rows out of 10 does
            // not, so one more pull is needed before the end is recorded.
            if (parseOrderListData(data).getData().size() == 0) {
                show(getResources().getString(R.string.no_data));
                isNoMore = true;

                // An empty page shows the empty image only when no earlier page loaded anything;
                // a page with rows hides it.
                if(data_order.size()>0)
                {
                    iv_empty.setVisibility(View.GONE);
                }else{
                    iv_empty.setVisibility(View.VISIBLE);
                }
            } else {
                iv_empty.setVisibility(View.GONE);
            }
            // Hands the whole accumulated list to the adapter, not just the new page.
            adapter_order.refreshDatas(data_order);
        } catch (Exception e) {
            // Any exception here, such as a body that is not JSON or lacks the data array, is only
            // logged, with its message as both arguments, and the adapter refresh is skipped.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Maps the whole body onto TuanyouOrderBean with a new Gson instance; malformed JSON throws,
     * and processOrderListData catches it.
     */
    private TuanyouOrderBean parseOrderListData(String data) {
        Gson gson = new Gson();
        TuanyouOrderBean bean = gson.fromJson(data, TuanyouOrderBean.class);
        return bean;
    }

}
