/*
 * Shows the signed-in user's shopping cart and lets them change quantities, select items, delete
 * the selected ones and start checkout. Every time the screen becomes visible it fetches the cart
 * from the REST API, parses it with Gson into shoppingCarBean and shoppingCarListDatas, and binds
 * the list to a CommonAdapter. Quantity and delete requests each reload the cart when they
 * succeed, so the rows and totals always come from the latest server response. The isDelete flag
 * and the edit label's tag switch the bottom bar between the checkout row and the delete row. Each
 * request is preceded by loadProcess, and both of its callbacks call dismissLoadProcess.
 */
package com.brinebex.app.delegates.owngoods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.entity.AddressBean;
import com.brinebex.app.entity.ShoppingCarBean;
import com.brinebex.app.ui.AddSubView;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Handles clicks for the back arrow, checkout, delete and go-shopping views; the edit label gets
 * its own toggle listener in initListener.
 */
public class ShoppingCarDedegate extends LatterDelegate implements View.OnClickListener{
    private android.view.View status_bar;
    private android.widget.ImageView iv_back;
    private android.widget.TextView tv_shopcart_edit;
    private android.widget.ListView listview;
    private android.widget.LinearLayout ll_check_all;
    private android.widget.CheckBox checkboxAll;
    private android.widget.TextView tv_shopcart_total;
    private android.widget.Button btn_check_out;
    private android.widget.LinearLayout ll_delete;
    private android.widget.CheckBox cb_all;
    private android.widget.Button btn_delete;
    /**
     * Looked up in the fragment's root layout; each list row's quantity control is a separate
     * local lookup inside convert.
     */
    private com.brinebex.app.ui.AddSubView ddSubView;
    private android.widget.LinearLayout ll_empty_shopcart;
    private android.widget.ImageView iv_empty;
    private android.widget.TextView tv_gotoshopping;
    /**
     * While true, quantity changes in rows are not sent, and the bottom bar shows the delete row
     * instead of the checkout row.
     */
    private boolean isDelete = false;//当前状态是否处于删除状态
    /**
     * Stored as the tag on tv_shopcart_edit and read back by its click listener to decide which
     * mode the next tap enters.
     */
    private static final int ACTION_EDIT=1;
    private static final int ACTION_COMPLETE=2;
    /**
     * Last successfully parsed cart response; reGetPrice reads its totals and returns early while
     * it is still null.
     */
    private ShoppingCarBean shoppingCarBean;
    /**
     * Rows of the last cart response, and the holder of each row's selected flag; it is null until
     * the first response, so the adapter starts with a null list.
     */
    private List<ShoppingCarBean.DataBean> shoppingCarListDatas;
    private CommonAdapter<ShoppingCarBean.DataBean> adapter;

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_shoppingcar;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Util.setStatusBarMode(_mActivity, true);//设置状态栏模式
        loadProcess();
        getShoppingCarListData();
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    private void initViews(View rootView) {
        status_bar = (View) rootView.findViewById(R.id.status_bar);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        tv_shopcart_edit = (TextView) rootView.findViewById(R.id.tv_shopcart_edit);
        listview = (ListView) rootView.findViewById(R.id.listview);
        ll_check_all = (LinearLayout) rootView.findViewById(R.id.ll_check_all);
        checkboxAll = (CheckBox) rootView.findViewById(R.id.checkbox_all);
        tv_shopcart_total = (TextView) rootView.findViewById(R.id.tv_shopcart_total);
        btn_check_out = (Button) rootView.findViewById(R.id.btn_check_out);
        ll_delete = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        cb_all = (CheckBox) rootView.findViewById(R.id.cb_all);
        btn_delete = (Button) rootView.findViewById(R.id.btn_delete);
        ddSubView = (AddSubView) rootView.findViewById(R.id.ddSubView);
        ll_empty_shopcart = (LinearLayout) rootView.findViewById(R.id.ll_empty_shopcart);
        iv_empty = (ImageView) rootView.findViewById(R.id.iv_empty);
        tv_gotoshopping = (TextView) rootView.findViewById(R.id.tv_gotoshopping);
    }

