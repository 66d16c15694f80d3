/*
 * An Android phone-login screen with two modes, password and SMS code, switched by two tabs; every
 * click goes through one onClick dispatcher. The login button checks the inputs for the current
 * mode and calls sendLogin. On success, processLoginData saves the user's id, mobile and
 * invitation code and closes this screen and the other login activity. The code button calls
 * sendSms, and an accepted request starts a one-second Timer whose onTimer ticks count down on
 * that button. The isMima flag set by the tabs picks which fields are checked and which endpoint
 * is called, and mTimer is shared by initTimer, onTimer and onDestroy, with null meaning no
 * countdown.
 */
package com.brinebex.app.activities.base.Jverification;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.BaseActivity;
import com.brinebex.app.activities.base.ChangeLoginMMActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.utils.ActivityStack;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.timer.BaseTimerTask;
import com.brinebex.app.utils.timer.ITimerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.Call;

/**
 * 手机号登录页（密码登录 / 验证码登录）
 */
public class LoginNativeNerifyActivity2 extends BaseActivity implements ITimerListener, View.OnClickListener {

    private View status_bar;
    private AppCompatImageView iv_back;
    private RelativeLayout rv_mima_btn,rv_yanzhengme_btn,rv_mima,rv_yanzhengma;
    private AppCompatTextView tv_mima_btn,tv_yanzhengma_btn,tv_yanzhengma,tv_forget,tv_login,tv_xieyi;
    private TextInputEditText et_phone,et_mima,et_yanzhengma;
    private View line1,line2;
    private AppCompatImageView iv_biyan;
    private CheckBox cb;

    /**
     * Null means no countdown is running: initTimer creates a timer only when this is null, and
     * onTimer and onDestroy cancel it and reset it to null.
     */
    private Timer mTimer = null;
    /**
     * Seconds shown on the code button; each tick lowers it by one, and it goes back to 60 once it
     * drops below zero.
     */
    private int timeCount = 60;
    /**
     * Set by the tab clicks before changeBtn runs, so it always matches the visible input row; the
     * login branch reads it to choose the fields to check and the loginType.
     */
    private boolean isMima = false;//默认验证码登录
    /**
     * Whether the password is shown as plain text; the eye icon flips it.
     */
    private boolean isVisible = false;
    /**
     * Starts true to match cb.setChecked(true) in initViewParams; the checkbox listener keeps it
     * in step.
     */
    private boolean isAgree = true;

    @Override
    protected void initParams() {
        // Views must be found first, because initViewParams and initListener both use the fields
        // that initViews assigns.
        initViews();
        initViewParams();
        initListener();

    }

    private void initViews() {
        status_bar = findViewById(R.id.status_bar);
        iv_back = findViewById(R.id.iv_back);
        rv_mima_btn = findViewById(R.id.rv_mima_btn);
        tv_mima_btn = findViewById(R.id.tv_mima_btn);
        line1 = findViewById(R.id.line1);
        rv_yanzhengme_btn = findViewById(R.id.rv_yanzhengme_btn);
        tv_yanzhengma_btn = findViewById(R.id.tv_yanzhengma_btn);
        line2 = findViewById(R.id.line2);
        et_phone = findViewById(R.id.et_phone);
        rv_yanzhengma = findViewById(R.id.rv_yanzhengma);
        et_yanzhengma = findViewById(R.id.et_yanzhengma);
        tv_yanzhengma = findViewById(R.id.tv_yanzhengma);
        rv_mima = findViewById(R.id.rv_mima);
        et_mima = findViewById(R.id.et_mima);
        iv_biyan = findViewById(R.id.iv_biyan);
        tv_forget = findViewById(R.id.tv_forget);
        tv_login = findViewById(R.id.tv_login);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        cb = findViewById(R.id.cb);
    }

