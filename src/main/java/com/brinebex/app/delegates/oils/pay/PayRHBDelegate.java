/*
 * Lets a user top up a fuel card balance either by redeeming a card password or by buying cards
 * online and paying through Alipay or WeChat Pay. onBindView finds the views, attaches listeners
 * and opens the online panel; onLazyInitView and every quantity change ask the server for the
 * amount actually due; onSupportVisible refreshes the balance from the dashboard endpoint. An
 * online purchase is a two-step chain: postOnlineData creates a recharge order, processOnlineData
 * stores its id in object_id, then posts that id to the endpoint picked by payment_method_code.
 * Alipay results come back on a worker thread and reach mHandler as a message; for WeChat this
 * fragment only sends the request and records object_type.
 */
package com.brinebex.app.delegates.oils.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.brinebex.app.R;
import com.brinebex.app.alipay.PayDelegate;
import com.brinebex.app.alipay.PayResult;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.entity.PayChoiceBean;
import com.brinebex.app.ui.AddSubView1;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线充值入口
 */
public class PayRHBDelegate extends LatterDelegate implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the balance text and onCreate reads it back.
     */
    private static final String BUNDLE_YUE = "BUNDLE_YUE";
    private TextView tv_yue;
    private AppCompatTextView tv_detail;
    /**
     * Balance text from the arguments, shown in tv_yue until parseGRZXData overwrites the view
     * with the server's fuel_card_balance.
     */
    private String yue;
    private ImageView iv_kami;
    private LinearLayout ll_kami;
    private AppCompatTextView tv_kami;
    private ImageView iv_online;
    private TextView tv_ok_online;
    private LinearLayout ll_online;
    private AppCompatTextView tv_online;
    private RelativeLayout rl_part1;
    private AppCompatEditText et_mima;
    private TextView tv_ok_kami;
    private RelativeLayout rl_part2;
    private LinearLayout ll_zhifubao;
    private LinearLayout ll_weixin;
    private ImageView iv_zhifubao;
    private ImageView iv_weixin;
    private TextView tv_num;
    private TextView tv_card_price;
    private TextView tv_total_price;
    /**
     * Quantity stepper; initViewsParams limits it to 1..100000000 and its listener drives cardNum,
     * the displayed price and the price quote.
     */
    private AddSubView1 as_num;
    private PayChoiceBean.DataBean payTypeBean;
    private String amount = "";
    /**
     * Number of cards chosen, written only by the stepper listener and multiplied by initCardPrice
     * to get the order amount.
     */
    private int cardNum = 1;
    /**
     * True while the online panel is selected; onClick sets it, and because initViewsParams clicks
     * ll_online it is true right after binding.
     */
    private boolean isOnline = false;
    /**
     * Decides which payment endpoint processOnlineData calls after the order is created; a value
     * other than "alipay" or "wxpay" creates the order but starts no payment.
     */
    private String payment_method_code = "alipay";//支付方式:alipay,wxpay
    private double initDebugCardPrice = 100;//单位：元
    private double initDebugTotalPrice = 0.01;//单位：元
    /**
     * Face value of one card; the order amount is cardNum times this, e.g. 3 cards give 300.
     */
    private int initCardPrice = 100;//单位：元
    /**
     * Total shown before the first quote arrives; processOnlineRechargesNewData replaces it with
     * the server's amount_to_be_paid.
     */
    private int initTotalPrice = 10;//单位：元

    /**
     * Message code the Alipay worker uses so handleMessage can recognise a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Any status other than 9000, including a cancelled payment, only shows
                    // pay_fail; on 9000 the success screen is pushed through the parent, which
                    // must be a MainOilsDelegate or the cast throws.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        show(getResources().getString(R.string.pay_success));
                        ((MainOilsDelegate)getParentFragment()).getSupportDelegate().start(new ChongzhiSucessDelegate());
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        show(getResources().getString(R.string.pay_fail));

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    /**
     * Created in processWXPay just before WXCanPay reads it, so WXCanPay must not run before a
     * WeChat payment reply has been processed.
     */
    private IWXAPI api;
    /**
     * Sent as object_type to both payment endpoints and saved to shared preferences after a WeChat
     * request is sent.
     */
    private String object_type = "online_recharge";//支付类型
    /**
     * Id of the recharge order created by postOnlineData; processOnlineData sets it before
     * postAlipay or postWxPay reads it.
     */
    private String object_id;//订单ID
    /**
     * payV2 waits until the Alipay flow finishes, so it runs on the thread processAliPay starts;
     * the result map is forwarded to mHandler instead of touching views here.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(_mActivity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LatteLogger.i("msp",result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Signed order string taken from payment_parameters; processAliPay writes it before starting
     * the thread that reads it.
     */
    String orderInfo;
    /**
     * A null yue leaves the key out, so onCreate reads null and initViewsParams keeps the layout's
     * own balance text.
     */
    public static PayRHBDelegate newInstance(String yue) {
        PayRHBDelegate fragment = new PayRHBDelegate();
        Bundle args = new Bundle();
        if (yue != null) {
            args.putString(BUNDLE_YUE, yue);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, which leaves yue
        // null.
        Bundle args = getArguments();
        if (args != null) {
            yue = args.getString(BUNDLE_YUE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_pay;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Order matters: views must be found before listeners attach, and listeners must exist
        // before initViewsParams fires performClick through onClick.
        initViews(rootView);
        initListener();
        initViewsParams();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // First quote uses one card at initCardPrice, i.e. amount "100", replacing the placeholder
        // total.
        getOnlineRechargesNewData(initCardPrice + "");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs each time the page becomes visible, so the balance refreshes on return; the loading
        // indicator is dismissed in getMemberData's callbacks.
        loadProcess();
        getMemberData();//获取我的个人数据
    }

    private void initViews(View rootView) {
        tv_yue = rootView.findViewById(R.id.tv_yue);
        ll_kami = rootView.findViewById(R.id.ll_kami);
        iv_kami = rootView.findViewById(R.id.iv_kami);
        tv_kami = rootView.findViewById(R.id.tv_kami);
        ll_online = rootView.findViewById(R.id.ll_online);
        iv_online = rootView.findViewById(R.id.iv_online);
        tv_online = rootView.findViewById(R.id.tv_online);
        rl_part1 = rootView.findViewById(R.id.rl_part1);
        et_mima = rootView.findViewById(R.id.et_mima);
        tv_ok_kami = rootView.findViewById(R.id.tv_ok_kami);
        rl_part2 = rootView.findViewById(R.id.rl_part2);
        as_num = rootView.findViewById(R.id.as_num);
        ll_zhifubao = rootView.findViewById(R.id.ll_zhifubao);
        ll_weixin = rootView.findViewById(R.id.ll_weixin);
        iv_zhifubao = rootView.findViewById(R.id.iv_zhifubao);
        iv_weixin = rootView.findViewById(R.id.iv_weixin);
        tv_num = rootView.findViewById(R.id.tv_num);
        tv_card_price = rootView.findViewById(R.id.tv_card_price);
        tv_total_price = rootView.findViewById(R.id.tv_total_price);
        tv_ok_online = rootView.findViewById(R.id.tv_ok_online);
    }

    private void initViewsParams() {
        // Lower bound 1 keeps the order amount at least one card's price.
        as_num.setMinValue(1);
        as_num.setMaxValue(100000000);
        if (!TextUtils.isEmpty(yue)) {
            tv_yue.setText(yue);
        }

        // Initial texts assume a quantity of 1 to match the first quote requested in
        // onLazyInitView.
        tv_card_price.setText(initCardPrice + "");
        tv_num.setText("油卡" + initCardPrice + "元 X 1, 合计：");
        tv_total_price.setText(getResources().getString(R.string.rmb) + initTotalPrice);
        rl_part1.setVisibility(View.VISIBLE);
        rl_part2.setVisibility(View.GONE);
        // performClick goes through onClick, so the online panel becomes visible, its colours
        // apply and isOnline becomes true.
        ll_online.performClick();
    }

    private void initListener() {
        ll_kami.setOnClickListener(this);
        ll_online.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_ok_kami.setOnClickListener(this);
        tv_ok_online.setOnClickListener(this);

        // Each change recomputes everything from the new value: 3 gives 300 in tv_card_price, the
        // line "油卡100元 X 3, 合计：" and a quote request for amount 300.
        as_num.setOnNumberChangeListener(new AddSubView1.OnNumberChangeListener() {
            @Override
            public void onNumberChange(int value) {
                cardNum = value;
                long cardPriceTEXT = cardNum * initCardPrice;
                tv_card_price.setText(cardPriceTEXT + "");
                tv_num.setText("油卡" + initCardPrice + "元 X " + cardNum + ", 合计：");
                // tv_card_price also supplies the amount postOnlineData posts, so the order
                // matches the displayed card price rather than the quoted total.
                getOnlineRechargesNewData(cardPriceTEXT+"");
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Card-password mode: highlight the left tab, reset the right one and show the password
        // panel rl_part1.
        if (v == ll_kami) {
            isOnline = false;
            ll_kami.setBackgroundResource(R.drawable.bg_hongse_5_daojiao);
            ll_online.setBackgroundResource(R.drawable.bg_baise_5_daojiao);
            tv_kami.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_whitefff));
            tv_online.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black333));
            iv_kami.setImageResource(R.mipmap.rhb_kami);
            iv_online.setImageResource(R.mipmap.rhb_xianshang);
            rl_part1.setVisibility(View.VISIBLE);
            rl_part2.setVisibility(View.GONE);
        } else if (v == ll_online) {
            // Online mode: highlight the right tab, swap both icons to their alternate images and
            // show the purchase panel rl_part2.
            isOnline = true;
            ll_online.setBackgroundResource(R.drawable.bg_hongse_5_daojiao);
            ll_kami.setBackgroundResource(R.drawable.bg_baise_5_daojiao);
            tv_online.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_whitefff));
            tv_kami.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black333));
            iv_kami.setImageResource(R.mipmap.rhb_kami1);
            iv_online.setImageResource(R.mipmap.rhb_xianshang1);
            rl_part2.setVisibility(View.VISIBLE);
            rl_part1.setVisibility(View.GONE);
        } else if (v == ll_zhifubao) {
            // Both choices share isChoice, which stores the code and swaps the two check icons.
            isChoice("alipay", iv_zhifubao, iv_weixin);
        } else if (v == ll_weixin) {
            isChoice("wxpay", iv_weixin, iv_zhifubao);
        } else if (v == tv_ok_kami) {
            // An empty password stops here; otherwise the loading indicator is dismissed by
            // postFuelCardBalanceData's callbacks.
            if (TextUtils.isEmpty(et_mima.getText())) {
                show("请输入密码！");
            } else {
                loadProcess();
                postFuelCardBalanceData();
            }
        } else if (v == tv_ok_online) {
            // Creates the order first; payment only starts after processOnlineData receives its
            // id.
            loadProcess();
            postOnlineData();
        }
    }

    /**
     * Returns false when the WeChat client is missing or the check throws, after showing a message
     * and opening the download address through Util.webUrl.
     */
    private boolean WXCanPay() {
        try {
            if (!api.isWXAppInstalled()) {
                show("请先安装微信！");
                Util.webUrl(getContext(), "https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            show("请安装或者升级微信版本！");
            Util.webUrl(getContext(), "https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
            return false;
        }
    }

    /**
     * 选择支付方式
     *
     * @param payment_method_code
     * @param chooseViewSelected
     * @param chooseViewUnselected
     */
    private void isChoice(String payment_method_code, ImageView chooseViewSelected, ImageView chooseViewUnselected) {
        // The stored code is read later by processOnlineData; icons are set as backgrounds, so
        // only the background changes.
        this.payment_method_code = payment_method_code;
        chooseViewSelected.setBackgroundResource(R.mipmap.qi_xuanze);
        chooseViewUnselected.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * Turns the server's WeChat payment reply into a PayReq: an "error" key shows its message and
     * stops, otherwise fields from "data" fill the request, which is sent once the app is
     * registered and the client check passes.
     */
    private void processWXPay(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("error")) {
                String info = jsonObj.optString("error", "");
                show(info);
                return;
            }
            JSONObject jsonObjData = jsonObj.optJSONObject("data");

            // Each PayReq field is copied from the same-named key in data, with packageValue taken
            // from "package".
            PayReq request = new PayReq();
            request.appId = jsonObjData.optString("appid");
            request.nonceStr = jsonObjData.optString("noncestr");
            request.packageValue = jsonObjData.optString("package");
            request.partnerId = jsonObjData.optString("partnerid");
            request.prepayId = jsonObjData.optString("prepayid");
            request.sign = jsonObjData.optString("sign");
            request.timeStamp = jsonObjData.optString("timestamp");

            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            api = WXAPIFactory.createWXAPI(_mActivity, jsonObjData.optString("appid", ""), true);
            api.registerApp(jsonObjData.optString("appid", ""));
            // 没装微信时提示并打开微信下载
            if (!WXCanPay()) {
                return;
            }
            api.sendReq(request);
            // Recorded only after sendReq, so a request stopped by WXCanPay leaves the stored
            // value unchanged.
            SharedPreferencesUtil.putString(getContext(), "object_type", object_type);//记录当前支付类型

        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for signed Alipay parameters for the order in object_id; a successful reply
     * goes to processAliPay, which starts the SDK.
     */
    private void postAlipay() {
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("object_type", object_type);
        params.put("object_id", object_id);
        // Current time in milliseconds, sent with each request made in this fragment.
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("支付宝支付接口", this.getContext(), "https://api.shop.example/api/v1/alipay_payments", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processAliPay(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();

                // Failures are classified by searching the exception message for "401" or "404";
                // any other failure only dismisses the loading indicator.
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


    /**
     * Reads payment_parameters from "data" and starts payRunnable on a new thread; an "error" key
     * shows its message instead, and a missing "data" ends the method in the JSONException catch.
     */
    private void processAliPay(String info) {
        try {
            JSONObject jsonObj = new JSONObject(info);
            if (jsonObj.has("error")) {
                String errorinfo = jsonObj.optString("error", "");
                show(errorinfo);
                return;
            }
            JSONObject jsonObjData = jsonObj.getJSONObject("data");

            orderInfo = jsonObjData.optString("payment_parameters");

            // A new thread per payment attempt, since a started Thread cannot be restarted.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
        }
    }

    /**
     * Same request as postAlipay against the WeChat endpoint; the reply goes to processWXPay.
     */
    private void postWxPay() {
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("object_type", object_type);
        params.put("object_id", object_id);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("微信支付接口", this.getContext(), "https://api.shop.example/api/v1/wxpay_payments", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processWXPay(result);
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

    /**
     * 卡密充值接口
     */
    private void postFuelCardBalanceData() {
        // Redeems the typed card password; onClick has already checked it is not empty.
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The password text is sent unchanged as fuel_card_code.
        params.put("fuel_card_code", et_mima.getText().toString());

        NetConnectionNew.post("卡密充值接口", this.getContext(), "https://api.shop.example/api/v1/fuel_card_recharges", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processFuelCardBalanceData(result);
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

    /**
     * fastjson returns null for empty input, which skips all handling; an "error" key shows its
     * message.
     */
    private void processFuelCardBalanceData(String result) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                String strError = jsonObject.getString("error");
                show(strError);
                return;
            }
            // When not online, the redemption is taken as complete and the success screen is
            // pushed; when online, the returned id is passed to PayDelegate with the password, and
            // startWithPop replaces this page.
            if (isOnline) {
                com.alibaba.fastjson.JSONObject jsonData = jsonObject.getJSONObject("data");
                int id = jsonData.getInteger("id");
                if (id != 0) {
                    //获取订单编号，调用支付接口
                    ((MainOilsDelegate) getParentFragment()).getSupportDelegate().startWithPop(PayDelegate.newInstances(id + "", "fuel_card_balance_recharge", et_mima.getText().toString()));
                } else {
                    show(getResources().getString(R.string.data_error));
                }
            } else {
                ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(new ChongzhiSucessDelegate());
            }
        }
    }

    /**
     * 线上充值
     */
    private void postOnlineData() {
        // Creates an online recharge order whose amount is the tv_card_price text, e.g. "300" for
        // three cards, not the quoted amount_to_be_paid.
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("amount", tv_card_price.getText().toString());
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("线上充值接口", this.getContext(), "https://api.shop.example/api/v1/online_recharges", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processOnlineData(result);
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

    /**
     * Stores the new order id in object_id and starts the chosen payment; loadProcess runs again
     * because the success callback has just dismissed the indicator.
     */
    private void processOnlineData(String result) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                String strError = jsonObject.getString("error");
                show(strError);
                return;
            }
            com.alibaba.fastjson.JSONObject jsonData = jsonObject.getJSONObject("data");
            if (jsonData != null) {
                object_id = jsonData.getInteger("id") + "";
                if (!TextUtils.isEmpty(object_id)) {
                    //获取订单编号，调用支付接口
                    if (payment_method_code.equals("alipay")) {
                        loadProcess();
                        postAlipay();
                    } else if (payment_method_code.equals("wxpay")) {
                        loadProcess();
                        postWxPay();
                    }
                }
            }
        }
    }

    /**
     * 获取会员充值页面需要支付的金额
     */
    private void getOnlineRechargesNewData(String price) {
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("amount", price);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("计算实际需支付的充值费用接口", this.getContext(), "https://api.shop.example/api/v1/online_recharges/new", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                processOnlineRechargesNewData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        });
    }

    /**
     * Shows the rmb symbol followed by amount_to_be_paid as returned, with no local arithmetic.
     */
    private void processOnlineRechargesNewData(String result) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                String strError = jsonObject.getString("error");
                show(strError);
                return;
            }
            com.alibaba.fastjson.JSONObject jsonData = jsonObject.getJSONObject("data");
            String amount_to_be_paid = jsonData.getString("amount_to_be_paid");
            tv_total_price.setText(getResources().getString(R.string.rmb) + amount_to_be_paid);
        }
    }

    /**
     * Loads the member dashboard to refresh the balance; a 401 shows the login message and pops
     * this page.
     */
    private void getMemberData() {
        Map<String, String> MapHead = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        MapHead.put("Accept", "application/json");
        MapHead.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("个人中心接口", this.getContext(), "https://api.shop.example/api/v1/dashboard", MapHead, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                dismissLoadProcess();
                parseGRZXData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                        // Leaves the page, since nothing here can load without a valid token.
                        pop();
                    }
                }
            }
        });
    }

    /**
     * Updates tv_yue and the stored fuel_card_balance only when the value is non-empty, so an
     * empty value keeps the balance already shown.
     */
    private void parseGRZXData(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.has("error")) {
                String info = jsonObj.optString("error", "");
                show(info);
                return;
            }

            JSONObject jsonObjData = jsonObj.optJSONObject("data");
            if (!TextUtils.isEmpty(jsonObjData.optString("fuel_card_balance", ""))) {
                String fuel_card_balance = jsonObjData.optString("fuel_card_balance", "");
                SharedPreferencesUtil.putString(getContext(), "fuel_card_balance", fuel_card_balance);
                tv_yue.setText(fuel_card_balance);
            }
        } catch (JSONException e) {
        }
    }
}
