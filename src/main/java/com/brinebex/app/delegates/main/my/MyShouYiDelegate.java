/*
 * Shows the user's balance, passed in as a string, plus a withdrawal entry and the estimated
 * earnings for today, yesterday, this month and last month. onBindView shows the balance and wires
 * the back and withdraw taps. onSupportVisible requests the earnings again each time the page
 * becomes visible. The response fills the four amount views through setAmount, which skips empty
 * values.
 */
package com.brinebex.app.delegates.main.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 我的收益：账户余额（由我的页面传入）和提现入口，今日、昨日、本月、上月的预估收益。
 */
public class MyShouYiDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private static final String BALANCE = "balance";
    /**
     * The balance is shown exactly as passed in, and this page never refreshes it, even when the
     * earnings reload.
     */
    private String balance;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_balance;
    private TextView tv_tixian;
    private TextView tv_jinrishouyi, tv_zuorishouyi, tv_benyueshouyi, tv_shangyueshouyi;

    public static MyShouYiDelegate newInstance(String balance) {
        MyShouYiDelegate delegate = new MyShouYiDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BALANCE, balance);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            balance = getArguments().getString(BALANCE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_my_shouyi;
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
        tv_tixian = rootView.findViewById(R.id.tv_tixian);
        tv_jinrishouyi = rootView.findViewById(R.id.tv_jinrishouyi);
        tv_zuorishouyi = rootView.findViewById(R.id.tv_zuorishouyi);
        tv_benyueshouyi = rootView.findViewById(R.id.tv_benyueshouyi);
        tv_shangyueshouyi = rootView.findViewById(R.id.tv_shangyueshouyi);

        tv_title.setText("我的收益");
        // A null or empty balance leaves the layout's default text in place.
        if (!TextUtils.isEmpty(balance)) {
            tv_balance.setText(balance);
        }
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        iv_back.setOnClickListener(this);
        tv_tixian.setOnClickListener(this);
    }

    /**
     * 每次显示都取最新的收益
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Because this runs on every visibility change, coming back from the withdrawal page sends
        // a new request and shows the indicator again.
        loadProcess();
        getCalculatePromotionsData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == tv_tixian) {
            // Opens the withdrawal page. Returning from it makes the page visible again, which
            // reloads the earnings.
            getSupportDelegate().start(new TiXianRhbDelegate());
        }
    }

    /**
     * 查看当前用户的预估收益接口
     */
    private void getCalculatePromotionsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The earnings are per user, so the stored token goes into the Authorization header.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.get("查看当前用户的预估收益", getContext(), "https://app.shop.example/api/v1/calculate_promotions", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processCalculatePromotionsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only a 401 is reported, by showing the login prompt; other failures just close
                // the indicator.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    private void processCalculatePromotionsData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A body with an error key is shown as a message, and all four amounts keep their
            // current text.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            // optJSONObject gives null when data is missing or not an object, and the page then
            // stays unchanged.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            // Each amount is shown with a ¥ sign, so "12.50" is displayed as "¥12.50".
            setAmount(tv_jinrishouyi, data.optString("today_amounts", ""));
            setAmount(tv_zuorishouyi, data.optString("yesterday_amounts", ""));
            setAmount(tv_benyueshouyi, data.optString("current_month_amounts", ""));
            setAmount(tv_shangyueshouyi, data.optString("last_month_amounts", ""));
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    private void setAmount(TextView tv, String amount) {
        // An empty or missing amount keeps the view's previous text, which can be a value from an
        // earlier load.
        if (!TextUtils.isEmpty(amount)) {
            tv.setText("¥" + amount);
        }
    }
}