    private void initViewParams() {
        Util.setStatusBarMode(this,true);
        cb.setChecked(true);

        //状态栏占位高度
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);
    }

    private void initTimer() {
        // The guard stops a second timer when the code is requested again during a countdown. A
        // delay of 0 makes the first tick come at once, so the button shows 60 straight away.
        if(mTimer == null){
            mTimer = new Timer();
            BaseTimerTask mTimerTask = new BaseTimerTask(this);
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    //定时器
    @Override
    public void onTimer() {
        // java.util.Timer runs its tasks on a background thread, so the button updates are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the timer may have been cancelled and
                // set to null after this tick was posted, either by the last tick or by onDestroy.
                if(mTimer != null){
                    tv_yanzhengma.setText("获取（"+ timeCount + "）s");
                    tv_yanzhengma.setTextColor(Color.parseColor("#CCCCCC"));
                    tv_yanzhengma.setEnabled(false);
                    //将时间减一
                    timeCount--;
                    //判断时间是否小于0，小于0则取消timer任务，大于0则继续递减时间
                    if (timeCount < 0) {
                        if(mTimer != null){
                            timeCount = 60;
                            tv_yanzhengma.setText("重新获取");
                            tv_yanzhengma.setTextColor(Color.parseColor("#2295F6"));
                            tv_yanzhengma.setEnabled(true);
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }

            }
        });
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        rv_mima_btn.setOnClickListener(this);
        rv_yanzhengme_btn.setOnClickListener(this);
        tv_yanzhengma.setOnClickListener(this);
        iv_biyan.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);

        // The agreement state is read only when the login button is pressed, so this listener just
        // copies it into isAgree.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click hides the keyboard for all three inputs before it is handled.
        hideKey(et_mima);
        hideKey(et_phone);
        hideKey(et_yanzhengma);
        if (v == iv_back) {
            finish();
        } else if (v == rv_mima_btn) {
            isMima = true;
            // The selected tab's views come first in each pair of arguments. Swapping the order,
            // as the next branch does, highlights the other tab and shows its input row.
            changeBtn(tv_mima_btn, tv_yanzhengma_btn, line1, line2, rv_mima, rv_yanzhengma, isMima);
            tv_login.setText("登录");
        } else if (v == rv_yanzhengme_btn) {
            isMima = false;
            changeBtn(tv_yanzhengma_btn, tv_mima_btn, line2, line1, rv_yanzhengma, rv_mima, isMima);
            tv_login.setText("免注册登录");
        } else if (v == tv_yanzhengma) {
            // The loading indicator is shown before the request, and both the success and the
            // failure callback of sendSms dismiss it.
            loadProcess();
            sendSms(et_phone.getText().toString());
        } else if (v == iv_biyan) {
            // Both input types include TYPE_CLASS_TEXT, because a variation flag takes effect only
            // together with its input class.
            if (isVisible) {
                isVisible = !isVisible;
                iv_biyan.setImageResource(R.mipmap.biyan);
                et_mima.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            } else {
                isVisible = !isVisible;
                iv_biyan.setImageResource(R.mipmap.kaiyan);
                et_mima.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }

        } else if (v == tv_forget) {
            Intent intent = new Intent(this, ChangeLoginMMActivity.class);
            intent.putExtra("type", "forget");
            startActivity(intent);
        } else if (v == tv_login) {
            // Checks run in this order: agreement, then an empty phone, then a length of exactly
            // 11, then the mode's own field. For example, a 10-character phone stops at the length
            // check. Only the length is checked, not whether the characters are digits.
            if (!isAgree) {
                showError(getResources().getString(R.string.please_agree));
                return;
            }
            if(et_phone.getText().toString().isEmpty()){
                show("请输入手机号！");
                return;
            }
            if (et_phone.getText().toString().length() != 11) {
                Toast.makeText(this, "错误的手机号！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (isMima) {//密码登录
                if (et_mima.getText().toString().isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_mima.getText().toString().length() < 6) {
                    Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadProcess();
                // The field for the other mode is passed as null. sendLogin adds only non-null
                // values, so just the relevant credential is posted.
                sendLogin(0, et_phone.getText().toString(), et_mima.getText().toString(), null);
            } else {//验证码登录
                if (et_yanzhengma.getText().toString().isEmpty()) {
                    Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadProcess();
                sendLogin(1, et_phone.getText().toString(), null, et_yanzhengma.getText().toString());
            }
        } else if (v == tv_xieyi) {
            goToNextAty(LoginXieYiActivity.class);
        }
    }

    /*改变button状态
     * v1 v2  底部短线是否显示
     * */
    private void changeBtn(AppCompatTextView tv1, AppCompatTextView tv2, View v1, View v2, RelativeLayout rv1, RelativeLayout rv2, boolean isMima) {
        tv1.setTextColor(ContextCompat.getColor(this, R.color.app_theme_color));
        tv2.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        rv1.setVisibility(View.VISIBLE);
        rv2.setVisibility(View.GONE);
        if (isMima) {
            tv_forget.setVisibility(View.VISIBLE);
        } else {
            tv_forget.setVisibility(View.GONE);
        }
    }

    private void sendSms(String phone) {
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("mobile", phone);

        NetConnectionNew.post("发送短信验证码接口", LoginNativeNerifyActivity2.this, "https://app.shop.example/api/v1/sms_codes",
                header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String responseBody, int statusCode) {
                        // The loader is dismissed before the body is handled, so an error message
                        // does not show up under it.
                        dismissLoadProcess();
                        processSendSmsData(responseBody);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int statusCode) {
                        dismissLoadProcess();
                    }
                });
    }

    private void processSendSmsData(String responseBody) {
        // A body that parses to null is treated as success and starts the countdown. An object
        // with an "error" key shows that text. An object without "error" does nothing, and no
        // countdown starts.
        JSONObject userObject = JSON.parseObject(responseBody);
        if (userObject == null) {
            show("发送中...");
            initTimer();
        } else {
            if (userObject.containsKey("error")) {
                String error = userObject.getString("error");
                show(error);
            }
        }
    }

    private void sendLogin(int loginType, String mobile,String password,String sms_code) {
        String url = null;
        // loginType must be 0 (password) or 1 (SMS code); any other value leaves url null.
        if (loginType == 0) {//密码登录
            url = "https://app.shop.example/api/v1/auth_token";
        } else if (loginType == 1) {//验证码登录
            url = "https://app.shop.example/api/v1/auth_token/sms_code";
        }

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // Only the login requests carry this JWT_AUD header; the SMS request does not.
        header.put("JWT_AUD",Util.getUUID());
        params.put("mobile", mobile);
        // Null values are skipped so each endpoint gets only the credential it uses.
        if (password != null) {
            params.put("password", password);
        }
        if (sms_code != null) {
            params.put("sms_code", sms_code);
        }
        NetConnectionNew.post("登录接口", LoginNativeNerifyActivity2.this, url, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String responseBody, int statusCode) {
                dismissLoadProcess();
                processLoginData(responseBody);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int statusCode) {
                dismissLoadProcess();
                // The failure is classed by searching the exception message for the status text.
                // Any other failure only dismisses the loader and shows no message.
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

    private void processLoginData(String responseBody) {
        JSONObject userObject = JSON.parseObject(responseBody);
        if (userObject.containsKey("error")) {
            String error = userObject.getString("error");
            show(error);
        } else {
            // The id and mobile are read from the nested "data" object, but invitation_code is
            // read from the top level of the response.
            int id = userObject.getJSONObject("data").getInteger("id");
            String mobile = userObject.getJSONObject("data").getString("mobile");
            String invitation_code = userObject.getString("invitation_code");
            SharedPreferencesUtil.putString(this, "id", id + "");
            SharedPreferencesUtil.putString(this, "mobile", mobile);
            SharedPreferencesUtil.putString(this, "invitation_code", invitation_code);
            // The id is stored as a string, for example 42 becomes "42", and the same string is
            // passed to setTagAndAlias.
            Util.setTagAndAlias(this, id + "");
            hideKey(et_phone);
            hideKey(et_yanzhengma);
            showSuccess("登录成功");
            // When the isSplashCome flag is set, MainActivity is opened and the flag is cleared,
            // so later logins just close the login screens.
            if (SharedPreferencesUtil.getBoolean(this, "isSplashCome")) {
                startActivity(new Intent(LoginNativeNerifyActivity2.this, MainActivity.class));
                SharedPreferencesUtil.putBoolean(this, "isSplashCome", false);
            }
            // The other login activity is also finished through ActivityStack, so neither login
            // screen stays on the back stack after a login.
            ActivityStack.getInstance().finishActivity(LoginJverificationActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 页面关闭后倒计时不再更新它的控件
        if (mTimer != null) {
            // onTimer's null check relies on this reset, so ticks already posted to the UI thread
            // do nothing.
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.delegate_login_phone2;
    }

    /*
     * 状态栏字体颜色为暗色
     * */
    @Override
    public boolean setIsDark() {
        return true;
    }

}
