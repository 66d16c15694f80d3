/*
 * Shows one product fetched from the server by its numeric id, and sends the buy button through a
 * promotion link made for the current user. The id comes in through the arguments bundle built by
 * newInstance and is read in onCreate; both requests use it. onBindView only wires up the views.
 * onLazyInitView starts the detail request, and its success callback fills in the prices, coupon,
 * commission, shop, description and image banner. Tapping buy needs a stored token; it then
 * requests the promotion link and opens a web page delegate on it when the link is not empty.
 */
package com.brinebex.app.delegates.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 拼多多商品详情：按商品id向服务器取详情（图集、拼团价、券、预估返现、店铺、描述）；
 * "去拼多多购买"先取本用户的推广链接，再在 WebH5Delegate 里打开。
 */
public class GoodsDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Bundle key used by both newInstance and onCreate; if the two keys differed, goods_id would
     * stay 0.
     */
    private static final String GOODS_ID = "GOODS_ID";
    /**
     * Product id sent as goods_id in both requests; it stays 0 when the fragment was built without
     * arguments.
     */
    private long goods_id;

    private View status_bar;
    private View iv_back;
    private Banner banner1;
    private TextView tv_price, tv_oldprice, tv_name, tv_quan, tv_fan, tv_shop, tv_desc;
    private Button btn_buy;

    /**
     * @param goodsId 拼多多商品id
     * @param keyword 搜到这个商品的关键词（分类名或搜索词）；详情只按id取，用不到它
     */
    public static GoodsDetailDelegate newInstance(long goodsId, String keyword) {
        GoodsDetailDelegate delegate = new GoodsDetailDelegate();
        Bundle bundle = new Bundle();
        bundle.putLong(GOODS_ID, goodsId);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            goods_id = bundle.getLong(GOODS_ID);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_goods_detail;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        banner1 = rootView.findViewById(R.id.banner1);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_oldprice = rootView.findViewById(R.id.tv_oldprice);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_quan = rootView.findViewById(R.id.tv_quan);
        tv_fan = rootView.findViewById(R.id.tv_fan);
        tv_shop = rootView.findViewById(R.id.tv_shop);
        tv_desc = rootView.findViewById(R.id.tv_desc);
        btn_buy = rootView.findViewById(R.id.btn_buy);

        // Sets the status_bar spacer to the height from Util.getStatusBarHeight so the title row
        // starts below the system bar.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
        // 图片区是正方形
        banner1.getLayoutParams().height = screenWidth;
        banner1.setImageLoader(new GlideImageLoader());
        // Draws the list price with a strike-through line, so it reads as the price before the
        // group discount.
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        btn_buy.setText("去拼多多购买");

        iv_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The loading indicator opened here is closed by either callback of getGoodsDetailData, so
        // it never stays up after the request ends.
        loadProcess();
        getGoodsDetailData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == btn_buy) {
            // 推广链接带着用户，下单才能算到他的返现里
            if (!Util.isToken(getContext())) {
                // Without a token the login prompt is shown and no request is sent.
                showMsg401();
            } else {
                // The indicator stays up until the promotion request succeeds or fails.
                loadProcess();
                getPromotionUrlData();
            }
        }
    }

    /**
     * 商品详情
     */
    private void getGoodsDetailData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The long id is sent as its decimal string; for example, 12345 becomes "12345".
        params.put("goods_id", goods_id + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("拼多多商品详情接口", getContext(), "https://app.shop.example/api/v1/pinduoduo/goods_detail", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processGoodsDetailData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only a failure whose message contains "404" is reported; any other failure just
                // closes the indicator.
                if (e.getMessage() != null && e.getMessage().contains("404")) {
                    show("Not Found");
                }
            }
        });
    }

    private void processGoodsDetailData(String response) {
        try {
            JSONObject joj = new JSONObject(response);
            // A body with an error key is shown as a message, and none of the views are filled.
            if (joj.has("error")) {
                show(joj.optString("error", ""));
                return;
            }
            // getJSONObject throws when data is missing; the catch below only logs it.
            JSONObject data = joj.getJSONObject("data");
            // 价格、券额以分为单位
            tv_price.setText(Util.doubleToString(data.optInt("min_group_price") / 100.0));
            // Uses the same cents rule as the group price: a min_normal_price of 2590 becomes 25.9
            // before formatting and is shown after a ¥ sign. optInt gives 0 when the field is
            // absent.
            tv_oldprice.setText("¥" + Util.doubleToString(data.optInt("min_normal_price") / 100.0));
            tv_name.setText(data.optString("goods_name"));
            // coupon_discount is also in cents, so 300 shows as a 3-yuan coupon. A value of 0 or a
            // missing field hides the coupon label.
            int coupon = data.optInt("coupon_discount");
            if (coupon > 0) {
                tv_quan.setVisibility(View.VISIBLE);
                tv_quan.setText(Util.doubleToString(coupon / 100.0) + "元券");
            } else {
                tv_quan.setVisibility(View.GONE);
            }
            // The commission text is appended exactly as the server sends it, with no conversion
            // from cents.
            tv_fan.setText(getResources().getString(R.string.fanli_text) + data.optString("estimated_commission"));
            tv_shop.setText(data.optString("mall_name") + "  " + data.optString("sales_tip"));
            tv_desc.setText(data.optString("goods_desc"));

            List<String> images = new ArrayList<>();
            JSONArray gallery = data.optJSONArray("goods_gallery_urls");
            // Copies the gallery URLs in order; a missing array leaves the list empty instead of
            // throwing.
            for (int i = 0; gallery != null && i < gallery.length(); i++) {
                images.add(gallery.optString(i));
            }
            // Falls back to the single thumbnail so the banner has at least one entry. If the
            // thumbnail is missing too, optString adds an empty string.
            if (images.isEmpty()) {
                images.add(data.optString("goods_thumbnail_url"));
            }
            // start() runs after setImages so the banner builds its pages from this list.
            banner1.setImages(images);
            banner1.start();
        } catch (Exception e) {
            // Any parse failure is only logged. Views filled before the failure keep their new
            // text.
            LatteLogger.e("拼多多商品详情", e.getMessage());
        }
    }

    /**
     * 本用户的推广链接
     */
    private void getPromotionUrlData() {
        // Unlike the detail request, this one sends the user's token, read from shared preferences
        // under "Token", in the Authorization header.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("goods_id", goods_id + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("拼多多推广链接接口", getContext(), "https://app.shop.example/api/v1/pinduoduo/promotion_url", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                try {
                    JSONObject joj = new JSONObject(response);
                    // An error from the server is shown as text, and no page is opened.
                    if (joj.has("error")) {
                        show(joj.optString("error", ""));
                    } else {
                        String click_url = joj.getJSONObject("data").optString("click_url", "");
                        // An empty or missing click_url does nothing beyond the indicator already
                        // being closed.
                        if (!TextUtils.isEmpty(click_url)) {
                            getSupportDelegate().start(WebH5Delegate.newInstance(click_url));
                        }
                    }
                } catch (Exception e) {
                    LatteLogger.e("拼多多推广链接", e.getMessage());
                }
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    // A 401 brings up the login prompt, so an expired token behaves like having no
                    // token. A 404 shows "Not Found"; other failures are silent.
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("Not Found");
                    }
                }
            }
        });
    }
}
