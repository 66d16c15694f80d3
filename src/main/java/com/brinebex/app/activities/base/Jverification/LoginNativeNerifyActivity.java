/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. Tapping
 * tv_yanzhengma posts the number to request a code. When the reply parses to null, a one-second
 * Timer starts; its onTimer ticks count down on the UI thread and keep the button disabled.
 * Tapping tv_login posts the number and code, stores the returned account fields in shared
 * preferences, and closes the login activities. mTimer is shared by initTimer, onTimer and
 * onDestroy, and a null value means no countdown is running.
 */
package com.brinebex.app.activities.base.Jverification;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.BaseActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.utils.ActivityStack;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.timer.BaseTimerTask;
import com.brinebex.app.utils.timer.ITimerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.Call;

public class LoginNativeNerifyActivity extends BaseActivity implements ITimerListener, View.OnClickListener {

    private View status_bar;
    private LinearLayout ll_back;
    private TextInputEditText et_phone, et_yanzhengma;
    private AppCompatTextView tv_yanzhengma, tv_login;
    private CheckBox cb;
    private AppCompatTextView tv_xieyi;

    /**
     * Null whenever no countdown is active. initTimer checks this field, so repeated code requests
     * never stack a second timer.
     */
    Timer mTimer = null;
    /**
     * Seconds left to display. Each tick shows the value and then decrements it; once it drops
     * below zero it is reset to 60 for the next countdown.
     */
    int timeCount = 60;
    /**
     * Mirrors the checkbox, which is checked in initViewParams, so login is allowed until the user
     * unticks it.
     */
    private boolean isAgree=true;


    /**
     * Views must be looked up before the later two steps touch them, so this order is required.
     */
    @Override
    protected void initParams() {
        initViews();
        initViewParams();
        initListener();
    }

    private void initViews() {
        status_bar = findViewById(R.id.status_bar);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_phone = (TextInputEditText) findViewById(R.id.et_phone);
        et_yanzhengma = (TextInputEditText) findViewById(R.id.et_yanzhengma);
        tv_yanzhengma = (AppCompatTextView) findViewById(R.id.tv_yanzhengma);
        tv_login = (AppCompatTextView) findViewById(R.id.tv_login);
        cb = (CheckBox) findViewById(R.id.cb);
        tv_xieyi = (AppCompatTextView) findViewById(R.id.tv_xieyi);

    }

    private void initViewParams() {
        cb.setChecked(true);

        // The back bar is given a fixed 44dp height and pushed below the status bar by a top
        // margin equal to its height.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = DensityUtil.dp2px(this, 44.0F);
        params.topMargin = Util.getStatusBarHeight(this);
        ll_back.setLayoutParams(params);

    }


