/*
 * Runs a top-up confirmation screen that offers preset amounts, loads the amount due and the card
 * balance for the object passed in its arguments, and pays through Alipay or WeChat Pay. onCreate
 * reads the arguments and onBindView binds the views. onLazyInitView then fills the preset grid,
 * shows a loading indicator and requests the payment info, and the result enables or disables the
 * confirm button. The confirm button posts to the endpoint for payment_method_code, and
 * object_type and object_id go into all three requests. Alipay's returned parameters go to a
 * worker thread running the SDK, whose result comes back through mHandler. WeChat's returned
 * fields are sent as a PayReq, and the screen then pops itself.
 */
package com.brinebex.app.delegates.tuanyou;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.alipay.PayDelegate;
import com.brinebex.app.alipay.PayResult;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.PayChoiceBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back icon, both payment rows and the confirm button, which
 * onClick tells apart by comparing view identity.
 */
public class YouKaSureDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {

    /**
     * The order key is stored under the literal "BUNDLE_PRODUCT_ID", and onCreate reads order_id
     * back under this same key.
     */
    private static final String BUNDLE_ORDER_ID = "BUNDLE_PRODUCT_ID";
    private static final String BUNDLE_OBJECT_ID = "BUNDLE_OBJECT_ID";
    private static final String BUNDLE_OBJECT_TYPE = "BUNDLE_OBJECT_TYPE";
    private View status_bar;
    private MyGridView gv_price;

    private CommonAdapter<String> adapter_fast_money;
    private List<String> data_fast_money = new ArrayList<>();
    /**
     * Starts as "alipay", so tapping confirm without touching a payment row pays through Alipay.
     * Only "alipay" and "wxpay" are ever assigned, and onClick ignores any other value.
     */
    private String payment_method_code = "alipay";
    private TextView tv_sheng;
    private TextView tv_yue;
    private TextView tv_price;
    private TextView tv_ok;
    private LinearLayout ll_weixin;
    private LinearLayout ll_zhifubao;
    private ImageView iv_weixin;
    private ImageView iv_zhifubao;
    private TextView tv_youandqiang;
    private TextView tvGoods;
    private EditText et_money;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private String order_id;
    /**
     * Used by WXCanPay to check that the app is installed and by processWXPay to register and send
     * the request.
     */
    private IWXAPI api;

    /**
     * Builds a PayDelegate, not this class, using the same argument keys. Each argument is stored
     * only when it is non-null, so a null one is simply absent from the bundle.
     */
    public static PayDelegate newInstances(String object_id, String object_type,String bundle_order_id) {
        final PayDelegate delegate = new PayDelegate();
        final Bundle args = new Bundle();
        if (object_id != null){
            args.putString(BUNDLE_OBJECT_ID, object_id);
        }
        if (object_type != null){
            args.putString(BUNDLE_OBJECT_TYPE, object_type);
        }
        if (bundle_order_id != null){
            args.putString(BUNDLE_ORDER_ID, bundle_order_id);
        }
        delegate.setArguments(args);
        return delegate;
    }