    /**
     * Sizes the spacer view to the system status bar height so the content starts below it.
     */
    private void initViewsParams() {
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    private void initAdapter() {
        // Built once with the current, possibly null, list; later responses swap the data in
        // through refreshDatas rather than creating a new adapter.
        adapter = new CommonAdapter<ShoppingCarBean.DataBean>(getContext(), shoppingCarListDatas, R.layout.item_shop_cart) {
            @Override
            public void convert(BaseViewHolder holder, final ShoppingCarBean.DataBean item) {
                TextView tv_sx1 = (TextView) holder.getView(R.id.tv_sx1);
                // With no specifications the line is hidden; otherwise the contents are joined
                // with "+", so "Red" and "XL" give "Red+XL".
                if (item.getSpecification_values().size() == 0) {//规格型号的数量
                    tv_sx1.setVisibility(View.GONE);
                } else {
                    String guiGeStr = "";
                    for (int i = 0; i < item.getSpecification_values().size(); i++) {
                        if (i == 0) {
                            guiGeStr = item.getSpecification_values().get(i).getContent();
                        } else {
                            guiGeStr = guiGeStr + "+" + item.getSpecification_values().get(i).getContent();
                        }
                    }
                    holder.setText(R.id.tv_sx1, guiGeStr);
                    tv_sx1.setVisibility(View.VISIBLE);
                }

                holder.setText(R.id.tv_desc_gov, item.getProduct_name());
                holder.setText(R.id.tv_price_gov, "￥" + item.getPrice());
                ImageView iv_gov = (ImageView) holder.getView(R.id.iv_gov);
                Glide.with(getContext()).load(item.getImage_url()).transform(new GlideRoundTransform(getContext(), 5)).into((ImageView) holder.getView(R.id.iv_gov));
                CheckBox cb_gov = (CheckBox) holder.getView(R.id.cb_gov);
                // Set on every bind because ListView reuses row views; without this a recycled row
                // would show the previous item's check state.
                cb_gov.setChecked(item.isSelected());
                cb_gov.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the bean's flag, redraws, then brings both select-all boxes in
                        // line and redisplays the total.
                        item.setSelected(!item.isSelected());
                        adapter.notifyDataSetChanged();
                        checkAll();
                        reGetPrice();
                    }
                });

                AddSubView ddSubView = (AddSubView) holder.getView(R.id.ddSubView);
                // The row control limits quantity to between 1 and 10.
                ddSubView.setValue(item.getQuantity());
                ddSubView.setMinValue(1);
                ddSubView.setMaxValue(10);
                ddSubView.setOnNumberChangeListener(new AddSubView.OnNumberChangeListener() {
                    @Override
                    public void onNumberChange(int number) {
                        // In delete mode the change stays local; otherwise a PATCH is sent, and
                        // its success reloads the whole cart.
                        if (!isDelete) {
                            loadProcess();
                            patchCarItemData(item.getId(), number);
                        }
                    }
                });
            }
        };
        listview.setAdapter(adapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_shopcart_edit.setOnClickListener(this);
        tv_gotoshopping.setOnClickListener(this);
        btn_check_out.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // The listener set below replaces the one registered above, so taps on the edit label
        // reach this toggle and never the fragment's onClick.
        tv_shopcart_edit.setTag(ACTION_EDIT);
        tv_shopcart_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag always holds an Integer set by initListener, showDelete or hideDelete,
                // so the unboxing cast does not fail.
                int action= (Integer) v.getTag();
                if(action==ACTION_EDIT){//点击编辑开始进入编辑状态
                   showDelete();
                }else{//点击完成进入完成状态
                    hideDelete();

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every button handled here except the edit toggle and the back arrow requires a stored
        // token, otherwise the 401 message is shown.
        if (!Util.isToken(getContext()) && v != iv_back) {
            showMsg401();
        } else {
            if (v == iv_back) {
                pop();
            } else if (v == btn_check_out) {
                // Checkout first asks for the address list; processAddressData picks the next
                // screen.
                loadProcess();
                getAddressData();
            } else if (v == btn_delete) {//删除购物车物品
                deleteData();
                // The count is read right after the delete requests are sent, before any response;
                // the reload after each successful delete also reaches emptyShoppingCart when no
                // rows remain.
                if (adapter.getCount() == 0) {
                    emptyShoppingCart();
                }
            } else if (v == tv_gotoshopping) {//去购物
                getSupportDelegate().start(SearchAllDelegate.gotoTab(4));
            }
        }
    }

    /**
     * 显示删除的按钮
     */
    private void showDelete() {
        tv_shopcart_edit.setTag(ACTION_COMPLETE);
        tv_shopcart_edit.setText("完成");
        if(adapter!=null){
            checkAll_none(false);
            checkAll();
        }
        ll_delete.setVisibility(View.VISIBLE);
        ll_check_all.setVisibility(View.GONE);
        isDelete=true;
    }

    /**
     * 隐藏删除的按钮
     */
    private void hideDelete() {
        tv_shopcart_edit.setTag(ACTION_EDIT);
        tv_shopcart_edit.setText("编辑");
        if(adapter!=null){
            checkAll_none(true);
            checkAll();
            reGetPrice();
        }
        ll_delete.setVisibility(View.GONE);
        ll_check_all.setVisibility(View.VISIBLE);
        isDelete=false;
    }

    /**
     * 重新计算价格
     */
    private void reGetPrice() {
        // The total comes from the server's cart totals, not from the current selection. Points
        // are dropped only when the string is exactly "0.0". Price "25.00" with points "10.0"
        // shows "￥25.00+10.0积分". Before the first list response there are no totals yet.
        if (shoppingCarBean == null) {
            return;
        }
        if(!TextUtils.isEmpty(shoppingCarBean.getTotal_price())){
            if(!TextUtils.isEmpty(shoppingCarBean.getTotal_points())){
                //积分为0的情况,不显示积分
                if (shoppingCarBean.getTotal_points().equals("0.0")) {
                    tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price());
                }else{
                    tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price()+"+"+shoppingCarBean.getTotal_points()+"积分");
                }
            }else{
                tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price());
            }
        }
    }

    /**
     * 当购物车数据为空的时候
     */
    private void emptyShoppingCart() {
        ll_empty_shopcart.setVisibility(View.VISIBLE);
        tv_shopcart_edit.setVisibility(View.GONE);
        // 退出删除模式，下次有商品时显示结算栏
        hideDelete();
        ll_check_all.setVisibility(View.GONE);
    }

    /**
     * 当购物车不是空的时候
     */
    private void noEmptyShoppingCart() {
        ll_empty_shopcart.setVisibility(View.GONE);
        tv_shopcart_edit.setVisibility(View.VISIBLE);
        ll_check_all.setVisibility(View.VISIBLE);
    }
    //全选或全不选
    private void checkAll_none(boolean isChecked) {
        if(shoppingCarListDatas!=null&&shoppingCarListDatas.size()>0){
            for(int i=0;i<shoppingCarListDatas.size();i++){
                shoppingCarListDatas.get(i).setSelected(isChecked);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断是否全选
     */
    private void checkAll() {
        if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
            int j = 0;
            for (int i = 0; i < shoppingCarListDatas.size(); i++) {
                if (shoppingCarListDatas.get(i).isSelected()) {
                    j = j + 1;
                } else {
                    checkboxAll.setChecked(false);
                    cb_all.setChecked(false);
                }
            }
            if (j == shoppingCarListDatas.size()) {
                checkboxAll.setChecked(true);
                cb_all.setChecked(true);
            }
        } else {//当没有数据的时候
            checkboxAll.setChecked(false);
            cb_all.setChecked(false);
        }
    }
    /**
     * 删除购物车数据
     */
    public void deleteData() {
        // Sends one DELETE per selected row, each with its own progress call. With two rows
        // selected there are two requests, and each success triggers its own cart reload.
        if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
            for (int i = 0; i < shoppingCarListDatas.size(); i++) {
                ShoppingCarBean.DataBean bean = shoppingCarListDatas.get(i);
                if (bean.isSelected()) {
                    //删除指定id的item
                    loadProcess();
                    getDeleteItemData(bean.getId());
                }
            }
        }
    }

    /**
     * 获取购物车列表信息
     */
    public void getShoppingCarListData() {
        String url = "https://app.store.example/api/v1/cart_items";
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // The stored "Token" string is sent as the Authorization header exactly as saved.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Each request carries the current time in milliseconds as a "time" parameter.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("获取购物车列表接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                dismissLoadProcess();
                processShoppingCarListData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int errorCode) {
                dismissLoadProcess();
                // Failures are classified only by searching the exception message: "401" shows the
                // login message and "404" shows "Not Found". Any other failure, or a null message,
                // only hides the progress indicator.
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
     * A body with an "error" key shows that text. Otherwise the cart is parsed: a non-empty list
     * fills the screen, and an empty or missing list shows the empty view. Malformed JSON or any
     * other exception shows a data error message.
     */
    private void processShoppingCarListData(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                String json_error = jsonObject.optString("error", "");
                show(json_error);
            } else {
                shoppingCarBean = parseShoppingCarListJson(response);
                // The list comes from a second parse of the same response, so it is a separate
                // object from shoppingCarBean's own data list.
                shoppingCarListDatas = parseShoppingCarListJson(response).getData();
                if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
                    noEmptyShoppingCart();
                    // noEmptyShoppingCart has just shown the checkout row, so it is hidden again
                    // here while delete mode is on.
                    if(isDelete){
                        ll_check_all.setVisibility(View.GONE);
                    }else{
                        ll_check_all.setVisibility(View.VISIBLE);
                    }
                    adapter.refreshDatas(shoppingCarListDatas);
                    if(!TextUtils.isEmpty(shoppingCarBean.getTotal_price())){
                        // This first total shows only the price; the points part appears once
                        // reGetPrice runs after a selection change.
                        tv_shopcart_total.setText("￥"+shoppingCarBean.getTotal_price());
                    }

                    //判断是否全选
                    checkAll();

                    // Both listeners are attached again on every non-empty response, and each new
                    // one replaces the previous one. The checkout box applies its new state to
                    // every row and redisplays the total, while the delete-bar box only changes
                    // the selection.
                    checkboxAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked=checkboxAll.isChecked();
                            checkAll_none(isChecked);
                            reGetPrice();
                        }
                    });

                    //点击编辑全选按钮的时候
                    cb_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked=cb_all.isChecked();
                            checkAll_none(isChecked);
                        }
                    });
                } else {
                    //当购物车数据为空
                    if(adapter!=null){
                        // Clears the old rows when the server returns an empty or missing list.
                        adapter.refreshDatas(shoppingCarListDatas);
                    }
                    emptyShoppingCart();
                }
            }
        } catch (Exception e) {
            show("数据异常");
        }
    }

    /**
     * Gson maps the whole response onto ShoppingCarBean; a JSON syntax error throws and is caught
     * by the caller's catch block.
     */
    private ShoppingCarBean parseShoppingCarListJson(final String response) {
        Gson gson = new Gson();
        ShoppingCarBean shoppingCarListBeans = gson.fromJson(response, ShoppingCarBean.class);
        return shoppingCarListBeans;
    }

    /**
     * 删除指定id的item
     *
     * @param id
     */
    private void getDeleteItemData(int id) {
        // The row id goes into the path of a DELETE request.
        String url = "https://app.store.example/api/v1/cart_items/" + id;
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.delete("删除指定id的item接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                dismissLoadProcess();
                // The cart is reloaded even when the body carries an error message, so the screen
                // matches what the server holds.
                processDeleteItemData(response);
                getShoppingCarListData();
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int errorCode) {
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
     * An "error" key is shown as a message; a body that is not a JSON object is ignored without
     * any message.
     */
    private void processDeleteItemData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                String json_error = jsonObject.optString("error", "");
                show(json_error);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 修改购物车商品数量
     *
     * @param id
     * @param number
     */
    private void patchCarItemData(int id, int number) {
        // The new quantity is sent as a string parameter, and on success the reload refreshes both
        // the row value and the totals.
        String url = "https://app.store.example/api/v1/cart_items/" + id;
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("quantity", number + "");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.patch("修改购物车商品数量接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                dismissLoadProcess();
                processPatchCarItemData(response);
                getShoppingCarListData();
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int errorCode) {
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
     * Same handling as the delete response: a server error is shown, and a parse failure is
     * silently ignored.
     */
    private void processPatchCarItemData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                String json_error = jsonObject.optString("error", "");
                show(json_error);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the first page of up to 100 addresses; only whether any address exists is used.
     */
    private void getAddressData() {
        String url = "https://app.store.example/api/v1/addresses";
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("page", "1");
        params.put("size", "100");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("地址列表接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                dismissLoadProcess();
                processAddressData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int errorCode) {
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

    private void processAddressData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                String json_error = jsonObject.optString("error", "");
                show(json_error);
            } else {
                // With at least one address, checkout goes to SureOrderDelegate; with none, the
                // user is sent to MyAddressDelegate first.
                if (parseAdrJson(response).getData() != null && parseAdrJson(response).getData().size() > 0) {
                    getSupportDelegate().start(new SureOrderDelegate());
                } else {
                    getSupportDelegate().start(new MyAddressDelegate());
                }

            }
        } catch (Exception e) {
            show("数据异常");
        }
    }

    /**
     * Maps the address response onto AddressBean; parse errors are handled by processAddressData's
     * catch block.
     */
    private AddressBean parseAdrJson(String response) {
        Gson gson = new Gson();
        AddressBean addressBean = gson.fromJson(response, AddressBean.class);
        return addressBean;
    }
}