    /**
     * 初始化定时器
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            BaseTimerTask task = new BaseTimerTask(this);
            // A delay of 0 makes the first tick fire at once, then one tick every 1000 ms.
            mTimer.schedule(task, 0, 1000);
        }
    }

    @Override
    public void onTimer() {
        // BaseTimerTask calls this on the Timer's background thread, so every view change is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runnables already queued after mTimer was cancelled and nulled, in the reset
                // below or in onDestroy, skip their updates.
                if (mTimer != null) {
                    tv_yanzhengma.setText("获取（" + timeCount + "）s");
                    tv_yanzhengma.setTextColor(Color.parseColor("#CCCCCC"));
                    tv_yanzhengma.setEnabled(false);
                    // Trace: the first tick shows 60 and leaves 59. The tick that shows 0 leaves
                    // -1, so the reset runs and the button is re-enabled after about 61 ticks.
                    timeCount--;
                    if (timeCount < 0 && mTimer != null) {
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

    private void initListener() {
        ll_back.setOnClickListener(this);
        tv_yanzhengma.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree=isChecked;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, including back.
        hideKey(et_phone);
        hideKey(et_yanzhengma);
        if (view == ll_back) {
            finish();
        } else if (view == tv_yanzhengma) {
            if (et_phone.getText().toString().isEmpty()) {
                Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The check only counts characters, so any 11-character text passes.
            if (et_phone.getText().toString().length() != 11) {
                Toast.makeText(this, "错误的手机号！", Toast.LENGTH_SHORT).show();
                return;
            }

            // loadProcess shows progress, and both the success and fail callbacks of sendSms
            // dismiss it.
            loadProcess();
            sendSms(et_phone.getText().toString());
        } else if (view == tv_login) {
            if (!isAgree){
                showError(getResources().getString(R.string.please_agree));
                return;
            }
            if (et_phone.getText().toString().isEmpty()) {
                Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (et_phone.getText().toString().length() != 11) {
                Toast.makeText(this, "错误的手机号！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (et_yanzhengma.getText().toString().isEmpty()) {
                Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                return;
            }
            loadProcess();
            // Passing null for the password makes sendLogin leave that field out of the form.
            sendLogin(et_phone.getText().toString(), null, et_yanzhengma.getText().toString());

        } else if (view == tv_xieyi) {
            goToNextAty(LoginXieYiActivity.class);
        }
    }

    private void sendSms(String mobile) {
        Map<String, String> head = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        head.put("Accept", "application/json");
        head.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("mobile", mobile);
        // On a failed request only the progress indicator is dismissed, with no message to the
        // user.
        NetConnectionNew.post("发送短信验证码接口", this, "https://api.shop.example/api/v1/sms_codes", head, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processSendSmsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
            }
        });
    }

    /**
     * Only a reply that parses to null starts the countdown. A reply containing "error" shows that
     * text, and any other object does nothing.
     */
    private void processSendSmsData(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject == null) {
            show("发送中...");
            initTimer();
        } else if (jsonObject.containsKey("error")) {
            show(jsonObject.getString("error"));
        }
    }

    /**
     * Builds a form post with only the non-null credentials. It also adds a JWT_AUD header whose
     * value comes from Util.getUUID().
     */
    private void sendLogin(String mobile, String password, String sms_code) {
        Map<String, String> head = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        head.put("Accept", "application/json");
        head.put("Content-Type", "application/x-www-form-urlencoded");
        head.put("JWT_AUD", Util.getUUID());
        params.put("mobile", mobile);
        if (password != null) {
            params.put("password", password);
        }
        if (sms_code != null) {
            params.put("sms_code", sms_code);
        }
        NetConnectionNew.post("登录接口", this, "https://api.shop.example/api/v1/auth_token/sms_code", head, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processLoginData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // The failure message is matched for "404" or "401" to pick a toast. Other
                // failures, or a null message, only dismiss the progress indicator.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("404")) {
                        show("账户不存在");
                    } else if (e.getMessage().contains("401")) {
                        show("您尚未登录，没有权限进行此项操作。请先登录。");
                    }
                }
            }
        });
    }

    /**
     * On success the reply is expected to carry a "data" object with id and mobile.
     * invitation_code is read from the top level instead.
     */
    private void processLoginData(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject.containsKey("error")) {
            show(jsonObject.getString("error"));
        } else {
            int id = jsonObject.getJSONObject("data").getInteger("id");
            String mobile = jsonObject.getJSONObject("data").getString("mobile");
            String invitation_code = jsonObject.getString("invitation_code");
            // The id is stored as a string, for example 42 becomes "42".
            SharedPreferencesUtil.putString(this, "id", id + "");
            SharedPreferencesUtil.putString(this, "mobile", mobile);
            SharedPreferencesUtil.putString(this, "invitation_code", invitation_code);
            //设置标签和别名
            Util.setTagAndAlias(this, id + "");
            hideKey(et_phone);
            hideKey(et_yanzhengma);
            showSuccess("登录成功");

            // The isSplashCome flag decides whether MainActivity is opened. It is cleared right
            // after, so a later login from elsewhere just returns.
            if (SharedPreferencesUtil.getBoolean(this, "isSplashCome")) {
                startActivity(new Intent(this, MainActivity.class));
                SharedPreferencesUtil.putBoolean(this, "isSplashCome", false);
            }
            //关闭活动栈中的LoginJverificationActivity
            ActivityStack.getInstance().finishActivity(LoginJverificationActivity.class);

            // This activity closes last, after LoginJverificationActivity has been removed from
            // the stack.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 页面关闭后倒计时不再更新它的控件
        if (mTimer != null) {
            mTimer.cancel();
            // Nulling the field also makes any onTimer runnable still queued skip its view
            // updates.
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Supplies the layout resource id that BaseActivity inflates for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_nativeify;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
