/*
 * Shows the sign-up user agreement page: the layout is bound first, then on lazy init a progress
 * indicator is shown and the agreement is fetched over HTTP. The response is parsed as JSON, and
 * either its error text is shown or its data.body HTML is rendered into tv1. Both the success and
 * failure callbacks dismiss the progress indicator, so it is never left on screen. The back icon
 * hands control to the activity's back handling.
 */
package com.brinebex.app.delegates.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户协议
 */
public class LoginXieYiDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private AppCompatTextView tv_title;
    private AppCompatImageView iv_back;
    private View status_bar;
    private AppCompatTextView tv1;

    @Override
    public Object setLayout() {
        return R.layout.delegate_xieye;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The views must be looked up first, because the next two calls use the fields filled
        // here.
        initViews(rootView);
        initViewsParams();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The progress indicator shown here is dismissed only by the network callbacks below.
        loadProcess();
        getSigunpDada();
    }

    private void initViews(View rootView){
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = ((AppCompatImageView) this.rootView.findViewById(R.id.iv_back));
        tv_title =  rootView.findViewById(R.id.tv_title);
        tv1 =  rootView.findViewById(R.id.tv1);
    }

    private void initViewsParams(){
        tv_title.setText(getResources().getString(R.string.xieyi));
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT height with the measured status bar height, so the spacer view
        // reserves exactly that area.
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    private void initListener(){
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == iv_back){
            // 作为 LoginXieYiActivity 的根页面时 pop() 无页面可关，交给返回键：关闭页面或 Activity
            _mActivity.onBackPressed();
            return;
        }
    }

    private void getSigunpDada() {
        String url = "https://app.shop.example/api/v1/signup_agreement";
        Map<String,String> headers = new HashMap<>();
        Map<String,String> params = new HashMap<>();
        headers.put("Accept","application/json");
        // Adds the current epoch milliseconds as the time parameter, so no two requests carry the
        // same query.
        params.put("time",System.currentTimeMillis() + "");

        NetConnectionNew.get("查看用户协议接口",getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                parseSigunpDada(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // A failure only hides the progress indicator; no message is shown and tv1 keeps
                // its layout text.
                dismissLoadProcess();
            }
        });
    }

    private void parseSigunpDada(String response) {
        JSONObject responseObj = JSON.parseObject(response);
        if (responseObj != null){
            // An error key takes precedence: its text is shown and any data in the same response
            // is ignored.
            if (responseObj.containsKey("error")){
                String error = responseObj.getString("error");
                show(error);
                return;
            }
            JSONObject data = responseObj.getJSONObject("data");
            if (data != null){
                if (data.containsKey("body")){
                    String body = data.getString("body");
                    // An empty or missing body leaves tv1 unchanged rather than clearing it.
                    if (!TextUtils.isEmpty(body)){
                        tv1.setText(Html.fromHtml(body));
                    }
                }
            }
        }
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
