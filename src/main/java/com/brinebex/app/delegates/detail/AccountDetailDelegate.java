/*
 * Shows paged income and expense records for one account type, together with the balance the
 * server reports. The type comes in through newInstance and is read in onCreate. onLazyInitView
 * loads the first page. Pull-to-refresh goes through initPullDown, which clears the rows and
 * starts again at page 1; load-more moves pageNo forward unless an earlier empty page set
 * isNoMore. getDetailData sends the current pageNo and accountType, ends both refresh animations
 * in either callback, and passes the body to processDetailData. processDetailData appends rows to
 * datas, the list the adapter was built on.
 */
package com.brinebex.app.delegates.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * 账户明细：某个账户（"balance" 余额，"fuel_card_balance" 油卡余额）的收支记录，分页加载。
 */
public class AccountDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ACCOUNT_TYPE = "account_type";
    /**
     * Read once in onCreate and sent as the account_type parameter. Only the value
     * "fuel_card_balance" changes the title; any other value, or null, gets the balance title.
     */
    private String accountType;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_balance;
    private TextView tv_empty;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_list;
    /**
     * Rows are kept as fastjson objects and read by key in convert, so no entity class sits
     * between the response and the list.
     */
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    private List<JSONObject> datas = new ArrayList<>();
    /**
     * Page numbers start at 1. The page number goes up by one before each load-more request and
     * goes back to 1 in initPullDown.
     */
    private int pageNo = 1;
    /**
     * Set once a page comes back empty. After that, load-more sends no further request until a
     * pull-down clears the flag.
     */
    private boolean isNoMore = false;

    public static AccountDetailDelegate newInstance(String accountType) {
        AccountDetailDelegate delegate = new AccountDetailDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_TYPE, accountType);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountType = getArguments().getString(ACCOUNT_TYPE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_account_detail;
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
        tv_balance = rootView.findViewById(R.id.tv_balance);
        tv_empty = rootView.findViewById(R.id.tv_empty);
        refresh = rootView.findViewById(R.id.refresh);
        rv_list = rootView.findViewById(R.id.rv_list);

        // Only an exact match on "fuel_card_balance" selects the fuel card title.
        tv_title.setText("fuel_card_balance".equals(accountType) ? "油卡明细" : "余额明细");
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_account_detail, datas) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                String amount = item.getString("amount");
                // A leading minus sign marks an expense. Example: "-12.50" is shown as it is in
                // dark grey, while "30.00" is shown as "+30.00" in orange.
                boolean out = amount != null && amount.startsWith("-");
                helper.setText(R.id.tv_desc, item.getString("description"));
                helper.setText(R.id.tv_time, item.getString("created_at"));
                // 收入前加 "+"，支出本身带 "-"
                helper.setText(R.id.tv_amount, out ? amount : "+" + amount);
                ((TextView) helper.getView(R.id.tv_amount)).setTextColor(out ? Color.parseColor("#333333") : Color.parseColor("#E8541E"));
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        // Refresh and load-more both end up in getDetailData. They differ only in how they set
        // pageNo and datas first.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initPullDown();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When isNoMore is set, pageNo is left unchanged and the animation is closed at
                // once, so no request is sent.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    // Example: once page 1 has loaded, the first load-more asks for page 2. If
                    // page 2 comes back empty, isNoMore stops any request for page 3 until a
                    // pull-down.
                    pageNo += 1;
                    getDetailData();
                }
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // Only the first page is loaded here. Later loads come from the refresh layout's gestures.
        super.onLazyInitView(savedInstanceState);
        loadProcess();
        getDetailData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        }
    }

    private void initPullDown() {
        // The rows are cleared and the adapter notified before the request, so the list shows
        // empty while page 1 loads. Resetting isNoMore makes load-more work again.
        datas.clear();
        adapter.notifyDataSetChanged();
        isNoMore = false;
        pageNo = 1;
        getDetailData();
    }

    /**
     * 账户明细接口
     */
    private void getDetailData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The account type, page and fixed size of 10 go out as query parameters. A new page
        // replaces nothing; it is added to the rows already shown.
        params.put("account_type", accountType);
        params.put("page", pageNo + "");
        params.put("size", "10");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("账户明细接口", getContext(), "https://app.shop.example/api/v1/account_details", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // Both animations are ended whichever gesture started the request, so neither
                // stays spinning after a refresh or a load-more.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                processDetailData(response);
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

    private void processDetailData(String response) {
        try {
            // fastjson parses the body. A reply with an "error" key is shown, and the rows and
            // balance stay as they were.
            JSONObject json = JSON.parseObject(response);
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            // The header balance is updated on every page, but only when the reply contains a
            // balance.
            if (json.getString("balance") != null) {
                tv_balance.setText(json.getString("balance"));
            }
            JSONArray data = json.getJSONArray("data");
            if (data == null || data.size() == 0) {
                // 空页：不再加载更多；一条都没有时显示空提示
                isNoMore = true;
                // An empty first page shows the empty label. An empty later page only shows the
                // "no data" message and keeps the rows already loaded.
                if (datas.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    show(getResources().getString(R.string.no_data));
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // A non-empty page hides the empty label, in case an earlier empty first page showed
            // it.
            tv_empty.setVisibility(View.GONE);
            // Rows are appended in server order after those already loaded, so page 2 follows page
            // 1 in the list.
            for (int i = 0; i < data.size(); i++) {
                datas.add(data.getJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Parse failures are only logged. pageNo has already moved forward and is not rolled
            // back.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }
}
