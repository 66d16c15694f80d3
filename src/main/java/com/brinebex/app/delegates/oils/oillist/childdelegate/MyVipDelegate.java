/*
 * Shows a pager of membership levels loaded from the server, lets the user pick Alipay or WeChat
 * Pay, and buys the selected level. After the lazy load fills data_level and imageViewList,
 * setViewPagerData builds the card pager, and each page change updates level_number and the buy
 * button. Tapping the button opens an address picker. Its result triggers the order request, whose
 * returned id (object_id) feeds a payment request for the chosen method. An Alipay payment runs
 * PayTask on a worker thread and reports back through mHandler; a WeChat payment sends a PayReq
 * built from the server's parameters.
 */
package com.brinebex.app.delegates.oils.oillist.childdelegate;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.MyViewPagerAdapter1;
import com.brinebex.app.adapter.MyViewPagerAdapter2;
import com.brinebex.app.alipay.PayResult;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.addr.ChoiceAddressDelegate1;
import com.brinebex.app.delegates.oils.oillist.bean.MyLevelBean;
import com.brinebex.app.delegates.oils.pay.ChongzhiSucessDelegate;
import com.brinebex.app.ui.gallery.ViewPager.MyTransformation;
import com.brinebex.app.utils.GlideRoundTransform;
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
 * 我的会员
 */

