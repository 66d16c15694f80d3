/*
 * Drives a recharge screen that tops up a fuel card balance in one of two ways: redeeming a card
 * code, or buying cards online and paying through Alipay or WeChat Pay. Binding finds the views,
 * attaches the listeners and selects the online tab. Lazy init fetches the payable amount for one
 * card, and the member balance is reloaded each time the screen becomes visible. Online payment is
 * a chain: postOnlineData creates a recharge order, processOnlineData keeps its id in object_id,
 * and postAlipay or postWxPay then fetches payment parameters for that id and hands them to the
 * matching SDK. The steps share state through fields such as isOnline, payment_method_code,
 * cardNum, object_id, orderInfo and api.
 */
package com.brinebex.app.delegates.oils.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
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

public class PayRHBDelegate1 extends LatterDelegate implements View.OnClickListener {
    private View                         status_bar;
    private AppCompatImageView          iv_back;
    private AppCompatTextView           tv_title;
    private TextView                    tv_yue;
    private LinearLayout                ll_kami;
    private ImageView                   iv_kami;
    private AppCompatTextView           tv_kami;
    private LinearLayout                ll_online;
    private ImageView                   iv_online;
    private AppCompatTextView           tv_online;
    private RelativeLayout              rl_part1;
    private AppCompatEditText           et_mima;
    private TextView                    tv_ok_kami;
    private RelativeLayout              rl_part2;
    private AddSubView1             as_num;
    private LinearLayout                ll_zhifubao;
    private LinearLayout                ll_weixin;
    private ImageView                   iv_zhifubao;
    private ImageView                   iv_weixin;
    private TextView                    tv_num;
    private TextView                    tv_card_price;
    private TextView                    tv_total_price;
    private TextView                    tv_ok_online;
    /**
     * Argument key under which newInstance stores the balance text and onCreate reads it back.
     */
    private static final String BUNDLE_YUE = "BUNDLE_YUE";
    /**
     * Balance text passed in at creation; it stays on screen until parseGRZXData writes a
     * non-empty value from the server.
     */
    private String yue;
    private String amount         = "";
    /**
     * Number of cards chosen in the stepper; the number-change listener keeps it current, and it
     * starts at 1 to match the stepper minimum.
     */
    private int    cardNum        = 1;
    private boolean isOnline        = false;//当前是否选中线上充值
    /**
     * Selected online payment channel, set by isChoice; processOnlineData compares it against
     * exactly "alipay" and "wxpay" to decide which payment request to send.
     */
    private String payment_method_code = "alipay";
    private double initDebugCardPrice =100;
    private double initDebugTotalPrice =0.01;
    /**
     * Face value of one card in yuan; the subtotal is this times the card count, e.g. 3 cards give
     * 300, and the first quote request sends "100".
     */
    private int initCardPrice=100;
    /**
     * Total shown before the first quote reply arrives; processOnlineRechargesNewData overwrites
     * it with the server amount.
     */
    private int initTotalPrice=10;
    /**
     * Id of the recharge order created by postOnlineData, kept as a string; postAlipay and
     * postWxPay both send it, so processOnlineData must set it before either runs.
     */
    private String object_id;
    /**
     * Builds the screen with the current balance text; a null balance leaves the argument out, so
     * onCreate reads null and initViewsParams keeps the layout's own text.
     */
    public static PayRHBDelegate1 newInstance(String yue) {
        PayRHBDelegate1 delegate = new PayRHBDelegate1();
        Bundle bundle = new Bundle();
        if (yue != null) {
            bundle.putString(BUNDLE_YUE, yue);
        }
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; a delegate created another way has none, and yue stays
        // null.
        Bundle args = getArguments();
        if (args != null) {
            yue = args.getString(BUNDLE_YUE);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_pay1;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Order matters here: views must be found before listeners are attached, and listeners
        // must be attached before initViewsParams calls performClick on the online tab, or that
        // click would never reach onClick.
        initViews(rootView);
        initListener();
        initViewsParams();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Runs once on first display and asks the server for the payable amount for a single card,
        // which matches the stepper's starting value of 1.
        getOnlineRechargesNewData(initCardPrice+"");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Shows a progress indicator and reloads the balance each time this screen becomes
        // visible; the callbacks of getMemberData dismiss the indicator again.
        loadProcess();
        getMemberData();
    }
    /**
     * Looks up every view of the layout; it must run before any other method here touches a view
     * field.
     */
    private void initViews(View rootView){
        status_bar = (View) rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) rootView.findViewById(R.id.tv_title);
        tv_yue =(TextView) rootView.findViewById(R.id.tv_yue);
        ll_kami = (LinearLayout) rootView.findViewById(R.id.ll_kami);
        iv_kami = (ImageView) rootView.findViewById(R.id.iv_kami);
        tv_kami = (AppCompatTextView) rootView.findViewById(R.id.tv_kami);
        ll_online = (LinearLayout)rootView.findViewById(R.id.ll_online);
        iv_online = (ImageView)  rootView.findViewById(R.id.iv_online);
        tv_online = (AppCompatTextView) rootView.findViewById(R.id.tv_online);
        rl_part1 = (RelativeLayout) rootView.findViewById(R.id.rl_part1);
        et_mima = (AppCompatEditText)rootView.findViewById(R.id.et_mima);
        tv_ok_kami = (TextView)rootView.findViewById(R.id.tv_ok_kami);
        rl_part2 = (RelativeLayout) rootView.findViewById(R.id.rl_part2);
        as_num = (AddSubView1)rootView.findViewById(R.id.as_num);
        ll_zhifubao = (LinearLayout)rootView.findViewById(R.id.ll_zhifubao);
        ll_weixin = (LinearLayout)rootView.findViewById(R.id.ll_weixin);
        iv_zhifubao =(ImageView)rootView.findViewById(R.id.iv_zhifubao);
        iv_weixin = (ImageView)rootView.findViewById(R.id.iv_weixin);
        tv_num = (TextView) rootView.findViewById(R.id.tv_num);
        tv_card_price = (TextView) rootView.findViewById(R.id.tv_card_price);
        tv_total_price = (TextView) rootView.findViewById(R.id.tv_total_price);
        tv_ok_online = (TextView) rootView.findViewById(R.id.tv_ok_online);
    }
    /**
     * Sets the state for one card: subtotal 100, the label "油卡100元 X 1, 合计：", the placeholder
     * total, the code panel visible and the online panel hidden until the click below swaps them.
     */
    private void initViewsParams(){
        tv_title.setText("充值");
        as_num.setMinValue(1);
        as_num.setMaxValue(100000000);
        if (!TextUtils.isEmpty(yue)) {
            tv_yue.setText(yue);
        }
        tv_card_price.setText(initCardPrice+"");
        tv_num.setText("油卡"+initCardPrice+"元 X 1, 合计：");
        tv_total_price.setText(getResources().getString(R.string.rmb)+initTotalPrice);
        rl_part1.setVisibility(View.VISIBLE);
        rl_part2.setVisibility(View.GONE);
        // Gives the placeholder view the real status bar height, so the title sits below the
        // system bar.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
        // Goes through onClick, so online mode, isOnline = true and the tab colours are set
        // exactly as they would be by a user tap.
        ll_online.performClick();
    }
    /**
     * Registers this delegate as the click handler for all seven tappable views, then hooks the
     * card stepper.
     */
    private void initListener(){
        iv_back.setOnClickListener(this);
        ll_kami.setOnClickListener(this);
        ll_online.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_ok_kami.setOnClickListener(this);
        tv_ok_online.setOnClickListener(this);
        as_num.setOnNumberChangeListener(new AddSubView1.OnNumberChangeListener() {
            @Override
            public void onNumberChange(int number) {
                // Each stepper change recomputes the subtotal and asks for a fresh quote; e.g.
                // number 3 gives cardPrice 3 * 100 = 300, the label "油卡100元 X 3, 合计：" and a quote
                // request for "300".
                cardNum = number;
                long cardPrice = number*initCardPrice;
                // This text is also the amount that postOnlineData sends, so the order amount
                // follows the last subtotal shown.
                tv_card_price.setText(cardPrice+"");
                tv_num.setText("油卡"+initCardPrice+"元 X "+cardNum+", 合计：");
                getOnlineRechargesNewData(cardPrice+"");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch handles exactly one of the registered
        // views.
        if(v == iv_back){
            pop();
        }else if(v == ll_kami){
            // Code mode highlights the code tab, swaps both icons and shows the code entry panel
            // in place of the online purchase panel.
            isOnline=false;
            ll_kami.setBackgroundResource(R.drawable.bg_hongse_5_daojiao);
            ll_online.setBackgroundResource(R.drawable.bg_baise_5_daojiao);
            tv_kami.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_whitefff));
            tv_online.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black333));
            iv_kami.setImageResource(R.mipmap.rhb_kami);
            iv_online.setImageResource(R.mipmap.rhb_xianshang);
            rl_part1.setVisibility(View.VISIBLE);
            rl_part2.setVisibility(View.GONE);
        }else if(v ==ll_online){
            // Online mode mirrors the branch above, with the roles of the two tabs reversed.
            isOnline=true;
            ll_online.setBackgroundResource(R.drawable.bg_hongse_5_daojiao);
            ll_kami.setBackgroundResource(R.drawable.bg_baise_5_daojiao);
            tv_online.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_whitefff));
            tv_kami.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black333));
            iv_kami.setImageResource(R.mipmap.rhb_kami1);
            iv_online.setImageResource(R.mipmap.rhb_xianshang1);
            rl_part2.setVisibility(View.VISIBLE);
            rl_part1.setVisibility(View.GONE);
        }else if(v==ll_zhifubao){
            // Each payment option marks its own icon as selected and clears the other one.
            isChoice("alipay",iv_zhifubao,iv_weixin);
        }else if(v==ll_weixin){
            isChoice("wxpay",iv_weixin,iv_zhifubao);
        }else if(v==tv_ok_kami){
            // An empty card code is rejected locally, and no request is sent.
            if(!TextUtils.isEmpty(et_mima.getText())){
                loadProcess();
                postFuelCardBalanceData();
            }else{
                show("请输入密码！");
            }
        }else if(v==tv_ok_online){
            // Starts the online chain; the progress indicator shown here is dismissed by the
            // callbacks of postOnlineData.
            loadProcess();
            postOnlineData();
        }
    }

    /**
     * Reports whether the WeChat app is installed, using api; when it is not, or when the check
     * throws, it shows a prompt, opens a download page and returns false.
     */
    private boolean WXCanPay(){
        try {
            boolean canPay = api.isWXAppInstalled();
            if(!canPay){
                show("请先安装微信！");
                Util.webUrl(getContext(),"https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
            }
            return  canPay;
        } catch (Exception e) {
            e.printStackTrace();
            show("请安装或者升级微信版本！");
            Util.webUrl(getContext(),"https://dldir1.qq.com/weixin/android/weixin673android1360.apk");
        }
        return  false;
    }
    /**
     * Stores the chosen channel code and swaps the check-mark backgrounds: the first image gets
     * the selected mark and the second the unselected one.
     */
    private void isChoice(String payment_method_code,ImageView iv_checked1, ImageView iv_nochecked2){
        this.payment_method_code=payment_method_code;
        iv_checked1.setBackgroundResource(R.mipmap.qi_xuanze);
        iv_nochecked2.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * 处理微信支付订单结果
     */
    private void processWXPay(String data){
        try {
            JSONObject jso = new JSONObject(data);
            // A top-level "error" key means the server refused the order; its message is shown and
            // nothing is sent to WeChat.
            if (jso.has("error")){
                show(jso.optString("error",""));
                return;
            }
            JSONObject infoJson =jso.optJSONObject("data");
            // Copies the server's signed fields one for one into the SDK request; the values are
            // passed on as received.
            PayReq request = new PayReq();
            request.appId = infoJson.optString("appid");
            request.nonceStr = infoJson.optString("noncestr");
            request.packageValue = infoJson.optString("package");
            request.partnerId = infoJson.optString("partnerid");
            request.prepayId = infoJson.optString("prepayid");
            request.sign = infoJson.optString("sign");
            request.timeStamp = infoJson.optString("timestamp");
            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            String appid=infoJson.optString("appid");
            // The API object is created and registered with the app id from this reply before
            // sending, so the request goes out under that id.
            api = WXAPIFactory.createWXAPI(_mActivity,  appid, true);
            api.registerApp(appid);
            api.sendReq(request);
            // Saves object_type in shared preferences under the key "object_type" once the request
            // has been sent.
            SharedPreferencesUtil.putString(getContext(),"object_type",object_type);
        }catch (Exception e){
            show(getResources().getString(R.string.data_error));
        }
    }
    /**
     * 支付宝支付接口
     */
    private void postAlipay(){
        // Requests Alipay payment parameters for the order in object_id; the token from shared
        // preferences goes in the Authorization header.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));
        params.put("object_type",object_type);
        params.put("object_id",object_id);
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.post("支付宝支付接口",getContext(),"https://app.shop.example/api/v1/alipay_payments",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                processAliPay(str);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only failures whose message contains 401 or 404 get feedback; every other
                // failure just hides the progress indicator.
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                    }else if(e.getMessage().contains("404")){
                        show("Not Found");
                    }
                }
            }
        });
    }
    /**
     * Reads payment_parameters into orderInfo and then starts payRunnable on a new thread, which
     * reads that field; the field is assigned before the thread starts, so the worker sees it. A
     * JSON error stops here without any message.
     */
    private void processAliPay(String data){
        try {
            JSONObject jso = new JSONObject(data);
            if (jso.has("error")) {
                show(jso.optString("error", ""));
                return;
            }
            JSONObject infoJson = jso.getJSONObject("data");
            orderInfo = infoJson.optString("payment_parameters");
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
        }
    }
    /**
     * 微信支付
     */
    private void postWxPay(){
        // Same request as postAlipay, but sent to the WeChat endpoint; the reply goes to
        // processWXPay.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));
        params.put("object_type",object_type);
        params.put("object_id",object_id);
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.post("微信支付接口",getContext(),"https://app.shop.example/api/v1/wxpay_payments",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                processWXPay(str);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                    }else if(e.getMessage().contains("404")){
                        show("Not Found");
                    }
                }
            }
        });
    }
    // 订单获取
    String orderInfo ;
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a worker thread, and the result map
     * is posted to mHandler instead of touching views here.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(_mActivity);
            // 调用支付接口，获取支付结果
            Map<String,String> result1 = alipay.payV2(orderInfo, true);
            LatteLogger.i("msp",result1.toString());
            Message msg = new Message();
            // what carries SDK_PAY_FLAG so handleMessage can recognise this result; obj carries
            // the raw result map.
            msg.what = SDK_PAY_FLAG;
            msg.obj = result1;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Message code for Alipay results, and the only code that handleMessage acts on.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built without a looper, so the handler uses the looper of the thread that creates this
     * delegate, and handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        show(getResources().getString(R.string.pay_success));
                        // On success the success screen is pushed on top of this one; any other
                        // status only shows the failure text.
                        getSupportDelegate().start(new ChongzhiSucessDelegate());
                    } else {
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
     * Order type sent with both payment requests and saved before a WeChat payment; this screen
     * only uses the online recharge type.
     */
    private String  object_type="online_recharge";
    /**
     * Assigned in processWXPay with the app id of each WeChat order.
     */
    private IWXAPI api;
    private PayChoiceBean.DataBean payTypeBean;
    /**
     * 卡密充值接口
     */
    private void postFuelCardBalanceData(){
        // Submits the typed card code as fuel_card_code; the reply goes to
        // processFuelCardBalanceData.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));

        params.put("fuel_card_code",et_mima.getText().toString());
        NetConnectionNew.post("卡密充值接口",getContext(),"https://app.shop.example/api/v1/fuel_card_recharges",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                processFuelCardBalanceData(str);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                    }else if(e.getMessage().contains("404")){
                        show("Not Found");
                    }
                }
            }
        });
    }
    /**
     * A null parse result shows nothing, and an "error" key shows its message; otherwise the
     * branch depends on isOnline at the time the reply arrives.
     */
    private void processFuelCardBalanceData(String data){
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            // In online mode the reply's data id opens PayDelegate in place of this screen, with
            // the id, the type "fuel_card_balance_recharge" and the typed code; an id of 0 counts
            // as a bad reply.
            if(isOnline){
                com.alibaba.fastjson.JSONObject jsonObject1=jsonObject.getJSONObject("data");
                int id=jsonObject1.getInteger("id");
                if(id!=0){getSupportDelegate().startWithPop(PayDelegate.newInstances(id+"","fuel_card_balance_recharge",et_mima.getText().toString()));}
                else{show(getResources().getString(R.string.data_error));}
            }else{
                // In code mode a successful redemption goes straight to the success screen,
                // stacked on top of this one.
                getSupportDelegate().start(new ChongzhiSucessDelegate());
            }
        }
    }
    /**
     * 线上充值接口
     */
    private void postOnlineData(){
        // Creates an online recharge order for the subtotal shown in tv_card_price, e.g. "300" for
        // 3 cards; processOnlineData then starts the payment.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));

        params.put("amount",tv_card_price.getText().toString());
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.post("线上充值接口",getContext(),"https://app.shop.example/api/v1/online_recharges",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                processOnlineData(str);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                    }else if(e.getMessage().contains("404")){
                        show("Not Found");
                    }
                }
            }
        });
    }
    /**
     * Second step of the online chain: it keeps the new order id in object_id, shows progress
     * again and, by payment_method_code, requests Alipay or WeChat parameters. A missing data
     * object ends the chain without any message.
     */
    private void processOnlineData(String data){
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            com.alibaba.fastjson.JSONObject jsonObject1=jsonObject.getJSONObject("data");
            if(jsonObject1!=null){
                object_id=jsonObject1.getInteger("id")+"";
                if(!TextUtils.isEmpty(object_id)){
                    if(payment_method_code.equals("alipay")){
                        loadProcess();
                        postAlipay();
                    }else if(payment_method_code.equals("wxpay")){
                        loadProcess();
                        postWxPay();
                    }
                    }

            }
        }
    }
    /**
     * 线上计算接口
     */
    private void getOnlineRechargesNewData(String money){
        // Asks the server what must actually be paid for the given card subtotal, and the answer
        // becomes the shown total. Failures other than 401 leave the previous total in place.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));
        params.put("amount",money+"");
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.get("计算实际需支付的充值费用接口",getContext(),"https://app.shop.example/api/v1/online_recharges/new",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                processOnlineRechargesNewData(str);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                    }
                }
            }
        });
    }
    /**
     * Shows the server's amount_to_be_paid after the currency sign; the total comes only from this
     * reply, never from a local calculation.
     */
    private void processOnlineRechargesNewData(String data){
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            com.alibaba.fastjson.JSONObject jsonObject1=jsonObject.getJSONObject("data");
            String amount_to_be_paid=jsonObject1.getString("amount_to_be_paid");
            tv_total_price.setText(getResources().getString(R.string.rmb)+amount_to_be_paid);
        }
    }
    /**
     * 获取个人中心数据
     */
    private void getMemberData(){
        // Loads the member dashboard to refresh the fuel card balance; a 401 shows the login
        // message and also closes this screen.
        Map<String, String> header =new HashMap<>();//定义参数
        Map<String, String> params = new HashMap<>();//定义参数
        header.put("Accept","application/json");
        header.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.get("个人中心接口",getContext(),"https://app.shop.example/api/v1/dashboard",header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String str, int id) {
                dismissLoadProcess();
                parseGRZXData(str);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("401")){
                        showMsg401();
                        pop();
                    }
                }
            }
        });
    }
    //处理个人中心接口数据
    private void parseGRZXData(String data){
        try {
            JSONObject jso = new JSONObject(data);
            if (jso.has("error")) {
                show(jso.optString("error", ""));
                return;
            }
            JSONObject infoJson = jso.optJSONObject("data");
            // An empty or missing fuel_card_balance leaves both the cached value and the label
            // unchanged; a present value is cached under "fuel_card_balance" and shown.
            if (!TextUtils.isEmpty(infoJson.optString("fuel_card_balance", ""))) {
                String fuel_card_balance = infoJson.optString("fuel_card_balance", "");
                SharedPreferencesUtil.putString(getContext(), "fuel_card_balance", fuel_card_balance);
                tv_yue.setText(fuel_card_balance);
            }
        } catch (JSONException e) {
        }

    }
}
