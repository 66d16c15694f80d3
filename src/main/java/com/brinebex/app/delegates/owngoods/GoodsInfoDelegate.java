/*
 * Loads one product by id, shows its images, name, description and price, and lets the user pick
 * one value per specification to select a sku, then add it to the cart. getProductData fetches the
 * product, processProductData turns it into a Product and fills the views, initSpecifications
 * builds a row of clickable values for each specification, and each pick goes through showChoice
 * and updateSku. The choices map and the sku field are shared state: updateSku recomputes sku from
 * choices after every change, and the add-to-cart click needs a non-null sku before
 * postCartItemData runs.
 */
package com.brinebex.app.delegates.owngoods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.sku.bean.Product;
import com.brinebex.app.sku.bean.ProductImage;
import com.brinebex.app.sku.bean.Sku;
import com.brinebex.app.sku.bean.SkuAttribute;
import com.brinebex.app.ui.AddSubView;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.youth.banner.Banner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 自营商品详情：图片、名称、价格、描述；每个规格一行可选的值，选全后对应到一个sku（显示它的价格），
 * 选好数量加入购物车；"购物车"打开购物车页面。
 */
public class GoodsInfoDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private static final String PRODUCT_ID = "PRODUCT_ID";
    /**
     * Product id read from the arguments and appended to the detail URL.
     */
    private String product_id;

    private View status_bar;
    private View iv_back;
    private Banner banner1;
    private TextView tv_price, tv_name, tv_desc, tv_choice, tv_cart;
    private LinearLayout ll_specifications;
    private AddSubView add_sub;
    private Button btn_add_cart;

    /**
     * Set from the detail answer. The specification, sku and price code all read it, and they only
     * run after it has been set to a non-null value.
     */
    private Product product;
    /**
     * 规格名 -> 选中的值
     */
    private final Map<String, String> choices = new LinkedHashMap<>();
    /**
     * 选中的值对应的sku，没选全或没有这个组合时为 null
     */
    private Sku sku;
    /**
     * Units to add. It starts at 1, the same as the counter's minimum, and follows the counter's
     * changes.
     */
    private int quantity = 1;

    public static GoodsInfoDelegate newInstances(String productId) {
        GoodsInfoDelegate delegate = new GoodsInfoDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(PRODUCT_ID, productId);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            product_id = bundle.getString(PRODUCT_ID);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_goods_info;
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
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_desc = rootView.findViewById(R.id.tv_desc);
        tv_choice = rootView.findViewById(R.id.tv_choice);
        ll_specifications = rootView.findViewById(R.id.ll_specifications);
        add_sub = rootView.findViewById(R.id.add_sub);
        tv_cart = rootView.findViewById(R.id.tv_cart);
        btn_add_cart = rootView.findViewById(R.id.btn_add_cart);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
        // 图片区是正方形
        banner1.getLayoutParams().height = screenWidth;
        banner1.setImageLoader(new GlideImageLoader());

        iv_back.setOnClickListener(this);
        tv_cart.setOnClickListener(this);
        btn_add_cart.setOnClickListener(this);
        // Lower bound of the counter, matching the initial quantity of 1.
        add_sub.setMinValue(1);
        add_sub.setOnNumberChangeListener(new AddSubView.OnNumberChangeListener() {
            @Override
            public void onNumberChange(int value) {
                quantity = value;
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Loading starts when the delegate is first shown; either callback dismisses the
        // indicator.
        loadProcess();
        getProductData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == tv_cart) {
            // Both cart actions need a stored login token; without one, the login prompt from
            // showMsg401 is shown instead.
            if (!Util.isToken(getContext())) {
                showMsg401();
            } else {
                getSupportDelegate().start(new ShoppingCarDedegate());
            }
        } else if (v == btn_add_cart) {
            if (!Util.isToken(getContext())) {
                showMsg401();
            } else if (sku == null) {
                show(tv_choice.getText().toString());
            } else {
                loadProcess();
                postCartItemData();
            }
        }
    }

    /**
     * 商品详情
     */
    private void getProductData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The detail request carries no Authorization header, only a timestamp that makes each
        // query string distinct.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("自营商品详情接口", getContext(), "https://app.shop.example/api/v1/products/" + product_id, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processProductData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only a 404 is reported; other failures just dismiss the indicator and leave the
                // screen unfilled.
                if (e.getMessage() != null && e.getMessage().contains("404")) {
                    show("Not Found");
                }
            }
        });
    }

    private void processProductData(String response) {
        try {
            // This org.json parse only screens for an error key or a body that is not JSON; either
            // one stops here, before Product.get parses the full response.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Product.get builds the model; a null result leaves the screen unfilled.
        product = Product.get(getContext(), response);
        if (product == null) {
            return;
        }
        tv_name.setText(product.getName());
        tv_desc.setText(product.getDescription());
        List<String> images = new ArrayList<>();
        // A product without images gives the banner an empty list.
        if (product.getImages() != null) {
            for (ProductImage image : product.getImages()) {
                images.add(image.getUrl());
            }
        }
        banner1.setImages(images);
        banner1.start();
        initSpecifications();
    }

    /**
     * 每个规格一行：规格名，下面是它的值，点一个值选中它（再点取消）
     */
    private void initSpecifications() {
        // The views are rebuilt from scratch and choices is cleared, so a repeated load starts
        // with nothing selected.
        ll_specifications.removeAllViews();
        choices.clear();
        // getGroup maps each specification name to its values; each entry becomes a name label
        // followed by a horizontally scrolling row of value views.
        for (Map.Entry<String, List<String>> entry : product.getGroup().entrySet()) {
            final String name = entry.getKey();
            TextView tv_spec = new TextView(getContext());
            tv_spec.setText(name);
            tv_spec.setTextColor(getResources().getColor(R.color.text_color_gray));
            tv_spec.setPadding(0, DensityUtil.dp2px(getContext(), 10), 0, DensityUtil.dp2px(getContext(), 6));
            ll_specifications.addView(tv_spec);

            HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            final LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(row);
            ll_specifications.addView(scrollView);
            for (final String value : entry.getValue()) {
                TextView tv_value = new TextView(getContext());
                tv_value.setText(value);
                int padH = DensityUtil.dp2px(getContext(), 12);
                int padV = DensityUtil.dp2px(getContext(), 5);
                tv_value.setPadding(padH, padV, padH, padV);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = DensityUtil.dp2px(getContext(), 8);
                row.addView(tv_value, lp);
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the selected value deselects it. Clicking another value of the
                        // same specification replaces the choice, and in a LinkedHashMap that name
                        // keeps its position. Only this row is repainted, because the choices in
                        // the other rows did not change.
                        if (value.equals(choices.get(name))) {
                            choices.remove(name);
                        } else {
                            choices.put(name, value);
                        }
                        showChoice(row, name);
                        updateSku();
                    }
                });
            }
            // Paints the row once it is built. Nothing is selected yet, so every value gets the
            // unselected look.
            showChoice(row, name);
        }
        updateSku();
    }

    /**
     * 选中的值主题色底白字，其余灰底
     */
    private void showChoice(LinearLayout row, String name) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView tv_value = (TextView) row.getChildAt(i);
            // Matches by displayed text, so each value view's text must equal the value string
            // stored in choices.
            if (tv_value.getText().toString().equals(choices.get(name))) {
                tv_value.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                tv_value.setTextColor(getResources().getColor(R.color.text_color_whitefff));
            } else {
                tv_value.setBackgroundColor(0xFFF2F2F2);
                tv_value.setTextColor(getResources().getColor(R.color.text_color_black333));
            }
        }
    }

    /**
     * 按选中的值找sku：它的每个规格值都是选中的那个。显示它的价格，没有时显示价格范围
     */
    private void updateSku() {
        sku = null;
        // A sku is looked up only once every specification has a choice. A sku matches when it has
        // exactly as many attributes as there are choices and each attribute's value equals the
        // choice for its key; the first match wins. Example: choices 颜色=红 and 尺码=M match a sku
        // with attributes 颜色=红 and 尺码=M, but not a sku that has only 颜色=红.
        if (choices.size() == product.getGroup().size()) {
            for (Sku s : product.getSkus()) {
                // For a product with no specifications both sizes are 0, so the first sku with an
                // empty attribute list matches straight away.
                boolean match = s.getAttributes().size() == choices.size();
                for (SkuAttribute attribute : s.getAttributes()) {
                    match = match && attribute.getValue().equals(choices.get(attribute.getKey()));
                }
                if (match) {
                    sku = s;
                    break;
                }
            }
        }
        // 没有规格的商品只有一个sku，不用选
        tv_choice.setVisibility(product.getGroup().isEmpty() ? View.GONE : View.VISIBLE);
        if (sku != null) {
            tv_price.setText(sku.getPrice());
            StringBuilder chosen = new StringBuilder("已选：");
            // Values are listed in the map's order, with earlier choices first, e.g. 已选：红 M.
            for (String value : choices.values()) {
                chosen.append(value).append(" ");
            }
            tv_choice.setText(chosen.toString().trim());
        } else {
            // Without a sku, the product's range price is shown. The hint then says either that
            // the complete combination has no sku, or which specification names are still
            // unchosen, in group order, e.g. 请选择 尺码.
            tv_price.setText(product.getRange_price());
            if (choices.size() == product.getGroup().size()) {
                tv_choice.setText("该规格暂无商品");
            } else {
                StringBuilder missing = new StringBuilder("请选择");
                for (String name : product.getGroup().keySet()) {
                    if (!choices.containsKey(name)) {
                        missing.append(" ").append(name);
                    }
                }
                tv_choice.setText(missing.toString());
            }
        }
    }

    /**
     * 加入购物车
     */
    private void postCartItemData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // sku is non-null here, because onClick only calls this method after checking it.
        params.put("stock_keeping_unit_id", sku.getId() + "");
        params.put("quantity", quantity + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("加入购物车接口", getContext(), "https://app.shop.example/api/v1/cart_items", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // A JSON body with an error key shows that message. Any other body, including one
                // that is not JSON, is treated as success.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error")) {
                        show(jsonObject.optString("error", ""));
                        return;
                    }
                } catch (Exception e) {
                    // 空的回答也是加入成功
                }
                show("已加入购物车");
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Only 401 (login prompt) and 404 are reported; other failures only dismiss the
                // indicator.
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
}
