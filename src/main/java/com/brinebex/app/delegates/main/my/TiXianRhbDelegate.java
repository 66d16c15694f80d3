/*
 * Runs a withdrawal screen: the user types an amount, picks an arrival period and a payout
 * channel, confirms with an SMS code, and the request is posted to the server. Most server calls
 * go through NetConnectionNew with the stored "Token" as the Authorization header, and most
 * callbacks first dismiss the loading indicator that the caller showed with loadProcess. The
 * fields channel, arrival_periods, bank_card_id and isAlipayToken hold the screen's state: click
 * handlers and response parsers write them, and the submit path reads them. Alipay binding runs in
 * stages: fetch auth parameters, run AuthTask on a background thread, pass its result to mHandler
 * on the main thread, send target_id and auth_code to the server, then re-check the binding. For
 * Alipay and bank card, submitting requests an SMS code first, and the code dialog then calls
 * either the bank-card or the balance withdrawal endpoint.
 */
package com.brinebex.app.delegates.main.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.alipay.AuthResult;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.bankcard.AddBankCardDelegate;
import com.brinebex.app.delegates.bankcard.ChoiceBankCardDelegate;
import com.brinebex.app.entity.BankCardsBean;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.web.WebDelegateImpl;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A swipe-back screen that is also the click listener for its own controls; onClick tells them
 * apart by comparing view references.
 */
