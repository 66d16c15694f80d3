/*
 * Lists the user's withdrawal records in a pull-to-refresh list that loads 10 records per page.
 * The first page loads in onLazyInitView. Pulling down clears the list and starts again from page
 * 1, and loading more asks for the next page until a page comes back empty. Each response is
 * appended to the datas list, which the adapter shares, and the adapter is then notified. Each row
 * maps the channel and state codes to readable text.
 */
package com.brinebex.app.delegates.main.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
 * 提现明细：用户的提现记录（金额、到账渠道/银行卡、状态、时间），分页加载。
 */
public class TixianDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private static final String TYPE = "type";
    /**
     * 记录类型，提现页传 "tixian"
     */
    private String type;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_empty;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_list;
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * The adapter holds this same list, so rows are added or cleared here and then followed by
     * notifyDataSetChanged.
     */
    private List<JSONObject> datas = new ArrayList<>();
    /**
     * 1-based page number for the next request; it goes up by 1 on each load-more and back to 1 on
     * pull-down.
     */
    private int pageNo = 1;
    /**
     * Set only when a page comes back empty. A last page with fewer than 10 rows therefore still
     * allows one more request, and that request returns the empty page.
     */
    private boolean isNoMore = false;

    public static TixianDetailDelegate newInstance(String type) {
        TixianDetailDelegate delegate = new TixianDetailDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_tixian_detail;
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
        tv_empty = rootView.findViewById(R.id.tv_empty);
        refresh = rootView.findViewById(R.id.refresh);
        rv_list = rootView.findViewById(R.id.rv_list);

        // Only the type "tixian" gives the withdrawal-detail title; any other value, including
        // null, gives the generic title.
        tv_title.setText("tixian".equals(type) ? "提现明细" : "明细");
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_tixian_detail, datas) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(R.id.tv_channel, channelName(item));
                helper.setText(R.id.tv_time, item.getString("created_at"));
                // The amount string is shown after the currency sign from resources, with no
                // number formatting.
                helper.setText(R.id.tv_amount, getResources().getString(R.string.rmb) + item.getString("amount"));
                helper.setText(R.id.tv_state, stateName(item.getString("state")));
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down always restarts from page 1, even after isNoMore was set.
                initPullDown();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When no pages remain, the load-more spinner stops at once and no request is
                // sent.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    // pageNo goes up before the request, so getWithdrawalsData asks for the page
                    // that follows the ones already shown.
                    pageNo += 1;
                    getWithdrawalsData();
                }
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadProcess();
        getWithdrawalsData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        }
    }

    /**
     * 到账渠道：支付宝、微信，银行卡带卡号后四位
     */
    private String channelName(JSONObject item) {
        String channel = item.getString("channel");
        // Unknown channels, and a null channel, fall through to the plain withdrawal label.
        if ("alipay".equals(channel)) {
            return "提现到支付宝";
        } else if ("wxpay".equals(channel)) {
            return "提现到微信";
        } else if ("unionpay".equals(channel)) {
            String number = item.getString("account_number");
            // For example, account number "6222001234" shows the suffix "1234"; a number shorter
            // than 4 digits shows the label without a suffix.
            if (!TextUtils.isEmpty(number) && number.length() >= 4) {
                return "提现到银行卡（尾号" + number.substring(number.length() - 4) + "）";
            }
            return "提现到银行卡";
        }
        return "提现";
    }

    private String stateName(String state) {
        // Any state other than "success" or "failed", including null, shows as in progress.
        if ("success".equals(state)) {
            return "已到账";
        } else if ("failed".equals(state)) {
            return "提现失败";
        }
        return "处理中";
    }

    private void initPullDown() {
        // Clears the rows and notifies the adapter before the request, so old rows disappear right
        // away. The flag and page are then reset for a fresh first page.
        datas.clear();
        adapter.notifyDataSetChanged();
        isNoMore = false;
        pageNo = 1;
        getWithdrawalsData();
    }

    /**
     * 提现记录接口
     */
    private void getWithdrawalsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("page", pageNo + "");
        // Pages hold 10 records; isNoMore depends on an empty page, not on this size.
        params.put("size", "10");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("提现记录接口", getContext(), "https://api.shop.example/api/v1/withdrawals", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // Both spinners are stopped on every response, because this method serves both
                // pull-down and load-more.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                processWithdrawalsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    private void processWithdrawalsData(String response) {
        try {
            // Parsed with fastjson, so the helper methods read fields with getString, which gives
            // null for missing fields.
            JSONObject json = JSON.parseObject(response);
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            JSONArray data = json.getJSONArray("data");
            if (data == null || data.size() == 0) {
                // 空页：不再加载更多；一条都没有时显示空提示
                isNoMore = true;
                // If the list was already empty, the page shows the empty hint; otherwise it shows
                // a "no more data" message and keeps the existing rows.
                if (datas.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    show(getResources().getString(R.string.no_data));
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Hides the empty hint as soon as any rows arrive, for example after a pull-down on a
            // page that had been empty.
            tv_empty.setVisibility(View.GONE);
            for (int i = 0; i < data.size(); i++) {
                // Adds the page's rows after the rows already shown, keeping the server's order.
                datas.add(data.getJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any parse or rendering error is only logged, and the list keeps what it had.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }
}
