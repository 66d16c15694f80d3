/*
 * Offers one-tap phone-number login through the JVerification SDK, and falls back to the SMS login
 * screen LoginNativeNerifyActivity2 whenever a step fails. Tapping the phone entry first checks
 * the ISAGREE_ON preference. If agreement is not yet stored, the agreement text is fetched into
 * strAgreeOn and shown in a full-screen popup, and accepting it stores the flag and calls
 * displayLogin. displayLogin installs the portrait and landscape page configs and starts the SDK
 * auth page. A 6000 result stores its token in mAccessToken for getLoginData, whose JSON reply
 * processLoginData saves as id, mobile and invitation code before finishing.
 */
package com.brinebex.app.activities.base.Jverification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.BaseActivity;
import com.brinebex.app.activities.base.Jverification.utils.PermissionUtils;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJverificationActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_phone;
    /**
     * Agreement HTML from getSigunpDada; it stays null until a fetch succeeds, and onClick uses
     * that null to decide between fetching and showing the popup straight away.
     */
    private String strAgreeOn;

    private static final int REUEST_CODDE = 3334;
    /**
     * Token from a 6000 SDK result; getLoginData sends it as the token form field, so it must be
     * set before that call.
     */
    private String mAccessToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_jverification;
    }

    @Override
    public boolean setIsDark() {
        return false;
    }

    @Override
    protected void initParams() {
        // Views must be looked up first, because the next two steps read ll_back and tv_phone.
        initViews();
        initViewParams();
        initListener();
    }

    private void initViews() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

    }

    private void initViewParams() {
        //设置View的布局参数
        RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gives the back bar a 44 dp height and pushes it down by the status bar height so it sits
        // below the status bar.
        llayoutParams.height = DensityUtil.dp2px(this, 44);
        llayoutParams.topMargin = Util.getStatusBarHeight(this);
        ll_back.setLayoutParams(llayoutParams);
    }

    private void initListener() {
        ll_back.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == tv_phone) {
            //1.是否同意协议
            //2.一键登录，或者短信登录
            if (!SharedPreferencesUtil.getBoolean(this, "ISAGREE_ON")) {
                // A failed or not-yet-run fetch leaves strAgreeOn null, so this tap requests the
                // text again and parseSigunpDada opens the popup; once cached, later taps skip the
                // request.
                if (strAgreeOn == null) {
                    loadProcess();
                    getSigunpDada();
                } else {
                    showXieYiPop();
                }
            } else {
                // Agreement is already stored as true, so the popup is skipped and the SDK page
                // opens directly.
                loadProcess();
                displayLogin();
            }
        }
    }

    private void showXieYiPop() {
        // The popup is anchored to the first child of the content view and sized to the full
        // display width and height, so it covers the screen.
        final View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View contentView = View.inflate(this, R.layout.dialog_login_agreement, null);
        final Button dialog_login_no = contentView.findViewById(R.id.dialog_login_no);
        final Button dialog_login_yes = contentView.findViewById(R.id.dialog_login_yes);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        int width = getResources().getDisplayMetrics().widthPixels;
        int hight = getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popWindow = new PopupWindow(contentView, width, hight);
        popWindow.setFocusable(true);
        // Outside taps do not close the popup, which leaves its two buttons as the way to answer.
        popWindow.setOutsideTouchable(false);
        // strAgreeOn is non-null here, because both callers reach this only after it has been set.
        tvContent.setText(Html.fromHtml(strAgreeOn));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == dialog_login_no) {
                    // Declining stores false and only closes the popup; the next tap on the phone
                    // entry shows it again from the cached text.
                    SharedPreferencesUtil.putBoolean(LoginJverificationActivity.this, "ISAGREE_ON", false);
                } else if (v == dialog_login_yes) {
                    SharedPreferencesUtil.putBoolean(LoginJverificationActivity.this, "ISAGREE_ON", true);
                    loadProcess();
                    displayLogin();
                }
                // Runs for either button, so the popup closes whichever answer is given.
                popWindow.dismiss();
            }

        };
        dialog_login_no.setOnClickListener(clickListener);
        dialog_login_yes.setOnClickListener(clickListener);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void displayLogin() {
        // Both orientation configs are set before loginAuth opens the page.
        JVerificationInterface.setCustomUIWithConfig(getFullScreenPortraitConfig(), getFullScreenLandscapeConfig());
        LoginSettings settings = new LoginSettings();
        // Auto-finish lets the SDK close its own page, and the timeout is 15 * 1000 = 15000 ms.
        settings.setAutoFinish(true);
        settings.setTimeout(15 * 1000);
        // The page event listener ignores every event it receives.
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
            }
        });
        JVerificationInterface.loginAuth(this, settings, new VerifyListener() {
            @Override
            public void onResult(final int code, final String token,
                                 final String operator) {
                LatteLogger.e("tag", "onResult: code=" + code + ",token=" + token
                        + ",operator=" + operator);
                final String content = "operator=" + operator + ",code=" + code
                        + "\ncontent=" + token;
                // The result branch shows toasts, starts activities and hides the progress dialog,
                // so it is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadProcess();
                        // 6000 is the only code treated as success; a 6000 result with a null
                        // token only hides the progress dialog and does nothing else.
                        if (code == 6000) {
                            if (token != null) {
                                mAccessToken = token;
                                loadProcess();
                                getLoginData();
                            }
                        } else if (code != 6002) {
                            // 6002 为用户取消，不做处理
                            String toastMsg = content;
                            // Six codes get fixed messages; any other code shows the raw content,
                            // e.g. code 7000 shows "operator=X,code=7000", a newline and
                            // "content=" with the token string.
                            if (code == 2003) {
                                toastMsg = "网络连接不通";
                            } else if (code == 2005) {
                                toastMsg = "请求超时";
                            } else if(code==2016){
                                toastMsg="当前网络环境不支持认证";
                            }else if(code==2010){
                                toastMsg="未开启读取手机状态权限";
                            } else if (code == 6001) {
                                toastMsg = "获取loginToken失败";
                            } else if (code == 6006) {
                                toastMsg = "预取号结果超时，需要重新预取号";
                            }
                            show(toastMsg);
                            // Every result other than success or cancel opens SMS login and then
                            // closes the SDK page.
                            goToNextAty(LoginNativeNerifyActivity2.class);

                            JVerificationInterface.dismissLoginAuthActivity();
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initPermission() {

        PermissionUtils.permission("android.permission-group.PHONE").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                SharedPreferencesUtil.putBoolean(LoginJverificationActivity.this, "PHONEPERMISSION", true);
                loadProcess();
                displayLogin();
            }

            @Override
            public void onDenied() {
                SharedPreferencesUtil.putBoolean(LoginJverificationActivity.this, "PHONEPERMISSION", false);
                goToNextAty(LoginNativeNerifyActivity2.class);
            }
        }).request();

    }

    /**
     * Portrait page: logo, number field and button sit at vertical offsets 103, 190 and 255, with
     * a 300 x 45 button and the checkbox hidden but its state preset, so the terms line shows as
     * text only.
     */
    private JVerifyUIConfig getFullScreenPortraitConfig() {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();

        //1.slogan标语相关
        builder.setSloganTextColor(0xFFD0D0D9);
        builder.setLogoOffsetY(103);

        //2.number号码相关
        builder.setNumFieldOffsetY(190);

        //3.loginBtn登录按钮相关
        builder.setPrivacyState(true);
        builder.setLogoImgPath("ic_icon");
        builder.setNavTransparent(true);
        builder.setNavReturnImgPath("btn_back");
        builder.setCheckedImgPath(null);
        builder.setNumberColor(0xFF222328);
        builder.setLogBtnImgPath("selector_btn_normal");
        builder.setLogBtnTextColor(Color.WHITE);
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnOffsetY(255);
        builder.setLogBtnWidth(300);
        builder.setLogBtnHeight(45);

        //4.privacy协议栏相关
        //协议颜色
        builder.setAppPrivacyColor(0xFFBBBCC5, 0xFF8998FF);
        //协议内容
        builder.setPrivacyText("登录即同意《", "", "",
                "》并授权" + getResources().getString(R.string.app_name1) + "获取本机号码");
        builder.setPrivacyCheckboxHidden(true);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(12);

        //5.添加自定义view
        //普通textview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The extra SMS-login text is placed 360 dp below the top and centred horizontally, which
        // puts it under the button at offset 255.
        layoutParams.setMargins(0, DensityUtil.dp2px(this, 360), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TextView customTV1 = new TextView(this);
        customTV1.setText("手机号码登录");
        customTV1.setLayoutParams(layoutParams);
        // Tapping the extra text opens SMS login and also closes the SDK page.
        builder.addCustomView(customTV1, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                goToNextAty(LoginNativeNerifyActivity2.class);
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });

        return builder.build();
    }

    /**
     * Landscape page hides the status bar and uses smaller offsets (logo 20, number 110, slogan
     * 145, button 175). Unlike portrait, it sets checked and unchecked images and puts the
     * SMS-login text in the navigation bar.
     */
    private JVerifyUIConfig getFullScreenLandscapeConfig() {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        builder.setStatusBarHidden(true);

        //1.slogan标语相关
        builder.setSloganTextColor(0xFFD0D0D9);
        builder.setSloganOffsetY(145);
        builder.setLogoOffsetY(20);

        //2.number号码相关
        builder.setNumFieldOffsetY(110);

        //3.loginBtn登录按钮相关
        builder.setPrivacyState(true);
        builder.setLogoImgPath("ic_icon");
        builder.setNavTransparent(true);
        builder.setNavReturnImgPath("btn_back");
        builder.setCheckedImgPath("cb_chosen");
        builder.setUncheckedImgPath("cb_unchosen");
        builder.setNumberColor(0xFF222328);
        builder.setLogBtnImgPath("selector_btn_normal");
        builder.setLogBtnTextColor(Color.WHITE);
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnOffsetY(175);
        builder.setLogBtnWidth(300);
        builder.setLogBtnHeight(45);

        //4.privacy协议栏相关
        //协议颜色
        builder.setAppPrivacyColor(0xFFBBBCC5, 0xFF8998FF);
        //协议内容
        builder.setPrivacyText("登录即同意《", "", "",
                "》并授权" + getResources().getString(R.string.app_name1) + "获取本机号码");
        builder.setPrivacyCheckboxHidden(true);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(12);
        builder.setPrivacyOffsetY(18);

        //5.添加自定义view
        //普通textView
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15 dp top and right margins with right and top alignment pin the text to the top-right
        // corner.
        layoutParams.setMargins(0, DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        TextView customTV1 = new TextView(this);
        customTV1.setText("手机号码登录");
        customTV1.setLayoutParams(layoutParams);
        builder.addNavControlView(customTV1, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                // Unlike the portrait custom view, this callback only starts SMS login and does
                // not dismiss the SDK page.
                goToNextAty(LoginNativeNerifyActivity2.class);
            }
        });
        return builder.build();
    }

    /**
     * Exchanges the SDK token with the server as a form POST carrying platform, the token and a
     * millisecond timestamp, plus a JWT_AUD header from Util.getUUID. Success goes to
     * processLoginData and any failure goes to SMS login.
     */
    private void getLoginData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("JWT_AUD", Util.getUUID());
        params.put("platform", "android");
        params.put("token", mAccessToken);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("一键登录获取token", this, "https://app.shop.example/api/v1/auth_token/jiguang", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processLoginData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                goToNextAty(LoginNativeNerifyActivity2.class);
                // A 404 in the exception message only adds a Not Found toast; every failure still
                // switches to SMS login first.
                if (e.getMessage() != null && e.getMessage().contains("404")) {
                    show("Not Found");
                }

            }
        });
    }

    private void processLoginData(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            // Any "error" key sends the user to SMS login, and so does a parse failure. A response
            // without "data" does nothing.
            if (jobj.has("error")) {
                goToNextAty(LoginNativeNerifyActivity2.class);
                return;
            }
            JSONObject dataObject = jobj.optJSONObject("data");
            if (dataObject != null) {
                // optInt gives 0 when id is missing, so "0" would then be saved and used as the
                // alias.
                int id = dataObject.optInt("id");
                String mobile = dataObject.optString("mobile", "");
                String invitation_code = dataObject.optString("invitation_code", "");
                SharedPreferencesUtil.putString(this, "id", id + "");
                SharedPreferencesUtil.putString(this, "mobile", mobile);
                SharedPreferencesUtil.putString(this, "invitation_code", invitation_code);
                // The alias is the account id as a string, e.g. id 42 becomes "42".
                Util.setTagAndAlias(this, id + "");
                // Nothing sets isSplashCome today (the login always opens over the screen that asked),
                // so the login just finishes back to that screen; if it were set, MainActivity would
                // be opened and the flag cleared.
                if (SharedPreferencesUtil.getBoolean(this, "isSplashCome")) {
                    startActivity(new Intent(this, MainActivity.class));
                    SharedPreferencesUtil.putBoolean(this, "isSplashCome", false);
                }
                finish();
                showSuccess("登录成功");
            }
        } catch (Exception e) {
            // Any parse or runtime error is logged and routed to SMS login, the same as an error
            // key.
            LatteLogger.e(e.getMessage(), e.getMessage());
            goToNextAty(LoginNativeNerifyActivity2.class);
        }

    }

    /**
     * Fetches the sign-up agreement with an Accept header and a timestamp parameter. A failure
     * only hides progress, leaving strAgreeOn null so the next tap retries.
     */
    private void getSigunpDada() {
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        headers.put("Accept", "application/json");

        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("查看用户协议接口", this, "https://app.shop.example/api/v1/signup_agreement", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                parseSigunpDada(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
            }
        });
    }

    private void parseSigunpDada(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            // An error key shows its text and leaves strAgreeOn unset, so the popup does not open.
            if (jobj.has("error")) {
                show(jobj.getString("error"));
                return;
            }
            JSONObject jsonObject = jobj.optJSONObject("data");
            if (jsonObject != null) {
                // A missing body becomes the empty string, which still counts as cached, so later
                // taps show an empty popup instead of fetching again.
                strAgreeOn = jsonObject.optString("body", "");
                showXieYiPop();
            }
        } catch (JSONException e) {
            // A parse failure is only printed, so no popup appears and strAgreeOn keeps its
            // previous value.
            e.printStackTrace();
        }

    }
}