public class TiXianRhbDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the initial balance text and onCreate reads it
     * back.
     */
    private static final String BUNDLE_TAG = "TiXianRhbDelegate";
    /**
     * Balance text passed in by the caller; shown in tv_total until the overview request replaces
     * it, and null when the fragment was created without arguments.
     */
    private String tag_value = null;
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title, tv_total;
    private EditText et_money;
    private AppCompatTextView tv_tixian_detail;
    private TextView tv_bankcard;
    /**
     * Unbind-Alipay button; it is made visible only while the binding check reports a bound
     * account.
     */
    private TextView tv_del_alipay;
    /**
     * Bank card action button; its text switches between "设置" and "更换" depending on whether a card
     * is known.
     */
    private TextView tv_del_bankcard;
    private LinearLayout ll_weixin;
    private LinearLayout ll_zhifubao;
    private LinearLayout ll_bankcard;
    private ImageView iv_weixin;
    private ImageView iv_zhifubao;
    private ImageView iv_bankcard;
    private TextView tv_leiji;
    private TextView tv_daijiesuan;
    private AppCompatTextView tv_ok;
    private LinearLayout ll_day1;
    private LinearLayout ll_day2;
    private LinearLayout ll_day3;
    private ImageView iv_day1;
    private ImageView iv_day2;
    private ImageView iv_day3;
    /**
     * One of "0", "1" or "7", set by the three day options and sent unchanged with both withdrawal
     * requests.
     */
    private String arrival_periods = "0";
    /**
     * Null means no card is known; the card button then opens AddBankCardDelegate instead of the
     * chooser, and a bank-card submit triggers that button.
     */
    private String bank_card_id;
    /**
     * One of "alipay", "wxpay" or "unionpay"; onClick and the SMS dialog branch on it, and
     * postWithdrawals sends it as the channel parameter.
     */
    private String channel = "alipay";
    private TextView tv_detail;

    /**
     * The "what" code the auth thread uses when posting its result to mHandler.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Written by processAlipayUserInfo just before authRunnable's thread is started, which reads
     * it.
     */
    private String auth_request_parameters;
    /**
     * Becomes true once the alipay_user_info GET returns without an error key; while true, an
     * Alipay submit skips authorization and goes straight to the SMS step.
     */
    private boolean isAlipayToken = false;

    /**
     * Request code for the card chooser; onFragmentResult ignores results carrying any other code.
     */
    public static final int REQ_SS_FRAGMENT = 8888;
    /**
     * WeChat API handle read by startWxLogin and WXCanPay.
     */
    private IWXAPI api;

    /**
     * Handler() with no Looper binds to the thread that builds the fragment, so handleMessage runs
     * there and can touch views and start requests after AuthTask finishes on its worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 从授权结果中取出target_id和auth_code
                        String targetId = "";
                        String authCode = "";
                        // The result string is split into pairs on '&' and each pair on '='. For
                        // example, "target_id=abc&auth_code=xyz" gives targetId = "abc" and
                        // authCode = "xyz". A pair counts as a match if it merely contains the
                        // key, and a later match overwrites an earlier one.
                        String[] spArr = authResult.getResult().split("[&]");
                        for (int i = 0; i < spArr.length; i++) {
                            if (spArr[i].contains("target_id")) {
                                String[] res = spArr[i].split("[=]");
                                // res[1] needs text after the '='; a pair such as "target_id="
                                // splits into a single element, and indexing it throws.
                                targetId = res[1];
                            }
                            if (spArr[i].contains("auth_code")) {
                                String[] res = spArr[i].split("[=]");
                                authCode = res[1];
                            }
                        }

                        // The indicator shown here is dismissed by patchAlipayUserInfo's
                        // callbacks.
                        loadProcess();
                        patchAlipayUserInfo(targetId, authCode);
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getContext(), "授权失败,可点击提现重新进行授权", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public TiXianRhbDelegate() {
    }

    /**
     * Creates the screen with the balance text the caller already has, so a value shows before the
     * overview request returns.
     */
    public static TiXianRhbDelegate newInstance(String value) {
        TiXianRhbDelegate delegate = new TiXianRhbDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG, value);
        delegate.setArguments(bundle);
        return delegate;
    }

    /**
     * Arguments can be missing if the public no-arg constructor was used without setArguments;
     * tag_value then stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            tag_value = bundle.getString(BUNDLE_TAG);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_my_tixian;
    }

    /**
     * Order matters: views must be looked up before initViewParams and initListener use them.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewParams();
        initListener();
    }

    /**
     * Runs once when the screen first becomes visible; both requests share one indicator, and
     * whichever callback returns first dismisses it.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadProcess();
        getWithdrawalsData();
        getIsAlipayToken();
    }

    /**
     * Also runs when the user comes back from another screen, so a card added in
     * AddBankCardDelegate is picked up by the fresh card list request.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        loadProcess();
        //获取银行卡列表
        getBankCardData();
        getWithdrawalsData();
        getIsAlipayToken();
    }

    /**
     * Finds every control once; each cast must match the layout's view type or a
     * ClassCastException is thrown.
     */
    private void initViews(View rootView) {
        status_bar = (View) this.rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) this.rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) this.rootView.findViewById(R.id.tv_title);
        tv_total = (AppCompatTextView) this.rootView.findViewById(R.id.tv_total);
        et_money = (EditText) this.rootView.findViewById(R.id.et_money);
        tv_tixian_detail = (AppCompatTextView) this.rootView.findViewById(R.id.tv_tixian_detail);
        tv_bankcard = (TextView) rootView.findViewById(R.id.tv_bankcard);
        tv_del_alipay = (TextView) rootView.findViewById(R.id.tv_del_alipay);
        tv_del_bankcard = (TextView) rootView.findViewById(R.id.tv_del_bankcard);
        ll_weixin = (LinearLayout) rootView.findViewById(R.id.ll_weixin);
        ll_zhifubao = (LinearLayout) rootView.findViewById(R.id.ll_zhifubao);
        ll_bankcard = (LinearLayout) rootView.findViewById(R.id.ll_bankcard);
        iv_weixin = (ImageView) rootView.findViewById(R.id.iv_weixin);
        iv_zhifubao = (ImageView) rootView.findViewById(R.id.iv_zhifubao);
        iv_bankcard = (ImageView) rootView.findViewById(R.id.iv_bankcard);
        tv_leiji = (TextView) this.rootView.findViewById(R.id.tv_leiji);
        tv_daijiesuan = (TextView) this.rootView.findViewById(R.id.tv_daijiesuan);
        tv_ok = (AppCompatTextView) this.rootView.findViewById(R.id.tv_ok);
        ll_day1 = (LinearLayout) rootView.findViewById(R.id.ll_day1);
        ll_day2 = (LinearLayout) rootView.findViewById(R.id.ll_day2);
        ll_day3 = (LinearLayout) rootView.findViewById(R.id.ll_day3);
        iv_day1 = (ImageView) rootView.findViewById(R.id.iv_day1);
        iv_day2 = (ImageView) rootView.findViewById(R.id.iv_day2);
        iv_day3 = (ImageView) rootView.findViewById(R.id.iv_day3);
    }

    private void initViewParams() {
        tv_title.setText("提现");
        // With no argument the layout's own text is left in place.
        if (tag_value != null) {
            tv_total.setText(tag_value);
        }
        //默认显示银行卡，隐藏微信
        ll_bankcard.setVisibility(View.VISIBLE);
        ll_weixin.setVisibility(View.GONE);
        // Sizes the spacer view at the top of the layout to the height of the system status bar.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_tixian_detail.setOnClickListener(this);
        tv_del_bankcard.setOnClickListener(this);
        tv_del_alipay.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_bankcard.setOnClickListener(this);
        ll_day1.setOnClickListener(this);
        ll_day2.setOnClickListener(this);
        ll_day3.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    /**
     * The keyboard is hidden on every click, before the view is matched.
     */
    @Override
    public void onClick(View view) {
        hideKey(et_money);
        if (view == iv_back) {
            pop();
        } else if (view == ll_day1) {
            // Each day option passes its own period and puts its own icon first so isChoiceDay
            // marks it selected.
            isChoiceDay("0", iv_day1, iv_day2, iv_day3);
        } else if (view == ll_day2) {
            isChoiceDay("1", iv_day2, iv_day1, iv_day3);
        } else if (view == ll_day3) {
            isChoiceDay("7", iv_day3, iv_day1, iv_day2);
        } else if (view == ll_weixin) {
            // Same pattern for channels: the tapped row's icon comes first, the other two are
            // cleared.
            isChoice("wxpay", iv_weixin, iv_zhifubao, iv_bankcard);
        } else if (view == ll_zhifubao) {
            isChoice("alipay", iv_zhifubao, iv_weixin, iv_bankcard);
        } else if (view == ll_bankcard) {
            isChoice("unionpay", iv_bankcard, iv_zhifubao, iv_weixin);
        } else if (view == tv_tixian_detail) {
            getSupportDelegate().start(TixianDetailDelegate.newInstance("tixian"));
        } else if (view == tv_del_alipay) {
            loadProcess();
            delAlipayData();
        } else if (view == tv_del_bankcard) {
            // With no known card the button opens the add screen; otherwise it opens the chooser,
            // whose pick arrives in onFragmentResult under REQ_SS_FRAGMENT.
            if (bank_card_id == null) {
                getSupportDelegate().start(new AddBankCardDelegate());
            } else {
                startForResult(new ChoiceBankCardDelegate(), REQ_SS_FRAGMENT);
            }
        } else if (view == tv_ok) {
            // Only emptiness is checked here; the text is later sent exactly as typed.
            if (TextUtils.isEmpty(et_money.getText())) {
                show("请输入提现金额");
                return;
            }
            // Alipay path: when bound and a mobile number is stored, request an SMS code; when
            // bound with no stored number, nothing happens; when unbound, start authorization if
            // Alipay resolves on the device, else open the download page.
            if (channel.equals("alipay")) {
                if (isAlipayToken) {
                    if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "mobile"))) {
                        loadProcess();
                        sendSms(SharedPreferencesUtil.getString(getContext(), "mobile"));
                    }
                } else {
                    if (checkAliPayInstalled()) {
                        loadProcess();
                        getAlipayUserInfo();
                    } else {
                        show("您尚未安装支付宝，请先下载安装");
                        Util.webUrl(getContext(), "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk");
                    }
                }
            } else if (channel.equals("wxpay")) {
                startWxLogin();
            } else if (channel.equals("unionpay")) {
                // Without a card the click is replayed on the card button, which opens
                // AddBankCardDelegate because bank_card_id is null.
                if (bank_card_id != null) {
                    loadProcess();
                    sendSms(SharedPreferencesUtil.getString(getContext(), "mobile"));
                } else {
                    tv_del_bankcard.performClick();
                }
            }
        }
    }

    /**
     * Accepts only a result with the chooser's request code, RESULT_OK and a non-null bundle; the
     * id is stored even when no name came back.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (requestCode == REQ_SS_FRAGMENT && resultCode == RESULT_OK && data != null) {
            bank_card_id = data.getString("id");
            if (data.getString("name") != null) {
                String name = data.getString("name");
                // Keeps the last four characters, so "6222020200112233" becomes "2233"; a name
                // shorter than four characters throws here.
                name = name.substring(name.length() - 4, name.length());
                tv_bankcard.setText("银行卡（尾号" + name + ")");
                tv_del_bankcard.setText("更换");
            }
        }
    }

    /**
     * Records the channel and marks i1 selected and i2, i3 unselected; callers order the icons so
     * the tapped row comes first.
     */
    private void isChoice(String newChannel, ImageView i1, ImageView i2, ImageView i3) {
        channel = newChannel;
        i1.setBackgroundResource(R.mipmap.qi_xuanze);
        i2.setBackgroundResource(R.mipmap.qb_weixuan);
        i3.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * Same as isChoice but for the arrival period.
     */
    private void isChoiceDay(String periods, ImageView i1, ImageView i2, ImageView i3) {
        arrival_periods = periods;
        i1.setBackgroundResource(R.mipmap.qi_xuanze);
        i2.setBackgroundResource(R.mipmap.qb_weixuan);
        i3.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * Shows a full-screen popup over the activity's content root asking for the SMS code; being
     * focusable, it receives key input and the soft keyboard it opens.
     */
    private void showSmsCodePopwindow() {
        ViewGroup parent = (ViewGroup) _mActivity.findViewById(android.R.id.content);
        final View contentView = parent.getChildAt(0);
        View view = View.inflate(getContext(), R.layout.pop_sms_code, null);
        EditText et_code = (EditText) view.findViewById(R.id.et_name);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        PopupWindow popWindow = new PopupWindow(view, screenWidth, screenHeight);
        popWindow.setFocusable(true);
        // Touches outside do not close it; only the two buttons do.
        popWindow.setOutsideTouchable(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel falls through to dismiss; OK with an empty code returns before dismiss,
                // so the popup stays open for another try.
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        break;
                    case R.id.btn_ok:
                        String smsCode = et_code.getText().toString();
                        if (et_code.getText().toString().length() == 0) {
                            show("密码不能为空");
                            return;
                        }
                        hideKey(et_code);
                        hideKey(et_money);
                        // The channel at confirm time picks the endpoint: "unionpay" goes to the
                        // bank-card withdrawal, any other value to the balance withdrawal with
                        // channel as a parameter.
                        if (channel.equals("unionpay")) {
                            //银行卡提现
                            loadProcess();
                            postBankCard(smsCode);
                        } else {
                            loadProcess();
                            postWithdrawals(smsCode);
                        }
                        break;
                }
                popWindow.dismiss();
            }
        };
        btn_cancel.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        //半透明背景
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // Centered over the content root; the semi-transparent background fills the rest of the
        // screen.
        popWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        //弹出软键盘
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取银行卡列表接口
     */
    private void getBankCardData() {
        // Asks for page 1 with size 1, so at most the first card comes back; the time parameter
        // changes the query on every call.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("page", "1");
        params.put("size", "1");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("获取银行卡列表接口", getContext(), "https://api.shop.example/api/v1/bank_cards", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processBankCardData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                // A 401 is detected only by the exception message containing "401"; any other
                // failure just dismisses the indicator.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * 解析银行卡列表数据
     */
    private void processBankCardData(String str) {
        // An error key shows the server text and leaves the current card state untouched; any
        // exception, such as malformed JSON or a short account number, is logged and also leaves
        // it untouched.
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            List<BankCardsBean.DataBean> list = parseBankCardData(str).getData();
            // A non-empty list adopts the first card and its id; an empty or missing list resets
            // the row to "设置" and clears bank_card_id.
            if (list != null && list.size() > 0) {
                String name = list.get(0).getAccount_number();
                name = name.substring(name.length() - 4, name.length());
                tv_bankcard.setText("银行卡（尾号" + name + ")");
                tv_del_bankcard.setText("更换");
                bank_card_id = list.get(0).getId() + "";
            } else {
                tv_bankcard.setText("银行卡");
                tv_del_bankcard.setText("设置");
                bank_card_id = null;
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Maps the whole response into BankCardsBean with Gson; the caller reads only its data list.
     */
    private BankCardsBean parseBankCardData(String str) {

        Gson gson = new Gson();
        //解析json
        BankCardsBean res = gson.fromJson(str, BankCardsBean.class);
        return res;
    }

    /**
     * 银行卡提现接口
     */
    private void postBankCard(String smsCode) {
        // Form-encoded POST; the amount is read from et_money when this runs, not when the dialog
        // opened.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("amount", et_money.getText().toString());
        params.put("bank_card_id", bank_card_id);
        params.put("sms_code", smsCode);
        params.put("arrival_periods", arrival_periods);
        NetConnectionNew.post("提现到银行卡接口", getContext(), "https://api.shop.example/api/v1/bank_card_withdrawals", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processBankCard(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * 处理银行卡提现
     */
    private void processBankCard(String str) {
        // An error key shows the server text; otherwise the detail screen opens and success is
        // shown. A body that is not a JSON object lands in the catch and gets the same success
        // handling, so only an explicit error key counts as failure.
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            // performClick reuses onClick's detail branch, which starts TixianDetailDelegate with
            // "tixian".
            tv_tixian_detail.performClick();
            show("提现成功");
            hideKey(et_money);
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
            tv_tixian_detail.performClick();
            show("提现成功");
            hideKey(et_money);
        }
    }


    /**
     * 判断支付宝是否安装
     */
    public boolean checkAliPayInstalled() {
        // Resolves a view intent for the alipays scheme; a non-null component means some installed
        // app handles it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(_mActivity.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断是否已经支付宝授权的接口
     */
    private void getIsAlipayToken() {
        // A 404 means no binding: the flag is cleared and the unbind button hidden. Other failures
        // leave isAlipayToken as it was.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("判断是否已经支付宝授权的接口", getContext(), "https://api.shop.example/api/v1/alipay_user_info", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processIsAlipayTokenData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        isAlipayToken = false;
                        tv_del_alipay.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Any body without an error key counts as bound, including one that fastjson parses to null;
     * an error key shows its text and leaves the flag unchanged.
     */
    private void processIsAlipayTokenData(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json != null) {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            isAlipayToken = true;
            tv_del_alipay.setVisibility(View.VISIBLE);
        } else {
            isAlipayToken = true;
            tv_del_alipay.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 余额提现的接口
     */
    public void postWithdrawals(String smsCode) {
        // Sends the current channel and arrival_periods along with the SMS code and the typed
        // amount.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("amount", et_money.getText().toString());
        params.put("channel", channel);
        params.put("sms_code", smsCode);
        params.put("arrival_periods", arrival_periods);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("余额提现接口", getContext(), "https://api.shop.example/api/v1/withdrawals", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processWithdrawals(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * Same rule as the bank-card handler: only an error key in a parsed object counts as failure;
     * a null parse is treated as success.
     */
    private void processWithdrawals(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json != null) {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            tv_tixian_detail.performClick();
            show("提现成功");
        } else {
            tv_tixian_detail.performClick();
            show("提现成功");
        }
    }

    /**
     * 获取支付宝授权参数的接口
     */
    private void getAlipayUserInfo() {
        // Fetches the auth request string from the edit endpoint; processAlipayUserInfo hands it
        // to AuthTask.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("支付宝授权请求参数接口", getContext(), "https://api.shop.example/api/v1/alipay_user_info/edit", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processAlipayUserInfo(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * Expects a data object in the response; the auth thread starts only when
     * auth_request_parameters is non-empty, otherwise nothing further happens.
     */
    private void processAlipayUserInfo(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json != null) {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
            if (!TextUtils.isEmpty(data.getString("auth_request_parameters"))) {
                auth_request_parameters = data.getString("auth_request_parameters");
                // authV2 blocks until the Alipay flow returns, so it runs on a new thread and
                // reports back through mHandler.
                new Thread(authRunnable).start();
            }
        }
    }

    /**
     * Builds AuthTask with the activity held by the Latte configurator, then posts the result map
     * to mHandler under SDK_AUTH_FLAG.
     */
    Runnable authRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask((Activity) Latte.getConfigurator().getConfiguration(ConfigType.ACTIVITY));
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(auth_request_parameters, true);

            Message msg = new Message();
            msg.what = SDK_AUTH_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 微信授权状态
     */
    public void getWxStaute() {
        // Checks the WeChat binding; the response handler either requests an SMS code or starts
        // WeChat login.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("微信授权状况接口", getContext(), "https://api.shop.example/api/v1/weixin_user_info", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processWxStaute(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * An error key shows its text and starts WeChat login when WeChat is installed; with no error,
     * or a null parse, an SMS code is requested if a mobile number is stored, otherwise an error
     * is shown and the screen closes.
     */
    private void processWxStaute(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json != null) {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                if (WXCanPay()) {
                    startWxLogin();
                }
                return;
            }
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "mobile"))) {
                loadProcess();
                sendSms(SharedPreferencesUtil.getString(getContext(), "mobile"));
            } else {
                show(getResources().getString(R.string.data_error));
                pop();
            }
        } else {
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "mobile"))) {
                loadProcess();
                sendSms(SharedPreferencesUtil.getString(getContext(), "mobile"));
            } else {
                show(getResources().getString(R.string.data_error));
                pop();
            }
        }
    }

    /**
     * Sends a WeChat auth request with user-info scope; the state value comes back with the
     * response so it can be matched.
     */
    private void startWxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Returns true only when WeChat is reported installed; when it is not, shows a message and
     * opens the download page in a web screen. If the check throws, the page is opened in both the
     * web screen and the external browser.
     */
    private boolean WXCanPay() {
        try {
            if (!api.isWXAppInstalled()) {
                show("请先安装微信！");
                getSupportDelegate().start(WebDelegateImpl.creat("https://dldir1.qq.com/weixin/android/weixin673android1360.apk"));
                return false;
            }
            return true;
        } catch (Exception e) {
            show("请安装或者升级微信版本！");
            getSupportDelegate().start(WebDelegateImpl.creat("https://dldir1.qq.com/weixin/android/weixin673android1360.apk"));
            Util.webUrl(getContext(), "https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
            return false;
        }
    }

    /**
     * 解除支付宝绑定的接口
     */
    private void delAlipayData() {
        // DELETE on the same resource that getIsAlipayToken reads and patchAlipayUserInfo writes.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.delete("解除支付宝绑定接口", getContext(), "https://api.shop.example/api/v1/alipay_user_info", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processDelAlipayData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * Clearing the flag means the next Alipay submit goes through authorization again.
     */
    private void processDelAlipayData(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json != null) {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
            show("已解除绑定");
            isAlipayToken = false;
            tv_del_alipay.setVisibility(View.GONE);
        } else {

            show("已解除绑定");
            isAlipayToken = false;
            tv_del_alipay.setVisibility(View.GONE);
        }
    }

    /**
     * 换取授权访问令牌
     */
    public void patchAlipayUserInfo(String target_id, String auth_code) {
        // Sends target_id and auth_code as form fields with PUT to the same resource the binding
        // check reads.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("target_id", target_id);
        params.put("auth_code", auth_code);
        NetConnectionNew.put("换取授权访问令牌接口", getContext(), "https://api.shop.example/api/v1/alipay_user_info", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processPatchAlipayUserInfoData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * Without an error key, and also when the body is not JSON, the binding is checked again; that
     * only updates isAlipayToken and the unbind button, so the user taps submit again to reach the
     * SMS step.
     */
    private void processPatchAlipayUserInfoData(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            loadProcess();
            getIsAlipayToken();
        } catch (Exception e) {
            loadProcess();
            getIsAlipayToken();
        }
    }


    /**
     * 发送短信验证码的接口
     */
    private void sendSms(String mobile) {
        // Carries only the mobile number and no Authorization header; a failure just dismisses the
        // indicator with no message.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("mobile", mobile);
        NetConnectionNew.post("发送短信验证码接口", getContext(), "https://api.shop.example/api/v1/sms_codes", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processSendSmsData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
            }
        }
        );
    }

    /**
     * The code dialog opens only when the body parses to null; a JSON object shows its error if
     * present and otherwise shows nothing.
     */
    private void processSendSmsData(String entity) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(entity);
        if (json == null) {
            show("验证码发送中...");
            showSmsCodePopwindow();
        } else {
            if (json.containsKey("error")) {
                show(json.getString("error"));
                return;
            }
        }
    }

    /**
     * 获取个人中心数据
     */
    private void getMemberData() {
        // Its success callback does not dismiss the indicator, unlike the other requests.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("个人中心接口", getContext(), "https://api.shop.example/api/v1/dashboard", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                parseGRZXData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * Expects a data object; each of the two fields updates its view only when non-empty. Only
     * JSONException is caught here.
     */
    private void parseGRZXData(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (!TextUtils.isEmpty(dataObject.optString("withdrawals_total_amount", ""))) {
                String amount = dataObject.optString("withdrawals_total_amount", "");
                tv_leiji.setText("累积提现金额  " + getResources().getString(R.string.rmb) + amount);
            }
            if (!TextUtils.isEmpty(dataObject.optString("balance", ""))) {
                String balance = dataObject.optString("balance", "");
                tv_total.setText(balance);
            }
        } catch (JSONException e) {
        }
    }


    /**
     * 提现信息接口
     */
    private void getWithdrawalsData() {
        // Loads balance, withdrawn and pending amounts for the header; called on first show and on
        // every return to the screen.
        Map headers = new HashMap();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("提现信息接口", getContext(), "https://api.shop.example/api/v1/withdrawals/overview", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String entity, int code) {
                dismissLoadProcess();
                processWithdrawalsData(entity);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        }
        );
    }

    /**
     * 处理提现数据
     */
    private void processWithdrawalsData(String str) {
        // Each field updates its view only when non-empty; for example "withdrawn_amount":"300"
        // sets tv_leiji to "累积提现  " plus the currency string plus "300". A missing data object
        // throws and is logged by the catch.
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            JSONObject jsonObject_data = jsonObject.optJSONObject("data");
            String uncollected_amount = jsonObject_data.optString("uncollected_amount", "");
            String withdrawn_amount = jsonObject_data.optString("withdrawn_amount", "");
            String balance = jsonObject_data.optString("balance", "");
            if (!TextUtils.isEmpty(balance)) {
                tv_total.setText(balance);
            }
            if (!TextUtils.isEmpty(withdrawn_amount)) {
                tv_leiji.setText("累积提现  " + getResources().getString(R.string.rmb) + withdrawn_amount);
            }
            if (!TextUtils.isEmpty(uncollected_amount)) {
                tv_daijiesuan.setText("待结算  " + getResources().getString(R.string.rmb) + uncollected_amount);
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

}
