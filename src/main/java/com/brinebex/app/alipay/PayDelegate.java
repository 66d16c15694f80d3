/*
 * Runs one payment for the object named in its arguments. On first show it loads the amount and
 * balance, and the user picks Alipay (the default) or WeChat. The pay button posts to the chosen
 * endpoint: Alipay's order string goes to PayTask.payV2 on a worker thread and its result comes
 * back through mHandler, while WeChat's fields are put into a PayReq, sent through the WeChat API,
 * and the page closes. A 401 from any request clears the login through showMsg401.
 */
package com.brinebex.app.alipay;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.tuanyou.PaySucessDelegate;
import com.brinebex.app.delegates.tuanyou.YouKaSureDelegate;
import com.brinebex.app.entity.PayChoiceBean;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选择支付方式并支付：payments/new 给出应付金额和余额，用户选支付宝或微信，
 * alipay_payments / wxpay_payments 给出交给 SDK 的参数。支付宝返回 9000 时进入支付成功页，
 * 其他结果提示支付失败，订单保持待付款。
 */
public class PayDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    // 与 YouKaSureDelegate.newInstances 写入的参数名相同
    private static final String BUNDLE_OBJECT_ID = "BUNDLE_OBJECT_ID";
    private static final String BUNDLE_OBJECT_TYPE = "BUNDLE_OBJECT_TYPE";
    private static final int SDK_PAY_FLAG = 1;

    private String object_id;
    private String object_type;
    /**
     * Tapping pay without choosing a method takes the Alipay path; isChoice switches this value
     * between the two codes.
     */
    private String payment_method_code = "alipay";
    /**
     * Set by processPayTypeData and passed to the success page once Alipay reports success.
     */
    private String amount;
    private String orderInfo;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_price;
    private TextView tv_yue;
    private TextView tv_ok;
    private LinearLayout ll_zhifubao;
    private LinearLayout ll_weixin;
    private ImageView iv_zhifubao;
    private ImageView iv_weixin;

    /**
     * @param objectId   要支付的对象 id（订单、充值单）
     * @param objectType 对象类型，如 "order"、"fuel_card_balance_recharge"
     * @param orderId    放在 BUNDLE_PRODUCT_ID 下（订单号或卡密）
     */
    public static PayDelegate newInstances(String objectId, String objectType, String orderId) {
        return YouKaSureDelegate.newInstances(objectId, objectType, orderId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both ids stay null and are sent as null params.
            object_id = args.getString(BUNDLE_OBJECT_ID);
            object_type = args.getString(BUNDLE_OBJECT_TYPE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_pay;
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
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_yue = rootView.findViewById(R.id.tv_yue);
        tv_ok = rootView.findViewById(R.id.tv_ok);
        ll_zhifubao = rootView.findViewById(R.id.ll_zhifubao);
        ll_weixin = rootView.findViewById(R.id.ll_weixin);
        iv_zhifubao = rootView.findViewById(R.id.iv_zhifubao);
        iv_weixin = rootView.findViewById(R.id.iv_weixin);

        tv_title.setText("选择支付方式");
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacer takes the system status bar's height so the page content starts below it.
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);

        iv_back.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The loading dialog opened here is closed by either callback of getPayTypeData.
        loadProcess();
        getPayTypeData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == ll_zhifubao) {
            isChoice("alipay", iv_zhifubao, iv_weixin);
        } else if (v == ll_weixin) {
            isChoice("wxpay", iv_weixin, iv_zhifubao);
        } else if (v == tv_ok) {
            // Only the WeChat branch checks for an installed app first; if WXCanPay returns false,
            // neither the dialog nor a request is started.
            if (payment_method_code.equals("alipay")) {
                loadProcess();
                postPay("https://api.shop.example/api/v1/alipay_payments", "支付宝支付接口", true);
            } else if (WXCanPay()) {
                loadProcess();
                postPay("https://api.shop.example/api/v1/wxpay_payments", "微信支付接口", false);
            }
        }
    }

    /**
     * iv1 gets the chosen mark and iv2 the unchosen one, so callers pass the tapped method's image
     * first.
     */
    private void isChoice(String payment_method_code, ImageView iv1, ImageView iv2) {
        this.payment_method_code = payment_method_code;
        iv1.setBackgroundResource(R.mipmap.qi_xuanze);
        iv2.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * 未安装微信时提示并打开微信下载页
     */
    private boolean WXCanPay() {
        if (WXAPIFactory.createWXAPI(_mActivity, null).isWXAppInstalled()) {
            return true;
        }
        show("请先安装微信！");
        Util.webUrl(getContext(), "https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
        return false;
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token saved under "Token" in shared preferences goes out as the Authorization header
        // on every request of this page.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        return headers;
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("object_type", object_type);
        params.put("object_id", object_id);
        // payments/new and both order endpoints receive these same three params; time is the
        // current millisecond clock, so each request differs.
        params.put("time", System.currentTimeMillis() + "");
        return params;
    }

    /**
     * 应付金额和余额；失败或无需支付时支付按钮置灰不可点
     */
    private void getPayTypeData() {
        NetConnectionNew.get("选择支付接口", getContext(), "https://api.shop.example/api/v1/payments/new", headers(), params(),
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        processPayTypeData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {
                        dismissLoadProcess();
                        disablePay();
                        // Only messages that contain 401 or 404 get a reply; any other failure
                        // just closes the dialog and disables paying.
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                show("未找到支付对象");
                            }
                        }
                    }
                });
    }

    private void disablePay() {
        tv_ok.setEnabled(false);
        tv_ok.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
        tv_ok.setTextColor(Color.parseColor("#F4F4F4"));
    }

    private void processPayTypeData(String response) {
        // A body with an error key shows it and disables paying. Otherwise amount and balance are
        // shown, and an empty field leaves the layout's text. A parse failure is only logged and
        // leaves the button enabled.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                disablePay();
                return;
            }
            PayChoiceBean.DataBean bean = new Gson().fromJson(response, PayChoiceBean.class).getData();
            amount = bean.getAmount();
            if (!TextUtils.isEmpty(amount)) {
                tv_price.setText(getResources().getString(R.string.rmb) + amount);
            }
            if (!TextUtils.isEmpty(bean.getAccount_balance())) {
                tv_yue.setText("（当前油卡可用余额" + bean.getAccount_balance() + "元）");
            }
        } catch (Exception e) {
            LatteLogger.e("选择支付接口", e.getMessage());
        }
    }

    /**
     * 支付宝、微信下单：同样的参数，返回交给各自 SDK 的数据
     */
    private void postPay(String url, String name, final boolean alipay) {
        NetConnectionNew.post(name, getContext(), url, headers(), params(),
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        // The alipay flag decides which parser reads the response: true reads the
                        // order string, false reads WeChat's PayReq fields.
                        if (alipay) {
                            processAliPay(response);
                        } else {
                            processWXPay(response);
                        }
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                show("Not Found");
                            }
                        }
                    }
                });
    }

    private void processAliPay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An error body shows its message and no payment starts, so the user can tap pay
            // again.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            // payRunnable 读这个字段，必须在启动线程前设好
            orderInfo = jsonObject.getJSONObject("data").optString("payment_parameters");
            new Thread(payRunnable).start();
        } catch (Exception e) {
            LatteLogger.e("支付宝支付接口", e.getMessage());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 9000 为支付成功（以服务端的异步通知为准）；其他结果订单仍待付款，可再次支付
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    // startWithPop replaces this page with the success page, so going back does
                    // not return to the payment choice.
                    getSupportDelegate().startWithPop(PaySucessDelegate.newInstance(amount));
                } else {
                    show(getResources().getString(R.string.pay_fail));
                }
            }
        }
    };

    /**
     * payV2 会阻塞到支付结束，所以在子线程里调用，结果交给 mHandler
     */
    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(_mActivity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LatteLogger.i("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            // The raw result map travels in msg.obj and is rebuilt as a PayResult in mHandler.
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    private void processWXPay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            PayReq req = new PayReq();
            // Each PayReq field is copied from the same-named lowercase key of data; a missing key
            // becomes an empty string.
            req.appId = data.optString("appid");
            req.nonceStr = data.optString("noncestr");
            req.packageValue = data.optString("package");
            req.partnerId = data.optString("partnerid");
            req.prepayId = data.optString("prepayid");
            req.sign = data.optString("sign");
            req.timeStamp = data.optString("timestamp");
            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            // The app is registered under the server's appid before sendReq, so the request goes
            // out for that app.
            IWXAPI api = WXAPIFactory.createWXAPI(_mActivity, req.appId, true);
            api.registerApp(req.appId);
            api.sendReq(req);
            // 微信的支付结果在本页之外返回，记下支付的对象类型
            SharedPreferencesUtil.putString(getContext(), "object_type", object_type);
            // The page closes right after sending, without waiting for WeChat's result.
            pop();
        } catch (Exception e) {
            LatteLogger.e("微信支付接口", e.getMessage());
        }
    }
}
