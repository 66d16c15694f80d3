/*
 * Resets the login password with an SMS code. onClick checks the input, then either requests a
 * code or submits the code together with a new password typed twice. A successful code request
 * starts a Timer that ticks once a second and counts the button down from 60 until it is enabled
 * again. mTimer is shared by the network callback, the timer thread and onDestroy, which cancels
 * it. A successful reset closes the page.
 */
package com.brinebex.app.activities.base;

import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.timer.BaseTimerTask;
import com.brinebex.app.utils.timer.ITimerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.Call;

/**
 * 用短信验证码重设登录密码（extra "type" = "forget"：从登录页“忘记密码”进入）
 */
public class ChangeLoginMMActivity extends BaseActivity implements ITimerListener, View.OnClickListener {

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title, tv_yanzhengma, tv_sure;
    private TextInputEditText et_phone, et_yanzhengma, et_mima, et_mima2;

    /**
     * Non-null only while a countdown runs. initTimer relies on this to avoid starting a second
     * Timer, and onTimer and onDestroy cancel and clear it.
     */
    private Timer mTimer = null;
    /**
     * Seconds left on the button. It is set back to 60 when a countdown ends, so the next request
     * starts from 60 again.
     */
    private int timeCount = 60;

    @Override
    protected void initParams() {
        status_bar = findViewById(R.id.status_bar);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_phone = findViewById(R.id.et_phone);
        et_yanzhengma = findViewById(R.id.et_yanzhengma);
        tv_yanzhengma = findViewById(R.id.tv_yanzhengma);
        et_mima = findViewById(R.id.et_mima);
        et_mima2 = findViewById(R.id.et_mima2);
        tv_sure = findViewById(R.id.tv_sure);

        // Any other value of the type extra, including none, shows 修改登录密码; the requests are the
        // same either way.
        tv_title.setText("forget".equals(getIntent().getStringExtra("type")) ? "忘记密码" : "修改登录密码");
        //状态栏占位高度
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);

        iv_back.setOnClickListener(this);
        tv_yanzhengma.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and the phone number is read on every click, so the phone checks
        // below also guard the confirm button; only back skips them.
        hideKey(et_phone);
        String phone = et_phone.getText().toString();
        if (v == iv_back) {
            finish();
            return;
        }
        if (phone.isEmpty()) {
            show("请输入手机号！");
            return;
        }
        // Only the length is checked here.
        if (phone.length() != 11) {
            show("错误的手机号！");
            return;
        }
        // Loading is shown before the request, and both callbacks of sendSms dismiss it.
        if (v == tv_yanzhengma) {
            loadProcess();
            sendSms(phone);
        } else if (v == tv_sure) {
            String code = et_yanzhengma.getText().toString();
            String mima = et_mima.getText().toString();
            if (code.isEmpty()) {
                show("请输入验证码！");
                return;
            }
            if (mima.isEmpty() || et_mima2.getText().toString().isEmpty()) {
                show("请输入新密码");
                return;
            }
            // 登录页要求密码不少于6位
            if (mima.length() < 6) {
                show("密码不能少于6位！");
                return;
            }
            // The match check runs after the length check, so a short password reports the length
            // error even when the two entries differ.
            if (!mima.equals(et_mima2.getText().toString())) {
                show("两次输入的密码不一致");
                return;
            }
            loadProcess();
            resetPassword(phone, code, mima);
        }
    }

    //定时器：同登录页，60 s 后可重新获取
    private void initTimer() {
        // The null check keeps a second tap during a countdown from starting another Timer. The
        // first tick runs at once (delay 0) and disables the button.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new BaseTimerTask(this), 0, 1000);
        }
    }

    @Override
    public void onTimer() {
        // The Timer calls this on its own thread, so every view and counter change is posted to
        // the UI thread. The mTimer check drops ticks that were queued after the countdown ended
        // or after onDestroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    // The count is shown before it is decremented. Ticks at 0 s to 59 s show 60
                    // down to 1. The tick at 60 s sets 0, drops timeCount to -1 and switches
                    // straight to 重新获取, so the button is enabled again after 60 seconds.
                    tv_yanzhengma.setText("获取（" + timeCount + "）s");
                    tv_yanzhengma.setTextColor(Color.parseColor("#CCCCCC"));
                    tv_yanzhengma.setEnabled(false);
                    timeCount--;
                    if (timeCount < 0) {
                        timeCount = 60;
                        tv_yanzhengma.setText("重新获取");
                        tv_yanzhengma.setTextColor(Color.parseColor("#2295F6"));
                        tv_yanzhengma.setEnabled(true);
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Form-encoded POST with only the phone number.
     */
    private void sendSms(String phone) {
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("mobile", phone);

        NetConnectionNew.post("发送短信验证码接口", this, "https://app.shop.example/api/v1/sms_codes",
                header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        // 成功时是空的响应体
                        JSONObject object = JSON.parseObject(response);
                        // A body that parses to null counts as sent and starts the countdown. A
                        // body with an error key shows that error. Any other JSON body does
                        // nothing and leaves the button enabled.
                        if (object == null) {
                            show("发送中...");
                            initTimer();
                        } else if (object.containsKey("error")) {
                            show(object.getString("error"));
                        }
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {
                        dismissLoadProcess();
                    }
                });
    }

    //重设登录密码
    private void resetPassword(String phone, String code, String mima) {
        // Form-encoded PUT with the phone, the SMS code, the new password and the current time in
        // milliseconds.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("mobile", phone);
        params.put("sms_code", code);
        params.put("password", mima);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.put("重设登录密码接口", this, "https://app.shop.example/api/v1/password",
                header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        JSONObject object = JSON.parseObject(response);
                        // Any response without an error key, including one that parses to null,
                        // counts as success: the toast is shown and the page closes.
                        if (object != null && object.containsKey("error")) {
                            show(object.getString("error"));
                            return;
                        }
                        showSuccess("密码修改成功，请用新密码登录");
                        finish();
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {
                        dismissLoadProcess();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_login_mm;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
