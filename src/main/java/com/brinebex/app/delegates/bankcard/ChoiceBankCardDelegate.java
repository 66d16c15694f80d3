/*
 * Shows the user's bank cards as a selectable list, lets them make the highlighted card the
 * default, then hands that card's id and account number back to the page that opened it. Each time
 * the page becomes visible, getBankCardData fetches the list with the stored token.
 * processBankCardData then either preselects the first card and enables tvNew, or shows the empty
 * view and disables it. Row taps change the shared selection state (currentPosition, value_id,
 * value_name), which the adapter reads when redrawing. Pressing tvNew sends a PUT for value_id; a
 * reply without an error key sets the fragment result and pops the page.
 */
package com.brinebex.app.delegates.bankcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ChoiceBankCardDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {

    private List<BankCardsBean.DataBean> listData = new ArrayList<>();
    private CommonAdapter<BankCardsBean.DataBean> listAdapter;
    private View status_bar;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout llEmptyAddress;
    private TextView tv_control;

    private ListView listview;
    private TextView tvNew;
    /**
     * Index into listData of the highlighted row. The adapter compares each row's position to it,
     * so it has to stay in step with value_id and value_name.
     */
    private int currentPosition;//当前选中的position
    /**
     * value_id stays null until a card has been loaded or tapped, and onClick checks that null
     * before sending the default request. Only value_id and value_name are returned to the caller.
     */
    private String value_id, value_mobile, value_address, value_name;//传的值：id  银行卡账号  地址

    @Override
    public Object setLayout() {
        return R.layout.delegate_choice_bankcard;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Views are looked up first because initViewsParams, initAdapter and initListener all
        // dereference the fields that initViews fills.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The list is cleared and refetched every time this page becomes visible, including on
        // return from MyBankCardDelegate. Clearing first keeps the addAll in processBankCardData
        // from appending duplicates; the ListView is told of it.
        listData.clear();
        listAdapter.notifyDataSetChanged();
        loadProcess();//调用加载进度的动画
        getBankCardData();
    }

    /**
     * 控件初始化
     */
    private void initViews(View rootView) {
        //初始化View
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        llEmptyAddress = rootView.findViewById(R.id.ll_empty_address);
        listview = (ListView) rootView.findViewById(R.id.listview);
        tvNew = (TextView) rootView.findViewById(R.id.tv_new);
        tv_control = (TextView) rootView.findViewById(R.id.tv_control);
    }

    /**
     * 控件数据和参数初始化
     */
    private void initViewsParams() {
        //滑动退出布局设置状态栏高
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the placeholder view the status bar's height, so the page content starts below the
        // bar.
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        listAdapter = new CommonAdapter<BankCardsBean.DataBean>(getContext(), listData, R.layout.item_choice_bankcard) {
            @Override
            public void convert(BaseViewHolder helper, BankCardsBean.DataBean item) {
                LinearLayout ll_bg = (LinearLayout) helper.getView(R.id.ll_bg);
                ImageView iv_choice = (ImageView) helper.getView(R.id.iv_choice);

                helper.setText(R.id.tv_username, item.getName());
                helper.setText(R.id.tv_phone, item.getAccount_number());

                // Both branches set both the background and the icon, so a row's look depends only
                // on whether its position equals currentPosition.
                if (helper.getPosition() == currentPosition) {
                    ll_bg.setBackgroundResource(R.drawable.line_app_theme_color_10_bold_bg_baise_daojiao);
                    iv_choice.setImageResource(R.mipmap.qi_xuanze);
                } else {
                    ll_bg.setBackgroundResource(R.drawable.bg_baise_10_daojiao);
                    iv_choice.setImageResource(R.mipmap.qb_weixuan);
                }

            }
        };
        listview.setAdapter(listAdapter);
    }

    /**
     * 添加监听
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        tvNew.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_control.setOnClickListener(this);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the third row sets currentPosition to 2 and value_id to
                // that card's id as text. refreshDatas then redraws the list so the highlight
                // moves to that row.
                currentPosition = position;
                value_id = listData.get(position).getId() + "";
                value_name = listData.get(position).getAccount_number();
                listAdapter.refreshDatas(listData);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == iv_back) {//返回
            pop();
        } else if (v == tvNew) {//设为默认银行卡
            // This guards against pressing the button before any card exists. The toast asks the
            // user to pick a card first.
            if (value_id == null) {
                show("请先选择银行卡！");
                return;
            } else {
                loadProcess();
                setMoRenBankCardData(value_id);
            }
        } else if (v == tv_title) {//我的银行卡
            // The title and tv_control both open the same card management page.
            getSupportDelegate().start(new MyBankCardDelegate());
        } else if (v == tv_control) {//我的银行卡
            getSupportDelegate().start(new MyBankCardDelegate());
        }


    }

    /**
     * 获取银行卡列表数据
     */
    private void getBankCardData() {
        String urlload = "https://app.store-api.example/api/v1/bank_cards";
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Only page 1 of up to 100 cards is requested, so any cards beyond the first 100 are not
        // listed. The time parameter carries the current epoch millis.
        params.put("page", "1");
        params.put("size", "100");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("获取银行卡列表接口", getContext(), urlload, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int unique) {
                dismissLoadProcess();
                processBankCardData(response);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int unique) {
                dismissLoadProcess();
                // A failure only reaches the user when the exception message contains 401, which
                // calls showMsg401. Any other failure just closes the progress animation.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        });
    }

    /**
     * 处理银行卡列表的返回数据
     *
     * @param response json 字符串
     */
    private void processBankCardData(String response) {
        try {
            JSONObject jsallBean = new JSONObject(response);
            // A JSON body with an error key is shown as a toast and leaves the list and the
            // selection unchanged.
            if (jsallBean.has("error")) {
                show(jsallBean.optString("error", ""));//弹出错误信息
            } else {
                //解析 json 字符串为 Bean
                if (parseBankCardData(response).getData() != null && parseBankCardData(response).getData().size() > 0) {
                    llEmptyAddress.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    listData.addAll(parseBankCardData(response).getData());
                    // For example, if the first card has id 7, value_id becomes "7" and the first
                    // row is drawn as selected.
                    value_id = listData.get(0).getId() + "";
                    value_name = listData.get(0).getAccount_number();
                    currentPosition = 0;

                    tvNew.setEnabled(true);
                    tvNew.setBackgroundResource(R.drawable.bg_app_theme_color_50_daojiao);
                    listAdapter.refreshDatas(listData);
                } else {
                    llEmptyAddress.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);

                    tvNew.setEnabled(false);
                    tvNew.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
                }
            }
        } catch (Exception e) {
            // JSON or parse errors are only logged, and the views keep whatever state they had.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * 解析 json 字符串为 Bean
     */
    private BankCardsBean parseBankCardData(String json) {
        Gson gson = new Gson();
        // Gson maps the whole response onto BankCardsBean, and its data list becomes the rows.
        return gson.fromJson(json, BankCardsBean.class);
    }

    /**
     * 设为默认银行卡
     *
     * @param id 银行卡id
     */
    private void setMoRenBankCardData(String id) {
        // The card id is sent twice: in the path and as the id parameter.
        String urlload = "https://app.store-api.example/api/v1/bank_cards/" + id + "/set_as_default";
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        params.put("id", id + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.put("设置默认银行卡接口", getContext(), urlload, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int unique) {
                dismissLoadProcess();
                try {
                    JSONObject jsallBean = new JSONObject(response);
                    if (jsallBean.has("error")) {
                        show(jsallBean.optString("error", ""));//弹出错误信息
                    } else {//返回银行卡数据给上一个界面
                        Bundle bundle = new Bundle();
                        // The caller reads the keys id and name. The name key holds the account
                        // number, not a holder name.
                        bundle.putString("id", value_id);
                        bundle.putString("name", value_name);
                        setFragmentResult(RESULT_OK, bundle);
                        pop();
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON object lands here. It still returns the current
                    // selection with RESULT_OK and closes the page, the same as a reply without an
                    // error key.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", value_id);
                    bundle.putString("name", value_name);
                    setFragmentResult(RESULT_OK, bundle);
                    pop();
                }
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int unique) {
                // This uses the same 401 handling as the list request. On failure the page stays
                // open and the selection is kept for a retry.
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        });
    }

}
