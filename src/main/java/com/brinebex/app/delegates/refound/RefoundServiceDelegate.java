/*
 * Shows the refund-service screen for one order and lets the user choose a refund option.
 * Arguments from newInstances are read in onCreate; onBindView then finds the views, sets the
 * title and the status-bar spacer, chooses which refund options are visible from the order state,
 * and attaches a grid adapter over goodsDatas. When the fragment is first shown, onLazyInitView
 * starts a loading indicator and requests the order's refundable items, and the Gson-parsed items
 * are appended to goodsDatas before the grid is refreshed. Tapping an option starts
 * TuiKuanApplyActivity with the order id, the state and whether goods must be returned.
 */
package com.brinebex.app.delegates.refound;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.refound.bean.TuiKuanApplyInfoBean;
import com.brinebex.app.ui.MyGridView;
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
 * 退款服务
 */
public class RefoundServiceDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstances and onCreate; if the two ever differ, the matching field
     * stays null.
     */
    private static final String BUNDLE_ID = "id";
    private static final String BUNDLE_OBJECT_TYPE = "object_type";
    private static final String BUNDLE_STATE = "state";

    private String object_type;
    private String orderId;
    private String state;

    private View status_bar;
    private AppCompatTextView tv_title;
    private AppCompatImageView iv_back;

    private MyGridView gv_goods;
    private LinearLayout ll_singegoods;
    private ImageView iv_goodsimg;
    private TextView tv_goodsname;
    private TextView tv_goodsattribute;
    private TextView tv_goodsnum;
    /**
     * Grid adapter and its backing list; processOrderDetailData appends to this same list and then
     * asks the adapter to refresh.
     */
    private CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsAdapter;
    private List<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsDatas = new ArrayList<>();

    private LinearLayout ll_tuihuotuihuan;
    private LinearLayout ll_tuihuan;

    /**
     * Puts all three values in the arguments Bundle so they survive fragment recreation; any of
     * them may be null, and a null id or type is caught in onLazyInitView.
     */
    public static RefoundServiceDelegate newInstances(String orderId, String object_type, String state) {
        RefoundServiceDelegate fragment = new RefoundServiceDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID, orderId);
        args.putString(BUNDLE_OBJECT_TYPE, object_type);
        args.putString(BUNDLE_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null; a null state leaves option visibility as the
        // layout defines it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString(BUNDLE_ID);
            object_type = bundle.getString(BUNDLE_OBJECT_TYPE);
            state=bundle.getString(BUNDLE_STATE);
        }
    }


    @Override
    public Object setLayout() {
        return R.layout.delegate_refound_service;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View parent) {
        // Order matters: views must be found before the params, adapter and listeners steps use
        // them.
        initViews(parent);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Only id and type are needed for the request; state is not checked. When either is
        // missing no request is made and the grid stays empty.
        if (orderId != null && object_type != null) {
            loadProcess();
            getOrderDetailData();
        } else {
            show("数据异常");
        }
    }

    /**
     * status_bar and iv_back are looked up through the fragment's rootView field, the other views
     * through the parameter passed from onBindView.
     */
    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);

        iv_back = this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);

        gv_goods = rootView.findViewById(R.id.gv_goods);

        ll_singegoods = rootView.findViewById(R.id.ll_singegoods);
        iv_goodsimg = rootView.findViewById(R.id.iv_goodsimg);
        tv_goodsname = rootView.findViewById(R.id.tv_goodsname);
        tv_goodsattribute = rootView.findViewById(R.id.tv_goodsattribute);
        tv_goodsnum = rootView.findViewById(R.id.tv_goodsnum);

        ll_tuihuotuihuan = rootView.findViewById(R.id.ll_tuihuotuihuan);
        ll_tuihuan = rootView.findViewById(R.id.ll_tuihuan);
    }

    //适配状态栏
    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.thfw));

        // Option rows by state: paid shows only refund, shipped shows both, received shows only
        // return-and-refund; any other or null state keeps the layout's own visibility.
        if (state != null) {
            if (state.equals("paid")) {
                //已发货前，退款
                ll_tuihuotuihuan.setVisibility(View.GONE);
                ll_tuihuan.setVisibility(View.VISIBLE);
            } else if (state.equals("shipped")) {
                //已发货，退款、退货退款
                ll_tuihuotuihuan.setVisibility(View.VISIBLE);
                ll_tuihuan.setVisibility(View.VISIBLE);
            } else if (state.equals("received")) {
                //已收货，退货退款
                ll_tuihuotuihuan.setVisibility(View.VISIBLE);
                ll_tuihuan.setVisibility(View.GONE);
            }
        }

        LinearLayoutCompat.LayoutParams ps = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        );
        //状态栏高度
        ps.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(ps);
    }

    //商品
    private void initAdapter() {
        goodsAdapter = new CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean>(getContext(), goodsDatas, R.layout.item_tuikuan_goods) {
            @Override
            public void convert(BaseViewHolder holder, TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean itemsBean) {
                //商品属性
                TextView tv_attr = holder.getView(R.id.tv_item_goodsattribute);
                // Specification contents are joined with a full-width comma, so the values A, B, C
                // give "A，B，C"; with no values the attribute line is hidden.
                if (itemsBean.getSpecification_values().size() == 0) {
                    tv_attr.setVisibility(View.GONE);
                } else {
                    String str_attrbute = "";
                    for (int i = 0; i < itemsBean.getSpecification_values().size(); i++) {
                        if (i == 0) {
                            str_attrbute = itemsBean.getSpecification_values().get(i).getContent();
                        } else {
                            str_attrbute += "，" + itemsBean.getSpecification_values().get(i).getContent();
                        }
                    }
                    holder.setText(R.id.tv_item_goodsattribute, str_attrbute);
                    tv_attr.setVisibility(View.VISIBLE);
                }
                holder.setText(R.id.tv_item_goodsname, itemsBean.getProduct_name());
                // Quantity is shown with an X prefix, so 3 becomes "X3".
                holder.setText(R.id.tv_item_goodsnum, "X" + itemsBean.getQuantity());
                ImageView goods = holder.getView(R.id.iv_item_goodsimg);
                // An image is requested only for a non-null, non-empty URL; it is loaded with
                // corner rounding of 5 into a SimpleTarget that puts the drawable on this row's
                // image view once it is ready.
                if (itemsBean.getImage_url() != null && !itemsBean.getImage_url().equals("")) {
                    Glide.with(RefoundServiceDelegate.this.getContext()).load(itemsBean.getImage_url()).transform(new GlideRoundTransform(RefoundServiceDelegate.this.getContext(), 5)).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            goods.setImageDrawable(glideDrawable);
                        }
                    });
                }
            }
        };
        gv_goods.setAdapter(goodsAdapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_tuihuan.setOnClickListener(this);
        ll_tuihuotuihuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The return-and-refund row passes true and the refund-only row passes false as the
        // needReturn flag.
        if (v == iv_back) {
            pop();
        } else if (v == ll_tuihuotuihuan) {
            goToTuiKuanApply(true);
        } else if (v == ll_tuihuan) {
            goToTuiKuanApply(false);
        }
    }

    /**
     * The order id, state and needReturn flag are passed to the apply activity as intent extras.
     */
    private void goToTuiKuanApply(boolean needReturn) {
        Intent intent = new Intent(_mActivity, TuiKuanApplyActivity.class);
        intent.putExtra("id", orderId + "");
        // The type extra is always the literal "order", not the object_type field; orderId + ""
        // turns a null id into the text "null".
        intent.putExtra("object_type", "order");
        intent.putExtra("state", state);
        intent.putExtra("need_return", needReturn);
        startActivity(intent);
    }

    private void getOrderDetailData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token saved in shared preferences is sent unchanged as the Authorization header.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("order_id", orderId);
        params.put("order_type", object_type);
        // The current time in milliseconds is added as a parameter, so the query differs on each
        // request.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("申请退款列表接口", getContext(), "https://api.shop.example/api/v1/refunds/new", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // Both callbacks first dismiss the loading indicator that onLazyInitView started.
                dismissLoadProcess();
                processOrderDetailData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Failures are told apart by searching the exception message: text containing 401
                // calls showMsg401 and 404 shows an order-not-found message; any other failure, or
                // a null message, only hides the indicator.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("订单不存在");
                    }
                }
            }
        });
    }

    private void processOrderDetailData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A top-level error key takes precedence: its text is shown and no items are parsed.
            if (object.has("error")) {
                String error = object.optString("error", "");
                show(error);
                return;
            }
            //申请退款信息
            TuiKuanApplyInfoBean orderDetailInfo = parseTuiKuanApplyInfoData(response);
            // Items are used only when data, order and items all exist and the list is non-empty,
            // otherwise the grid is hidden; they are appended to any earlier items rather than
            // replacing them.
            if (orderDetailInfo.getData() != null && orderDetailInfo.getData().getOrder() != null &&
                    orderDetailInfo.getData().getOrder().getItems() != null && orderDetailInfo.getData().getOrder().getItems().size() > 0) {
                gv_goods.setVisibility(View.VISIBLE);
                goodsDatas.addAll(orderDetailInfo.getData().getOrder().getItems());
                goodsAdapter.refreshDatas(goodsDatas);
            } else {
                gv_goods.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            show("数据异常");
        }
    }

    private TuiKuanApplyInfoBean parseTuiKuanApplyInfoData(String response) {
        return new Gson().fromJson(response, TuiKuanApplyInfoBean.class);
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