public class MyVipDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private static final String BUNDLE_YUE = "BUNDLE_YUE";
    /**
     * Request code for the address picker; onFragmentResult acts only on results carrying this
     * code.
     */
    public static final int REQ_SS_FRAGMENT = 2323;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private ViewPager viewPager;
    private ImageView iv_zhifubao, iv_weixin;
    private LinearLayout ll_zhifubao, ll_weixin;
    private TextView tv_des1, tv_des2, tv_des3;
    private TextView tv_ok;
    private String yue;
    /**
     * Image URLs in level order, filled only when the first level has an image URL.
     */
    private List<String> data_img = new ArrayList<>();
    private int pagerWidth;
    private MyViewPagerAdapter1 adapter_image;
    private View status_bar;
    /**
     * One ImageView per level, at the same index as data_level; the Glide callbacks fill each view
     * by that index, and this list is what the pager adapter shows.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Levels from the last successful load, cleared before each refill; onPageSelected indexes
     * into it by page position.
     */
    private List<MyLevelBean.DataBean> data_level = new ArrayList<>();
    private int mSelect1 = 0;
    /**
     * Address id returned by the picker; an id of 0 sends no order.
     */
    private int address_id;
    private String payment_method_code = "alipay";//代表是支付宝还是微信支付的标识
    /**
     * Sent as "number" in the order request: the first level's once loaded, then the level of
     * each pager page the user selects.
     */
    private int level_number = 1;

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_my_vip;
    }

    /**
     * Views are looked up first because the later init steps dereference those fields.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    /**
     * The level request is deferred until the fragment is first shown. The loading view opened
     * here is dismissed on each path out of the request and its processing.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //加载框
        loadProcess();
        getUserLevelData();
    }

    //初始化View
    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) this.rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) rootView.findViewById(R.id.tv_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ll_zhifubao = (LinearLayout) rootView.findViewById(R.id.ll_zhifubao);
        iv_zhifubao = (ImageView) rootView.findViewById(R.id.iv_zhifubao);
        ll_weixin = (LinearLayout) rootView.findViewById(R.id.ll_weixin);
        iv_weixin = (ImageView) rootView.findViewById(R.id.iv_weixin);
        tv_des1 = (TextView) rootView.findViewById(R.id.tv_des1);
        tv_des2 = (TextView) rootView.findViewById(R.id.tv_des2);
        tv_des3 = (TextView) rootView.findViewById(R.id.tv_des3);
        tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);


    }

    //控制View的宽高等参数
    private void initViewsParams() {
        tv_title.setText("买油卡");
        // The buy button stays disabled until at least one level has loaded, so no order can start
        // without a level to send.
        tv_ok.setEnabled(false);
        // The spacer view gets the system status bar's height so the content starts below the
        // status bar.
        LinearLayoutCompat.LayoutParams slide_params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slide_params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(slide_params);
    }

    //监听页面上的所有事件
    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            pop();
        } else if (view == ll_zhifubao) {
            isChoice("alipay", iv_zhifubao, iv_weixin);
        } else if (view == ll_weixin) {
            isChoice("wxpay", iv_weixin, iv_zhifubao);
        } else if (view == tv_ok) {
            // The button does not order directly; it opens the address picker, and the order is
            // posted only when that picker returns an address.
            ChoiceAddressDelegate1 delegate1 = new ChoiceAddressDelegate1();
            startForResult(delegate1, REQ_SS_FRAGMENT);
        }
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Back presses or results without data are ignored, so no order is sent unless an address
        // came back.
        if (requestCode == REQ_SS_FRAGMENT && resultCode == RESULT_OK && data != null) {
            String id = data.getString("id");
            // The picker returns the id as a string, e.g. "17" becomes 17; an id of 0 stops here.
            address_id = Integer.parseInt(id);
            if (address_id != 0) {
                postUserLevelOrderData();
            }
        }
    }

    /**
     * 选择值
     *
     * @param payment_method_code
     * @param iv_choice_yes
     * @param iv_choice_no
     */
    private void isChoice(String payment_method_code, ImageView iv_choice_yes, ImageView iv_choice_no) {

        // Stores the chosen method for processUserLevelOrderData and swaps the two icons: the
        // chosen one gets the selected image, the other gets the unselected image.
        this.payment_method_code = payment_method_code;
        iv_choice_yes.setBackgroundResource(R.mipmap.qi_xuanze);
        iv_choice_no.setBackgroundResource(R.mipmap.qb_weixuan);
    }

    /**
     * 获取用户等级信息
     */
    private void getUserLevelData() {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // The saved login token is sent as the Authorization header; the "time" param carries the
        // current millis.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("会员等级列表接口", getContext(), "https://app.shop.example/api/v1/member_levels", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                processUserLevelData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // On failure the loader is closed; a message containing "401" shows the login
                // notice and also leaves this screen.
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                        pop();
                    }
                }
            }
        });
    }

    /**
     * 处理等级数据
     *
     * @param response
     */
    private void processUserLevelData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The server reports problems as an "error" key in the body; its text is shown and
            // nothing else is parsed.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                dismissLoadProcess();
                return;
            }
            data_level.clear();
            MyLevelBean myLevelBean = parseUserLevelData(response);
            data_level.addAll(myLevelBean.getData());
            if (data_level.size() > 0) {
                tv_ok.setEnabled(true);
                // The button shows the first level's price before any swipe, e.g. price "199"
                // gives the rmb string followed by "199立即购买".
                tv_ok.setText(getResources().getString(R.string.rmb) + data_level.get(0).getPrice() + "立即购买");
                level_number = data_level.get(0).getNumber();
                data_img.clear();
                // Images are built only when the first level has an image URL; in that case every
                // level's URL is loaded, including any empty ones.
                if (!TextUtils.isEmpty(data_level.get(0).getImage_url())) {
                    LatteLogger.e("进入", "进入");
                    for (int i = 0; i < data_level.size(); i++) {
                        data_img.add(data_level.get(i).getImage_url());
                        ImageView imageView = new ImageView(getContext());
                        imageViewList.add(imageView);
                        // A copy of the loop index is captured so each asynchronous Glide callback
                        // writes into its own ImageView.
                        final int finalI = i;
                        // Each image is loaded with the rounded-corner transform (radius 5) into a
                        // SimpleTarget rather than directly into the view.
                        Glide.with(getContext()).load(data_img.get(i)).transform(new GlideRoundTransform(getContext(), 5)).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                imageViewList.get(finalI).setImageDrawable(resource);
                                // Every finished or failed image calls dismissLoadProcess, so the
                                // loading view goes away as soon as the first image is done.
                                dismissLoadProcess();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dismissLoadProcess();
                            }
                        });
                    }
                    LatteLogger.e("进入1", "进入1");
                } else {
                    // No Glide callback will run on this path, so the loader is closed here.
                    dismissLoadProcess();
                }

                // The pager is set up even when no images were built, in which case its adapter
                // list is empty.
                setViewPagerData();
            } else {
                dismissLoadProcess();
            }
        } catch (JSONException e) {
            dismissLoadProcess();
        }
    }

    /**
     * 解析会员等级的json数据
     *
     * @param response
     * @return
     */
    private MyLevelBean parseUserLevelData(String response) {
        // Gson maps the whole body onto MyLevelBean, whose data list becomes data_level.
        Gson gson = new Gson();
        return gson.fromJson(response, MyLevelBean.class);
    }

    /**
     * 给viewPager控件赋值
     */
    private void setViewPagerData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pager is 90% of the screen width (4.5/5), e.g. 1080 px wide gives 972 px.
        pagerWidth = (int) (dm.widthPixels * 4.5f / 5f);
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // If the pager has no layout params yet, new ones are created with the computed width and
        // full height; otherwise only the width is changed.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = pagerWidth;
        }
        // Keeping up to three pages on each side alive lets the neighbouring cards stay drawn
        // while they peek in.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setLayoutParams(lp);
        // A negative margin of 200 px pulls the pages together so the neighbouring cards overlap
        // the current one.
        viewPager.setPageMargin(-200);
        // Touches on the wider gallery layout are forwarded to the narrower pager, so swipes on
        // the visible edges of side cards still page.
        rootView.findViewById(R.id.ll_gallery).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // The true flag draws pages in reverse order while MyTransformation animates them.
        viewPager.setPageTransformer(true, new MyTransformation());//设置页面切换动画参数

        MyViewPagerAdapter2 adapter = new MyViewPagerAdapter2(imageViewList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The price string is parsed as a double; above 10000 the button reads "提交申请",
                // e.g. "12000" switches it while "10000" keeps the price label. Clicking still
                // opens the address picker either way.
                if (Double.parseDouble(data_level.get(position).getPrice()) > 10000) {
                    tv_ok.setText("提交申请");
                } else {
                    tv_ok.setText(getResources().getString(R.string.rmb) + data_level.get(position).getPrice() + "  " + "立即购买");
                }
                // The selected level's number is what the order sends. onPageSelected does not
                // fire for the page shown when the adapter is first set, so the loader sets
                // level_number from the first level.
                level_number = data_level.get(position).getNumber();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 提交会员信息数据的接口
     */
    private void postUserLevelOrderData() {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // Unlike the other requests here, this one is sent form-urlencoded with the address id and
        // the selected level number.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("address_id", "" + address_id);
        params.put("number", "" + level_number);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("购买会员等级接口", getContext(), "https://app.shop.example/api/v1/member_level_orders", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // The loader is closed before processing because the payment step opens a new one.
                dismissLoadProcess();
                processUserLevelOrderData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    // A 401 shows the login notice but, unlike the level load, stays on this
                    // screen.
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        });
    }

    /**
     * 处理提交地址与订单的json
     *
     * @param response
     */
    private void processUserLevelOrderData(String response) {
        // fastjson parses the body; a null result means nothing is shown and no payment starts.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                // The new order's id is kept for the payment request that follows.
                object_id = "" + data.getInteger("id");
                if (!TextUtils.isEmpty(object_id)) {
                    // Only "alipay" and "wxpay" start a payment; each reopens the loader for its
                    // payment request.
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
     * Order id from the order response, sent as object_id by both payment requests.
     */
    private String object_id;
    /**
     * Fixed type sent with both payment requests and saved to preferences before WeChat pay is
     * launched.
     */
    private String object_type = "member_level_order";

    /**
     * 调起支付宝接口
     */
    private void postAlipay() {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("object_type", object_type);
        params.put("object_id", object_id);
        params.put("time", System.currentTimeMillis() + "");
        // The server returns the signed parameters for this order, which processAliPay hands to
        // the Alipay SDK.
        NetConnectionNew.post("支付宝支付接口", getContext(), "https://app.shop.example/api/v1/alipay_payments", headers, params, new NetConnectionNew.SuccessCallback() {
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

    /**
     * 处理阿里返回的数据
     *
     * @param response
     */
    private void processAliPay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            // payment_parameters is the ready-made order string passed unchanged to PayTask.payV2.
            orderInfo = data.optString("payment_parameters");
            // payV2 blocks until the Alipay flow ends, so it runs on a separate thread rather than
            // the main thread.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
        }

    }

    /**
     * Written on the main thread before the pay thread starts, then read by payRunnable.
     */
    String orderInfo;
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;

    /**
     * Created as a field of the fragment on the main thread, so handleMessage runs there and may
     * touch the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payRunnable got from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        show(getResources().getString(R.string.pay_success));

                        // startWithPop replaces this screen with the success screen, so going back
                        // does not return to the purchase page.
                        getSupportDelegate().startWithPop(new ChongzhiSucessDelegate());
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        show(getResources().getString(R.string.pay_fail));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(_mActivity);
            // The true argument asks the SDK to show its own loading UI while the payment is
            // prepared.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LatteLogger.i("msp", result.toString());
            // The result goes back through mHandler because this thread cannot update the UI.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);

        }
    };

    /**
     * 调起微信支付的方法
     */
    private void postWxPay() {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("object_type", object_type);
        params.put("object_id", object_id);
        params.put("time", System.currentTimeMillis() + "");
        // Same request shape as the Alipay call; the server answers with the fields WeChat Pay
        // needs for this order.
        NetConnectionNew.post("微信支付接口", getContext(), "https://app.shop.example/api/v1/wxpay_payments", headers, params, new NetConnectionNew.SuccessCallback() {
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

    /**
     * 处理微信返回的数据
     *
     * @param response
     */
    private void processWXPay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            // Each PayReq field is copied from the matching lowercase key in the server's data
            // object.
            PayReq request = new PayReq();
            request.appId = data.optString("appid");
            request.nonceStr = data.optString("noncestr");
            request.packageValue = data.optString("package");
            request.partnerId = data.optString("partnerid");
            request.prepayId = data.optString("prepayid");
            request.sign = data.optString("sign");
            request.timeStamp = data.optString("timestamp");

            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            try {
                String appId = data.optString("appid");
                // The API object is created with the server-supplied app id and registered before
                // any request is sent through it.
                api = WXAPIFactory.createWXAPI(_mActivity, appId, true);
                api.registerApp(appId);
                // 没装微信时提示并打开微信下载
                if (!WXCanPay()) {
                    return;
                }
                // The request is handed to the installed WeChat app, which carries out the
                // payment.
                api.sendReq(request);

                //设置参数
                SharedPreferencesUtil.putString(getContext(), "object_type", object_type);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when WeChat is installed; otherwise, or if the check throws, it shows a
     * message, opens the WeChat download page through Util.webUrl and returns false.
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

    private void initAdapter() {
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

}
