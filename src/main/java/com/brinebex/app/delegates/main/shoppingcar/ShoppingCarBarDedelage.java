/*
 * Shows the signed-in user's shopping cart as a list with per-item checkboxes and quantity
 * steppers, and lets the user change quantities, delete selected items or go to checkout. Each
 * time the screen becomes visible it fetches the cart. The parsed response replaces
 * shoppingCarBean and shoppingCarListDatas and is pushed into the list adapter. A quantity change
 * sends a PATCH and a delete sends one DELETE per selected item, and both refetch the whole cart
 * on success, so totals always come from the server. The isDelete flag switches the bottom area
 * between the check-all bar with the total and checkout, and the delete bar. Checkout loads the
 * address list and, depending on whether it is empty, opens order confirmation or the address
 * screen.
 */
package com.brinebex.app.delegates.main.shoppingcar;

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
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.OnBackDelegate;
import com.brinebex.app.delegates.owngoods.SureOrderDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.entity.AddressBean;
import com.brinebex.app.entity.ShoppingCarBean;
import com.brinebex.app.ui.AddSubView;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Both the row callbacks and the network callbacks read the shared fields shoppingCarBean,
 * shoppingCarListDatas and isDelete, and update them from the UI thread.
 */
public class ShoppingCarBarDedelage extends OnBackDelegate implements View.OnClickListener {
    /**
     * These are the two tag values stored on the edit toggle: ACTION_EDIT means the next tap
     * enters delete mode, and ACTION_COMPLETE means it leaves it.
     */
    private static final int ACTION_EDIT = 1;
    private static final int ACTION_COMPLETE = 2;
    private View status_bar;
    private ImageView iv_back;
    private TextView tv_shopcart_edit;
    private ListView listview;
    private LinearLayout ll_check_all;
    private CheckBox checkboxAll;
    private TextView tv_shopcart_total;
    private Button btn_check_out;
    private LinearLayout ll_delete;
    private CheckBox cb_all;
    private Button btn_delete;
    /**
     * This is the whole parsed cart response, kept for its total price and points; it stays null
     * until the first successful fetch, and reGetPrice does nothing while it is null.
     */
    private ShoppingCarBean shoppingCarBean;
    /**
     * This holds the rows shown in the list and is replaced on every fetch; a null list and an
     * empty one are both treated as an empty cart.
     */
    private List<ShoppingCarBean.DataBean> shoppingCarListDatas;
    private CommonAdapter<ShoppingCarBean.DataBean> adapter;
    /**
     * This is true while the delete bar is shown, and it stops quantity changes from being sent to
     * the server.
     */
    private boolean isDelete = false;
    /**
     * This stepper is found at the root layout; each list row binds its own separate stepper
     * inside convert.
     */
    private AddSubView ddSubView;
    private LinearLayout ll_empty_shopcart;
    private ImageView iv_empty;
    private TextView tv_gotoshopping;

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_shoppingcar;
    }

    /**
     * The cart is refetched on every visit so that quantities and totals match the server; the
     * progress indicator started here is dismissed in both the success and failure callbacks.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Util.setStatusBarMode(_mActivity, true);

        loadProcess();
        getShoppingCarListData();
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Views must be looked up first, because the layout, adapter and listener steps all
        // dereference the fields it fills.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();

    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);

        tv_shopcart_edit = rootView.findViewById(R.id.tv_shopcart_edit);
        listview = rootView.findViewById(R.id.listview);

        ll_check_all = rootView.findViewById(R.id.ll_check_all);
        checkboxAll = rootView.findViewById(R.id.checkbox_all);
        tv_shopcart_total = rootView.findViewById(R.id.tv_shopcart_total);
        btn_check_out = rootView.findViewById(R.id.btn_check_out);
        ll_delete = rootView.findViewById(R.id.ll_delete);
        cb_all = rootView.findViewById(R.id.cb_all);
        btn_delete = rootView.findViewById(R.id.btn_delete);

        ddSubView = rootView.findViewById(R.id.ddSubView);

        ll_empty_shopcart = rootView.findViewById(R.id.ll_empty_shopcart);
        iv_empty = rootView.findViewById(R.id.iv_empty);
        tv_gotoshopping = rootView.findViewById(R.id.tv_gotoshopping);
    }

    private void initViewsParams() {
        iv_back.setVisibility(View.GONE);


        // The status bar placeholder gets the system status bar's height, so the page content
        // starts below it.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

    }

    private void initAdapter() {
        // The adapter is built once around the current list field; later data arrives through
        // refreshDatas rather than by creating a new adapter.
        adapter = new CommonAdapter<ShoppingCarBean.DataBean>(getContext(), shoppingCarListDatas,
                R.layout.item_shop_cart) {


            @Override
            public void convert(BaseViewHolder holder, final ShoppingCarBean.DataBean t) {

                TextView tv_sx1 = (TextView) holder.getView(R.id.tv_sx1); //规格 多
                // Specification contents are joined with "+". For example, "Red" and "XL" give
                // "Red+XL"; an empty list hides the label instead.
                if (t.getSpecification_values().size() == 0) {
                    tv_sx1.setVisibility(View.GONE);
                } else {
                    String s = "";
                    for (int i = 0; i < t.getSpecification_values().size(); i++) {
                        if (i == 0) {
                            s = t.getSpecification_values().get(i).getContent();

                        } else {
                            s = s + "+" + t.getSpecification_values().get(i).getContent();
                        }
                    }
                    holder.setText(R.id.tv_sx1, s);
                    tv_sx1.setVisibility(View.VISIBLE);
                }
                holder.setText(R.id.tv_desc_gov, t.getProduct_name());
                holder.setText(R.id.tv_price_gov, "￥" + t.getPrice());

                ImageView iv_gov = (ImageView) holder.getView(R.id.iv_gov);
                //图片
                Glide.with(ShoppingCarBarDedelage.this.getContext())
                        .load(t.getImage_url())
                        .transform(new GlideRoundTransform(ShoppingCarBarDedelage.this.getContext(), 5))
                        .into((ImageView) holder.getView(R.id.iv_gov));

                final CheckBox cb_check = (CheckBox) holder.getView(R.id.cb_gov);
                // Selection lives in the bean, not the view, so every bind sets the checkbox from
                // isSelected.
                cb_check.setChecked(t.isSelected());

                cb_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After flipping the bean, the list is redrawn, both check-all boxes are
                        // recomputed and the total label is rewritten, in that order.
                        t.setSelected(!t.isSelected());
                        adapter.notifyDataSetChanged();//刷新状态
                        checkAll();
                        reGetPrice();
                    }
                });

                AddSubView ddSubView = (AddSubView) holder.getView(R.id.ddSubView);
                ddSubView.setValue(t.getQuantity());
                // These are the bounds handed to the row stepper, so quantities from 1 to 10 can
                // be chosen here.
                ddSubView.setMinValue(1);
                ddSubView.setMaxValue(10);
                ddSubView.setOnNumberChangeListener(new AddSubView.OnNumberChangeListener() {
                    @Override
                    public void onNumberChange(int value) {

                        // In delete mode quantity changes stay local; otherwise the new value is
                        // PATCHed and the list is refetched, which rebinds the stepper with the
                        // server's quantity.
                        if (!isDelete) {
                            loadProcess();
                            patchCarItemData(t.getId(), value);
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

        // The tag starts as ACTION_EDIT. Because a view keeps only one click listener, this
        // listener replaces the one set to this class above, so edit taps never reach
        // onClick(View).
        tv_shopcart_edit.setTag(ACTION_EDIT);
        tv_shopcart_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if (tag == ACTION_EDIT) {
                    showDelete();
                } else {
                    hideDelete();
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        // Every click routed here needs a stored token first; without one, only the 401 message is
        // shown and nothing else runs.
        if(!Util.isToken(getContext())){
            showMsg401();
            return ;
        }
        if (v == iv_back) {
            //返回
            pop();
        } else if (v == btn_check_out) {//结算

            // Checkout first asks for the address list; processAddressData picks the next screen.
            loadProcess();
            getAddressData();

        } else if (v == btn_delete) {//删除
            // deleteData only starts asynchronous DELETE requests; each success triggers its own
            // refetch, which updates the list later.
            deleteData();

            if (adapter.getCount() == 0) {
                emptyShoppingCart();
            }

        } else if (v == tv_gotoshopping) {//去逛逛
            ((MainDelegate)this.getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(4));

        }
    }

    /**
     * Entering delete mode clears every selection, so the delete bar starts with nothing chosen,
     * and checkAll then sets both check-all boxes to unchecked.
     */
    private void showDelete() {
        tv_shopcart_edit.setTag(ACTION_COMPLETE);
        tv_shopcart_edit.setText("完成");
        if (adapter != null) {
            checkAll_none(false);
            checkAll();
        }

        ll_delete.setVisibility(View.VISIBLE);
        ll_check_all.setVisibility(View.GONE);
        isDelete = true;
    }

    /**
     * Leaving delete mode selects every item again, syncs both check-all boxes to checked and
     * redraws the total.
     */
    private void hideDelete() {
        tv_shopcart_edit.setTag(ACTION_EDIT);
        tv_shopcart_edit.setText("编辑");
        if (adapter != null) {
            checkAll_none(true);
            checkAll();
            reGetPrice();
        }
        ll_delete.setVisibility(View.GONE);
        ll_check_all.setVisibility(View.VISIBLE);

        isDelete = false;
    }

    /**
     * 重新获取总价
     */
    private void reGetPrice() {
        if (shoppingCarBean == null) {
            return;
        }
        // An empty total price leaves the label as it was.
        if (!TextUtils.isEmpty(shoppingCarBean.getTotal_price())) {
            if (!TextUtils.isEmpty(shoppingCarBean.getTotal_points())) {
                // The comparison is on the exact string "0.0". For example, price "12.50" with
                // points "3.0" shows "￥12.50+3.0积分", and with points "0.0" it shows "￥12.50".
                if(shoppingCarBean.getTotal_points().equals("0.0")){
                    tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price());

                }else{
                    tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price() + "+" + shoppingCarBean.getTotal_points() + "积分");

                }
            } else {
                tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price());
            }
        }


    }

    /**
     * 显示空购物车
     */
    private void emptyShoppingCart() {
        // The edit toggle is hidden as well, so delete mode can't be entered on an empty cart,
        // and delete mode ends, so the next non-empty cart shows the check-all bar.
        ll_empty_shopcart.setVisibility(View.VISIBLE);
        tv_shopcart_edit.setVisibility(View.GONE);
        hideDelete();
        ll_check_all.setVisibility(View.GONE);
    }

    /**
     * This reverses emptyShoppingCart; in delete mode processShoppingCarListData hides the
     * check-all bar again right after calling it.
     */
    private void noEmptyShoppingCart() {
        ll_empty_shopcart.setVisibility(View.GONE);
        tv_shopcart_edit.setVisibility(View.VISIBLE);
        ll_check_all.setVisibility(View.VISIBLE);
    }

    /**
     * 全选或者全不选
     *
     * @param isCheckAll
     */
    private void checkAll_none(boolean isCheckAll) {
        // A null or empty list is a no-op; otherwise every item gets the same flag.
        if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
            for (int i = 0; i < shoppingCarListDatas.size(); i++) {
                shoppingCarListDatas.get(i).setSelected(isCheckAll);
                adapter.notifyDataSetChanged();//刷新状态
            }
        }
    }

    /**
     * Both the normal bar's box and the delete bar's box are kept in step. They are set checked
     * only when every item is selected; for example, 2 of 3 selected gives j=2, which is not 3, so
     * both stay unchecked. An empty or null list unchecks both.
     */
    private void checkAll() {
        if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
            int j = 0;
            for (int i = 0; i < shoppingCarListDatas.size(); i++) {
                ShoppingCarBean.DataBean gov = shoppingCarListDatas.get(i);
                if (!gov.isSelected()) {
                    checkboxAll.setChecked(false);
                    cb_all.setChecked(false);
                } else {
                    j++;
                }
            }
            if (j == shoppingCarListDatas.size()) {
                checkboxAll.setChecked(true);
                cb_all.setChecked(true);
            }
        } else {
            checkboxAll.setChecked(false);
            cb_all.setChecked(false);
        }
    }


    /**
     * 删除选中数据
     */
    public void deleteData() {
        // One request is sent per selected item, each with its own progress call, and each success
        // refetches the cart.
        if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
            for (int i = 0; i < shoppingCarListDatas.size(); i++) {
                ShoppingCarBean.DataBean gov = shoppingCarListDatas.get(i);
                if (gov.isSelected()) {
                    loadProcess();
                    getDeleteItemData(gov.getId());
                }
            }
        }
    }


    public void getShoppingCarListData() {

        String url = "https://app.igou.example/api/v1/cart_items";


        Map<String, String> headers;
        Map<String, String> params;

        headers = new HashMap<>();
        params = new HashMap<>();

        headers.put("Accept", "application/json");
        // The stored token is sent as the Authorization value exactly as saved.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));


        // A fresh millisecond timestamp goes with every request.
        params.put("time", System.currentTimeMillis() + "");

        // On success the progress is hidden and the body parsed. On failure only messages
        // containing "401" or "404" produce feedback; any other failure just hides the progress.
        NetConnectionNew.get("获取购物车列表接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {


            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processShoppingCarListData(response);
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

    private void processShoppingCarListData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An "error" key in the body means a server-side refusal; the message is shown and the
            // current list and totals stay untouched.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            // The bean keeps the totals for reGetPrice, and its data list drives the rows.
            shoppingCarBean = parseShoppingCarListJson(response);
            shoppingCarListDatas = parseShoppingCarListJson(response).getData();
            if (shoppingCarListDatas != null && shoppingCarListDatas.size() > 0) {
                //有数据

                //刷新
                noEmptyShoppingCart();
                // noEmptyShoppingCart always shows the check-all bar, so delete mode has to hide
                // it again to keep only the delete bar visible.
                if (isDelete) {
                    ll_check_all.setVisibility(View.GONE);

                } else {
                    ll_check_all.setVisibility(View.VISIBLE);
                }

                adapter.refreshDatas(shoppingCarListDatas);
                if (!TextUtils.isEmpty(shoppingCarBean.getTotal_price())) {
                    // This sets the price alone, without points; the points suffix appears only
                    // once reGetPrice runs after a selection change.
                    tv_shopcart_total.setText("￥" + shoppingCarBean.getTotal_price());
                }
                checkAll();
                // The click has already toggled the box, so its new state is applied to every item
                // and the total is redrawn.
                checkboxAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = checkboxAll.isChecked();//当前最新状态
                        checkAll_none(isChecked);
                        reGetPrice();
                    }
                });

                // The delete bar's box only selects or deselects items; no total is shown in
                // delete mode.
                cb_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = cb_all.isChecked();
                        checkAll_none(isChecked);
                    }
                });
            } else {
                //什么都没有   空空如也
                if (adapter != null) {
                    adapter.refreshDatas(shoppingCarListDatas);
                }
                emptyShoppingCart();

            }


        } catch (Exception e) {
            LatteLogger.e("获取购物车列表接口", e.getMessage());
            show("数据异常");
        }

    }

    /**
     * The whole response body is mapped onto ShoppingCarBean with a new Gson instance each call.
     */
    private ShoppingCarBean parseShoppingCarListJson(String response) {
        Gson gson = new Gson();
        ShoppingCarBean shoppingCarBean = gson.fromJson(response, ShoppingCarBean.class);
        return shoppingCarBean;
    }


    /**
     * 删除指定id的item
     */

    private void getDeleteItemData(int id) {
        // The item's id is appended to the cart path to target a single entry.
        String url = "https://app.igou.example/api/v1/cart_items/" + id;


        Map<String, String> headers;
        Map<String, String> params;

        headers = new HashMap<>();
        params = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));


        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.delete("删除指定id的item接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // An error body is shown, but the cart is refetched anyway, so the list reflects
                // what the server really kept.
                processDeleteItemData(response);

                getShoppingCarListData();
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
     * A body that is not JSON is ignored; only an explicit "error" key produces a message.
     */
    private void processDeleteItemData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 修改商品数量
     *
     * @param id
     * @param quantity
     */
    private void patchCarItemData(int id, int quantity) {
        String url = "https://app.igou.example/api/v1/cart_items/" + id;
        Map<String, String> headers;
        Map<String, String> params;

        headers = new HashMap<>();
        params = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        // The new quantity is sent as its decimal string form.
        params.put("quantity", quantity + "");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.patch("修改购物车商品数量接口", getContext(), url, headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                //修改商品数量--------
                dismissLoadProcess();
                processPatchCarItemData(response);

                // The list is refetched after the update so the totals come from the server, not
                // from local arithmetic.
                getShoppingCarListData();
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
     * This matches processDeleteItemData: only an "error" key is reported, and unparseable bodies
     * pass silently.
     */
    private void processPatchCarItemData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取地址列表
     */
    private void getAddressData() {
        Map<String, String> headers;
        Map<String, String> params;

        headers = new HashMap<>();
        params = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        // Only the first page of up to 100 addresses is requested; processAddressData uses only
        // whether the list is empty.
        params.put("page", "1");
        params.put("size", "100");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("地址列表接口", getContext(), "https://app.igou.example/api/v1/addresses", headers, params, new NetConnectionNew.SuccessCallback() {


            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processAddressData(response);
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

    private void processAddressData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            // A non-empty address list leads to order confirmation; a null or empty one opens the
            // address screen. Both are started through the parent MainDelegate, so this screen
            // must be hosted by one.
            if (parseAdrJson(response).getData() != null && parseAdrJson(response).getData().size() > 0) {

                ((MainDelegate) this.getParentFragment()).getSupportDelegate().start(new SureOrderDelegate());
            } else {
                ((MainDelegate) this.getParentFragment()).getSupportDelegate().start(new MyAddressDelegate());


            }
        } catch (Exception e) {
            LatteLogger.e("地址列表接口", e.getMessage());
            show("数据异常");
        }
    }

    /**
     * The address response is mapped onto AddressBean; processAddressData calls this twice on the
     * same body.
     */
    private AddressBean parseAdrJson(String response) {
        Gson gson = new Gson();
        AddressBean addressBean = gson.fromJson(response, AddressBean.class);
        return addressBean;
    }

}
