/*
 * Confirms an order from the cart. onLazyInitView starts the cart request (items and totals) and
 * the address-list request, and both use the same headers and failure handler. The address on
 * screen comes either from the first entry of the address list or from the picker page, whose
 * result arrives in onFragmentResult. Both paths go through setAddress, the only writer of
 * address_id. The confirm button posts only once an address is set and the cart list is non-empty,
 * and a successful post replaces this page with the payment page for the new order.
 */
package com.brinebex.app.delegates.owngoods;

import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.alipay.PayDelegate;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.addr.ChoiceAddressDelegate1;
import com.brinebex.app.entity.AddressBean;
import com.brinebex.app.entity.ShoppingCarBean;
import com.brinebex.app.ui.MyListView;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 确认订单：收货地址（可换）、购物车里的商品和合计，提交后服务端把购物车转成订单并清空购物车，
 * 再进入支付页。购物车结算时至少有一个地址，默认用第一个。
 */
public class SureOrderDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Request code for the address picker; onFragmentResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_ADDRESS = 1;

    /**
     * Views bound in onBindView; status_bar is a spacer view whose height is set to the system
     * status bar height.
     */
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private LinearLayout ll_addr;
    private TextView tv_name;
    private TextView tv_address;
    private MyListView lv;
    private TextView tv_total;
    private TextView tv_ok;

    /**
     * Backing list given to goodsAdapter; getShoppingCarData clears and refills this same
     * instance, so the adapter keeps pointing at it.
     */
    private List<ShoppingCarBean.DataBean> goodsDatas = new ArrayList<>();
    private CommonAdapter<ShoppingCarBean.DataBean> goodsAdapter;
    /**
     * Stays null until setAddress runs, and the confirm button refuses to submit while it is null.
     */
    private String address_id;//收货地址id

    @Override
    public Object setLayout() {
        return R.layout.delegate_sure_order;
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
        ll_addr = rootView.findViewById(R.id.ll_addr);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_address = rootView.findViewById(R.id.tv_address);
        lv = rootView.findViewById(R.id.lv);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_ok = rootView.findViewById(R.id.tv_ok);

        tv_title.setText("确认订单");
        // Gives the spacer view the status bar's height, so the title bar is drawn below the
        // system status bar.
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);

        // Each row is drawn with the item_tuikuan_goods layout from one cart item.
        goodsAdapter = new CommonAdapter<ShoppingCarBean.DataBean>(getContext(), goodsDatas, R.layout.item_tuikuan_goods) {
            @Override
            public void convert(BaseViewHolder holder, ShoppingCarBean.DataBean t) {
                // 规格用 "+" 连接，和购物车一样；没有规格时隐藏
                TextView tv_attr = holder.getView(R.id.tv_item_goodsattribute);
                String s = "";
                for (int i = 0; i < t.getSpecification_values().size(); i++) {
                    // Example: the values "红" and "L" give "红+L"; a single value gets no
                    // separator, and an empty list leaves s empty.
                    s += (i == 0 ? "" : "+") + t.getSpecification_values().get(i).getContent();
                }
                tv_attr.setText(s);
                tv_attr.setVisibility(s.isEmpty() ? View.GONE : View.VISIBLE);
                holder.setText(R.id.tv_item_goodsname, t.getProduct_name());
                // Shows the unit price and the count, e.g. price 99.00 and quantity 2 give "￥99.00
                // X2"; no line total is computed here.
                holder.setText(R.id.tv_item_goodsnum, "￥" + t.getPrice() + "  X" + t.getQuantity());
                // Loads the product image through GlideRoundTransform with a radius argument of 5.
                Glide.with(SureOrderDelegate.this.getContext())
                        .load(t.getImage_url())
                        .transform(new GlideRoundTransform(SureOrderDelegate.this.getContext(), 5))
                        .into((ImageView) holder.getView(R.id.iv_item_goodsimg));
            }
        };
        lv.setAdapter(goodsAdapter);

        iv_back.setOnClickListener(this);
        ll_addr.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // One loading indicator is shown for both requests below, and each of their success and
        // failure callbacks dismisses it.
        loadProcess();
        getShoppingCarData();
        getAddressData();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == ll_addr) {
            // 选好的地址由 ChoiceAddressDelegate1 的 setFragmentResult 带回
            startForResult(new ChoiceAddressDelegate1(), REQUEST_ADDRESS);
        } else if (v == tv_ok) {
            // The address is checked first, so with neither an address nor any items the user sees
            // the address prompt.
            if (address_id == null) {
                show("请先选择地址！");
            } else if (goodsDatas.size() == 0) {
                show("购物车是空的");
            } else {
                // postOrderData's success and failure callbacks both dismiss this indicator.
                loadProcess();
                postOrderData();
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results for other request codes; the picker's bundle is read
        // under the keys id, name, mobile and address.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            setAddress(data.getString("id"), data.getString("name"), data.getString("mobile"), data.getString("address"));
        }
    }

    /**
     * setAddress is the only writer of address_id, so the id sent with the order is the one that
     * matches the name and address on screen.
     */
    private void setAddress(String id, String name, String mobile, String address) {
        address_id = id;
        // Name and mobile share one line, separated by two spaces.
        tv_name.setText(name + "  " + mobile);
        tv_address.setText(address);
    }

    /**
     * Builds a fresh map on each call, so postOrderData can add Content-Type without it reaching
     * the GET requests; Authorization carries the value saved under "Token" in shared preferences.
     */
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        return headers;
    }

    /**
     * Shared failure handler. It always closes the loading indicator, then shows a message only
     * when the exception text contains 401 (via showMsg401) or 404; any other failure, or a null
     * message, shows nothing.
     */
    private NetConnectionNew.FailCallback failCallback() {
        return new NetConnectionNew.FailCallback() {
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
        };
    }

    /**
     * 购物车：商品和合计（合计以服务端为准）
     */
    private void getShoppingCarData() {
        Map<String, String> params = new HashMap<>();
        // Adds the current time in milliseconds, so each request carries a different time
        // parameter.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("获取购物车列表接口", getContext(), "https://app.igou.example/api/v1/cart_items", headers(), params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the response has an error key, the error text goes through show() and the
                    // list and total stay as they were.
                    if (jsonObject.has("error")) {
                        show(jsonObject.optString("error", ""));
                        return;
                    }
                    ShoppingCarBean bean = new Gson().fromJson(response, ShoppingCarBean.class);
                    // Clearing before adding makes a reload replace the rows instead of appending;
                    // a null data array leaves the list empty.
                    goodsDatas.clear();
                    if (bean.getData() != null) {
                        goodsDatas.addAll(bean.getData());
                    }
                    goodsAdapter.refreshDatas(goodsDatas);
                    // 积分为 "0.0" 时只显示金额
                    if (TextUtils.isEmpty(bean.getTotal_points()) || bean.getTotal_points().equals("0.0")) {
                        // Example: total_price 99.00 with total_points "0.0" shows "￥99.00"; with
                        // total_points "120" the else branch shows "￥99.00+120积分".
                        tv_total.setText("￥" + bean.getTotal_price());
                    } else {
                        tv_total.setText("￥" + bean.getTotal_price() + "+" + bean.getTotal_points() + "积分");
                    }
                } catch (Exception e) {
                }
            }
        }, failCallback());
    }

    /**
     * 收货地址：用户还没换过时默认第一个
     */
    private void getAddressData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // Asks for the first page of up to 100 addresses, though only the first entry is used
        // below.
        params.put("size", "100");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("地址列表接口", getContext(), "https://app.igou.example/api/v1/addresses", headers(), params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error")) {
                        show(jsonObject.optString("error", ""));
                        return;
                    }
                    AddressBean bean = new Gson().fromJson(response, AddressBean.class);
                    // The null check keeps an address already picked on the picker page if that
                    // result came back before this response; the id is turned into a String with +
                    // "" to match the picker's String id.
                    if (address_id == null && bean.getData() != null && bean.getData().size() > 0) {
                        AddressBean.DataBean first = bean.getData().get(0);
                        setAddress(first.getId() + "", first.getContact_name(), first.getMobile(), first.getAddress());
                    }
                } catch (Exception e) {
                }
            }
        }, failCallback());
    }

    /**
     * 下单：服务端用当前购物车生成订单，成功后本页换成支付页
     */
    private void postOrderData() {
        Map<String, String> headers = headers();
        // Form encoding for the POST body; only this request adds this header.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        Map<String, String> params = new HashMap<>();
        // address_id is non-null here because onClick checks it before calling this method.
        params.put("address_id", address_id);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("提交订单接口", getContext(), "https://app.igou.example/api/v1/orders", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error")) {
                        show(jsonObject.optString("error", ""));
                        return;
                    }
                    // optInt gives 0 and optString gives "" when id or number is missing, while a
                    // missing data object makes getJSONObject throw, so the catch ends the handler
                    // without a message.
                    JSONObject order = jsonObject.getJSONObject("data");
                    // startWithPop closes this page as the payment page opens, so leaving the
                    // payment page does not come back here; the order id is passed as a String
                    // together with the type "order" and the order number.
                    getSupportDelegate().startWithPop(PayDelegate.newInstances(order.optInt("id") + "", "order", order.optString("number")));
                } catch (Exception e) {
                }
            }
        }, failCallback());
    }
}
