/*
 * Feedback form. Submitting requires non-blank content, then posts the content and the optional
 * contact with the saved Token. The page closes on success. Server errors are shown as toasts, and
 * a network failure whose message contains 401 calls showMsg401.
 */
package com.brinebex.app.activities.base;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 意见反馈：内容（必填）和联系方式（选填）提交到服务器
 */
public class YiJianActivity extends BaseActivity implements View.OnClickListener {

    private View status_bar;
    private AppCompatImageView iv_back;
    private EditText et_content, et_contact;
    private AppCompatTextView tv_submit;

    @Override
    protected void initParams() {
        status_bar = findViewById(R.id.status_bar);
        iv_back = findViewById(R.id.iv_back);
        et_content = findViewById(R.id.et_content);
        et_contact = findViewById(R.id.et_contact);
        tv_submit = findViewById(R.id.tv_submit);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);

        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hidden on every click, back included, before the page may close.
        hideKey(et_content);
        if (v == iv_back) {
            finish();
        } else if (v == tv_submit) {
            // Trimmed, so content made only of whitespace counts as empty.
            String content = et_content.getText().toString().trim();
            if (content.isEmpty()) {
                show("请输入反馈内容");
                return;
            }
            // Both callbacks dismiss the loading dialog.
            loadProcess();
            sendFeedback(content, et_contact.getText().toString().trim());
        }
    }

    //意见反馈接口
    private void sendFeedback(String content, String contact) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("content", content);
        // The contact is always sent; it is an empty string when left blank.
        params.put("contact", contact);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("意见反馈接口", this, "https://app.shop.example/api/v1/feedbacks", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                JSONObject object = JSON.parseObject(response);
                // Any response without an error key, including one that parses to null, counts as
                // success: the thank-you toast shows and the page closes.
                if (object != null && object.containsKey("error")) {
                    show(object.getString("error"));
                    return;
                }
                showSuccess("感谢您的反馈！");
                finish();
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // On failure the page and its text stay, so the user can submit again.
                dismissLoadProcess();
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yijian;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