    /**
     * Stores only the order key, so object_id and object_type are absent from this fragment's
     * arguments.
     */
    public static YouKaSureDelegate newInstance(String product_id) {
        YouKaSureDelegate fragment = new YouKaSureDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ORDER_ID, product_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_youke_sure;
    }
    /**
     * Sent as object_id and object_type on every request. They keep these empty defaults only when
     * the fragment has no arguments bundle at all.
     */
    private String object_id = "";
    private String object_type = "";
    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Bundle.getString returns null for a missing key, so any value absent from a non-null
        // bundle becomes null here rather than keeping its empty-string default.
        if (args != null) {
            object_id = args.getString(BUNDLE_OBJECT_ID);
            object_type = args.getString(BUNDLE_OBJECT_TYPE);
            order_id = args.getString(BUNDLE_ORDER_ID);
        }
        // 微信的 appId 随下单结果给出，发起支付时再注册
        api = WXAPIFactory.createWXAPI(_mActivity, null);
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Order matters: initViews must run first because every later step uses the views it
        // finds, and initAdapter attaches the adapter to gv_price.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // getFastMoneyData calls refreshDatas on the adapter built in initAdapter, so this step
        // needs onBindView to have run first. loadProcess shows the indicator that both callbacks
        // of getPayTypeData dismiss.
        getFastMoneyData();
        loadProcess();
        getPayTypeData();
    }

    private void initViews(View view) {
        // status_bar and iv_back are found through rootView, while the other views are found
        // through the view argument.
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) view.findViewById(R.id.tv_title);
        tvGoods = (TextView) view.findViewById(R.id.tv_goods);
        tv_youandqiang = (TextView) view.findViewById(R.id.tv_youandqiang);
        et_money = (EditText) view.findViewById(R.id.et_money);
        gv_price = (MyGridView) view.findViewById(R.id.gv_price);
        tv_sheng = (TextView) view.findViewById(R.id.tv_sheng);
        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
        ll_zhifubao = (LinearLayout) view.findViewById(R.id.ll_zhifubao);
        iv_weixin = (ImageView) view.findViewById(R.id.iv_weixin);
        iv_zhifubao = (ImageView) view.findViewById(R.id.iv_zhifubao);
    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.rhb_sure_title));
        LinearLayoutCompat.LayoutParams backP = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes the placeholder view to the system status bar height at full width, so the content
        // below starts under the status bar.
        backP.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(backP);
    }

    private void initAdapter() {
        // Built only once, so a repeated onBindView reuses the existing adapter and its data list
        // instead of attaching a new one.
        if (adapter_fast_money == null) {
            adapter_fast_money = new CommonAdapter<String>(getContext(), data_fast_money, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(BaseViewHolder holder, final String _data) {
                        TextView tv_content = holder.getView(R.id.tv1);
                        tv_content.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                        // Each cell shows the currency string followed by the raw value; for
                        // example, "200" is shown as R.string.rmb followed by "200".
                        holder.setText(R.id.tv1, getResources().getString(R.string.rmb) + _data);
                }
            };
            gv_price.setAdapter(adapter_fast_money);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        gv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the bare preset value, without the currency prefix, into the amount
                // field; for example, position 1 puts "300". After an Alipay success this field's
                // text is passed to the success screen.
                String s = data_fast_money.get(position);
                et_money.setText(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch matches only the exact view instance stored in its field.
        if (v == iv_back) {
            pop();
        } else if (v == ll_weixin) {
            isChoice("wxpay",iv_weixin,iv_zhifubao);
        }else if (v == ll_zhifubao) {
            isChoice("alipay",iv_zhifubao,iv_weixin);
        }else if (v == tv_ok) {
            // The Alipay branch always shows the loading indicator before posting. The WeChat
            // branch does so only when WXCanPay passes, so a missing WeChat app leaves no
            // indicator to dismiss.
            if (payment_method_code.equals("alipay")){
                loadProcess();
                postAlipay();
            }else if (payment_method_code.equals("wxpay")){
                if (WXCanPay()){
                    loadProcess();
                    postWxPay();
                }
            }
        }
    }

    /**
     * Stores the code and swaps the check images: iv1 gets the selected image and iv2 the
     * unselected one, so callers pass the tapped row's image first.
     */
    private void isChoice(String payment_method_code,ImageView iv1,ImageView iv2) {
        this.payment_method_code = payment_method_code;
        iv1.setBackgroundResource(R.mipmap.qi_xuanze);
        iv2.setBackgroundResource(R.mipmap.qb_weixuan);
    }
    //检测是否安装微信
    private boolean WXCanPay() {
        try {
            if (!api.isWXAppInstalled()) {
                show("请先安装微信！");
                String url = "https://dldir1.qq.com/weixin/android/weixin673android1360.apk";
                Util.webUrl(getContext(), url);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            show("请安装或者升级微信版本！");
            String url = "https://dldir1.qq.com/weixin/android/weixin673android1360.apk";
            Util.webUrl(getContext(), url);
        }
        return false;
    }

    private void getFastMoneyData() {
        // Clears the list first, so a repeated lazy init does not duplicate the three fixed
        // presets 200, 300 and 500.
        data_fast_money.clear();
        data_fast_money.add("200");
        data_fast_money.add("300");
        data_fast_money.add("500");
        adapter_fast_money.refreshDatas(data_fast_money);
    }

    /**
     * Fetches the amount due and the balance for the current object. Each request here sends the
     * stored Token as Authorization and the current time in milliseconds as time.
     */
    private void getPayTypeData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> urlParams = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        urlParams.put("object_type", object_type);
        urlParams.put("object_id", object_id);
        urlParams.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("选择支付接口", getContext(), "https://api.shop.example/api/v1/payments/new", headers, urlParams,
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
                        // A failed lookup disables and greys the confirm button. The exception
                        // message is then checked for "401" first, which calls showMsg401, and
                        // otherwise for "404", which shows a toast; any other failure shows only
                        // the greyed button.
                        tv_ok.setEnabled(false);
                        tv_ok.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
                        tv_ok.setTextColor(Color.parseColor("#F4F4F4"));
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                Toast.makeText(getContext(), "未找到支付对象", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Data from the last successful payment-info response; it is set only in processPayTypeData.
     */
    private PayChoiceBean.DataBean payTypeBean;

    private void processPayTypeData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An error key in the body wins over any data: its text is shown and the confirm
            // button is disabled, just as on a network failure.
            if (jsonObject.has("error")) {
                String msg = jsonObject.optString("error", "");
                show(msg);
                tv_ok.setEnabled(false);
                tv_ok.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
                tv_ok.setTextColor(Color.parseColor("#F4F4F4"));
            } else {
                // The button is enabled before parsing. Any exception thrown by the parse or by
                // reading the data is caught below without the button being changed again.
                tv_ok.setEnabled(true);
                payTypeBean = parsePayTypeJson(response).getData();
                // The price and balance texts are set only when the server values are non-empty;
                // otherwise the layout's existing texts stay as they are.
                if (!TextUtils.isEmpty(payTypeBean.getAmount())) {
                    String amount = payTypeBean.getAmount();
                    tv_price.setText(getResources().getString(R.string.rmb) + amount);
                }
                if (!TextUtils.isEmpty(payTypeBean.getAccount_balance())) {
                    tv_yue.setText("（(当前油卡可用余额"+payTypeBean.getAccount_balance()+"元)");
                }
            }
        } catch (Exception e) {

        }
    }
    private PayChoiceBean parsePayTypeJson(String jsonData) {
        return new Gson().fromJson(jsonData, PayChoiceBean.class);
    }

    /**
     * Sends the same headers and parameters as getPayTypeData, but to the Alipay endpoint. Unlike
     * that call, a failure here leaves the confirm button enabled.
     */
    private void postAlipay() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> urlParams = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        urlParams.put("object_type", object_type);
        urlParams.put("object_id", object_id);
        urlParams.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("支付宝支付接口", getContext(), "https://api.shop.example/api/v1/alipay_payments", headers, urlParams,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        processAliPay(response);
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
            if (jsonObject.has("error")) {
                String msg = jsonObject.optString("error", "");
                show(msg);
            } else {
                // getJSONObject throws when data is missing, and the catch ignores that. optString
                // gives an empty string when payment_parameters is absent. orderInfo is written
                // before the thread starts, so payRunnable reads this value.
                JSONObject object = jsonObject.getJSONObject("data");
                orderInfo = object.optString("payment_parameters");
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs off the UI thread
                // and reports back through mHandler.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (JSONException e) {

        }
    }

    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map from payV2, cast back here; only SDK_PAY_FLAG
                    // messages are handled.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // On success, only the "order" object type moves on, to PaySucessDelegate with
                    // the amount field's current text. A success for any other type does nothing
                    // visible, and every other status shows the pay_fail string.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if ("order".equals(object_type)){
                            //成功跳转的页面
                            getSupportDelegate().start(PaySucessDelegate.newInstance(et_money.getText().toString()));
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        show(getResources().getString(R.string.pay_fail));
                    }
                    break;
                }
            }
        }
    };
    /**
     * Written by processAliPay just before it starts the thread, then read once by payRunnable.
     */
    String orderInfo;
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(_mActivity);
            // Passing true asks the SDK to show its own loading UI. The returned map is what
            // PayResult wraps in mHandler.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LatteLogger.i("msp", result.toString());
            // Posts a message instead of touching views here, because this code runs on the worker
            // thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Sends the same request shape as postAlipay, but to the WeChat endpoint. A failure only
     * dismisses the indicator and handles messages containing 401 or 404.
     */
    private void postWxPay() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> urlParams = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        urlParams.put("object_type", object_type);
        urlParams.put("object_id", object_id);
        urlParams.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("微信支付接口", getContext(), "https://api.shop.example/api/v1/wxpay_payments", headers, urlParams,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        processWXPay(response);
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

    private void processWXPay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                String msg = jsonObject.optString("error", "");
                show(msg);
            } else {
                // optJSONObject returns null when data is absent, and the NullPointerException
                // that follows is caught and ignored below. Each PayReq field is copied from its
                // matching lowercase key and defaults to an empty string.
                JSONObject object = jsonObject.optJSONObject("data");
                PayReq req = new PayReq();
                req.appId = object.optString("appid");
                req.nonceStr = object.optString("noncestr");
                req.packageValue = object.optString("package");
                req.partnerId = object.optString("partnerid");
                req.prepayId = object.optString("prepayid");
                req.sign = object.optString("sign");
                req.timeStamp = object.optString("timestamp");
                Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
                // sendReq only hands the request to the WeChat app; this class does not handle its
                // outcome.
                api.registerApp(req.appId);
                api.sendReq(req);

                // Records "order" under the object_type preference only for orders. The screen
                // then pops right away without waiting for the WeChat result.
                if ("order".equals(object_type)){
                    SharedPreferencesUtil.putString(getContext(),"object_type","order");
                }
                pop();
            }
        }catch (Exception e){

        }
    }
}
