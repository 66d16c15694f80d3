/*
 * Collects a cardholder name, card number, bank name and reserved mobile number, and sends them as
 * a new bank card. onClick hides the keyboard, then either pops the screen or checks the four
 * fields in order. It stops at the first empty field with a message; when all are filled, it shows
 * the loading indicator and calls postBankCard. postBankCard sends a form-encoded POST with the
 * stored token. A reply carrying an error is shown and the form stays; anything else pops back,
 * and the card list reloads when it becomes visible again.
 */
package com.brinebex.app.delegates.bankcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 添加银行卡：持卡人、卡号、开户银行、预留手机号。添加成功后返回上一页，上一页显示时重新加载银行卡。
 */
public class AddBankCardDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * View references are found once in onBindView. onClick compares the clicked view by identity
     * against iv_back and tv_ok.
     */
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private EditText et_name, et_card, et_bank, et_mobile;
    private TextView tv_ok;

    @Override
    public Object setLayout() {
        return R.layout.delegate_add_bankcard;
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
        et_name = rootView.findViewById(R.id.et_name);
        et_card = rootView.findViewById(R.id.et_card);
        et_bank = rootView.findViewById(R.id.et_bank);
        et_mobile = rootView.findViewById(R.id.et_mobile);
        tv_ok = rootView.findViewById(R.id.tv_ok);

        // Unlike the address form, this screen only adds cards, so the title is fixed.
        tv_title.setText("添加银行卡");
        // Sizes the placeholder view to the status bar height, so the title row sits below the
        // system bar.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKey(et_name);
        if (v == iv_back) {
            pop();
        } else if (v == tv_ok) {
            // The fields are checked top to bottom and the method returns at the first empty one,
            // so the user sees one message at a time. Whitespace-only input counts as filled here.
            if (TextUtils.isEmpty(et_name.getText())) {
                show("请输入持卡人姓名");
                return;
            }
            if (TextUtils.isEmpty(et_card.getText())) {
                show("请输入银行卡号");
                return;
            }
            if (TextUtils.isEmpty(et_bank.getText())) {
                show("请输入开户银行");
                return;
            }
            if (TextUtils.isEmpty(et_mobile.getText())) {
                show("请输入银行预留手机号");
                return;
            }
            // This indicator is closed by dismissLoadProcess in both the success and failure
            // callbacks of postBankCard.
            loadProcess();
            postBankCard();
        }
    }

    /**
     * 添加银行卡接口
     */
    private void postBankCard() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The Authorization header is the raw value stored under "Token". The same header is built
        // in the other screens that call this API.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The server's field names differ from the view names: the card number goes out as
        // account_number and the bank as bank_name. Every value is trimmed before sending.
        params.put("name", et_name.getText().toString().trim());
        params.put("account_number", et_card.getText().toString().trim());
        params.put("bank_name", et_bank.getText().toString().trim());
        params.put("mobile", et_mobile.getText().toString().trim());
        // The current time in milliseconds is sent with every request as a "time" field.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("添加银行卡接口", getContext(), "https://api.shop.example/api/v1/bank_cards", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // A JSON reply with an "error" key shows that text and keeps the form open. Any
                // other reply, including one that is not JSON, is treated as a card that was
                // added.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("error")) {
                        show(json.optString("error", ""));
                        return;
                    }
                } catch (Exception e) {
                    // 空响应也算添加成功
                }
                show("添加成功");
                pop();
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only a message containing 401 gets special handling. Any other failure just
                // closes the indicator and leaves the form filled in, so the user can tap again.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }
}
