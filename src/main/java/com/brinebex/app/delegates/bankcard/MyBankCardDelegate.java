/*
 * Lists the user's bank cards, lets the user delete one, and opens AddBankCardDelegate to add one.
 * onSupportVisible fetches the list each time the screen becomes visible, so coming back from the
 * add screen reloads it. processBankCardData refills listData and switches between the list and
 * the empty label. A delete goes through a confirmation dialog, then deleteBankCard; on success or
 * on a 404 it calls getBankCardData again. listData is the same list the adapter was built on, so
 * it is cleared and refilled rather than replaced.
 */
package com.brinebex.app.delegates.bankcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.BankCardsBean;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 我的银行卡：列出用户的银行卡（默认卡排第一），可删除，可添加（AddBankCardDelegate）。
 */
public class MyBankCardDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private ListView listview;
    private TextView tv_empty;
    private TextView tv_add;

    /**
     * This instance is handed to the adapter in onBindView. processBankCardData clears and refills
     * it and never assigns a new list, so the adapter keeps pointing at the current data.
     */
    private List<BankCardsBean.DataBean> listData = new ArrayList<>();
    private CommonAdapter<BankCardsBean.DataBean> listAdapter;

    @Override
    public Object setLayout() {
        return R.layout.delegate_my_bankcard;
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
        listview = rootView.findViewById(R.id.listview);
        tv_empty = rootView.findViewById(R.id.tv_empty);
        tv_add = rootView.findViewById(R.id.tv_add);

        tv_title.setText("我的银行卡");
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        // Each row binds a name, an account number and a delete button. The default badge relies
        // only on list position, not on any field of the card.
        listAdapter = new CommonAdapter<BankCardsBean.DataBean>(getContext(), listData, R.layout.item_my_bankcard) {
            @Override
            public void convert(BaseViewHolder helper, final BankCardsBean.DataBean item) {
                helper.setText(R.id.tv_username, item.getName());
                helper.setText(R.id.tv_card, item.getAccount_number());
                // 接口把默认卡排在第一位
                helper.getView(R.id.tv_default).setVisibility(helper.getPosition() == 0 ? View.VISIBLE : View.GONE);
                // The listener captures this row's item, so the dialog deletes the card shown in
                // that row. A recycled row gets a new listener each time it is bound.
                helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(item);
                    }
                });
            }
        };
        listview.setAdapter(listAdapter);

        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    /**
     * 每次显示（包括添加银行卡返回）都重新加载
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The indicator opened here is closed by either callback of getBankCardData.
        loadProcess();
        getBankCardData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == tv_add) {
            // Pushes the add screen on top of this one. When it pops, onSupportVisible runs here
            // again and reloads the list.
            getSupportDelegate().start(new AddBankCardDelegate());
        }
    }

    private void confirmDelete(final BankCardsBean.DataBean item) {
        // Cancel only closes the dialog. Only the delete button shows the indicator and sends the
        // request, using the id captured when the row was bound.
        new AlertDialog.Builder(_mActivity)
                .setMessage("确定删除该银行卡吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadProcess();
                        deleteBankCard(item.getId());
                    }
                })
                .show();
    }

    /**
     * 银行卡列表接口
     */
    private void getBankCardData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // One request for page 1 with size 100; this screen never asks for another page.
        params.put("page", "1");
        params.put("size", "100");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("获取银行卡列表接口", getContext(), "https://app.store-api.example/api/v1/bank_cards", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processBankCardData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    private void processBankCardData(String response) {
        try {
            // A reply with an "error" key is shown and leaves the current list untouched.
            // Otherwise Gson maps the whole body to BankCardsBean. Any parse failure is only
            // logged and also leaves the list as it was.
            JSONObject json = new JSONObject(response);
            if (json.has("error")) {
                show(json.optString("error", ""));
                return;
            }
            List<BankCardsBean.DataBean> data = new Gson().fromJson(response, BankCardsBean.class).getData();
            // Clearing before adding means a reload never doubles the rows. A null data field
            // leaves the list empty, which brings up the empty label below.
            listData.clear();
            if (data != null) {
                listData.addAll(data);
            }
            listAdapter.refreshDatas(listData);
            // Example: zero cards shows tv_empty and hides the list; one or more cards does the
            // reverse.
            tv_empty.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
            listview.setVisibility(listData.size() == 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * 删除银行卡接口
     */
    private void deleteBankCard(int cardId) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Only the "time" field is sent; the card id travels in the request path.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.delete("删除银行卡接口", getContext(), "https://app.store-api.example/api/v1/bank_cards/" + cardId, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // A JSON reply with an "error" key is shown and the list is not reloaded. Any
                // other reply, including a body that is not JSON, counts as a deletion.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("error")) {
                        show(json.optString("error", ""));
                        return;
                    }
                } catch (Exception e) {
                    // 空响应即删除成功
                }
                // The list is reloaded after the message, so the rows and the position-0 default
                // badge match what the server now holds.
                show("已删除");
                loadProcess();
                getBankCardData();
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // A 401 goes to showMsg401. A 404 means the card is already gone, so the list is
                // refreshed. Other failures only close the indicator.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        // 已不存在：刷新列表
                        loadProcess();
                        getBankCardData();
                    }
                }
            }
        });
    }
}
