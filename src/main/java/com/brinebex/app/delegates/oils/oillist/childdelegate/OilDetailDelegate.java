/*
 * Shows one fuel station's prices and lets the user pick a fuel type, an oil grade and a gun
 * number before requesting a payment page. Arguments from newInstances are read in onCreate;
 * onBindView builds the views, grids and listeners; onLazyInitView posts the station-detail
 * request. The response fills data_detail. setInitTuanYouData derives the three grids from it.
 * Each grid tap rebuilds the grids below it and resets gunNo. Tapping next with a gun chosen posts
 * a second request, and a non-empty returned url opens CustomNavigationDelegate.
 */
package com.brinebex.app.delegates.oils.oillist.childdelegate;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.tuanyou.h5.CustomNavigationDelegate;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouDetailBean;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouDetailGoodsBean;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouDetailYouHaoBean;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouDetailYouQiangBean;
import com.brinebex.app.dialog.MapChoiceDialog;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.LatteLogger;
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
 * A swipe-back page whose three grids form a dependent chain: fuel type selects an entry of
 * data_detail, grade selects an entry of that entry's getOilNos(), and gun selects an entry of
 * that grade's getGunNos().
 */
public class OilDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private AppCompatTextView tv_name;
    private AppCompatTextView tv_price1;
    private AppCompatTextView tv_price2;
    private AppCompatTextView tv_price3;
    private AppCompatTextView tv_daohang;
    private AppCompatTextView tv_address;
    private AppCompatTextView tv_distance;
    private MyGridView gv_goods;
    private MyGridView gv_youhao;
    private MyGridView gv_youqiang;
    private TextView tv_next;

    /**
     * Argument keys shared by newInstances (writer) and onCreate (reader); both must use the same
     * constants.
     */
    public static final String BUNDLE_PRODUCT_ID = "BUNDLE_PRODUCT_ID";   //gasIds，产品ID
    public static final String BUNDLE_PRODUCT_ADDRESS = "BUNDLE_PRODUCT_ADDRESS";   //gasAddress 商品地址
    public static final String BUNDLE_PRODUCT_DISTANCE = "BUNDLE_PRODUCT_DISTANCE";   //gasDistance 距离
    public static final String BUNDLE_PRODUCT_LAT = "BUNDLE_PRODUCT_LAT";   //gasLat 纬度
    public static final String BUNDLE_PRODUCT_LNG = "BUNDLE_PRODUCT_LNG";   //gasLng 经度
    /**
     * gasIds is sent as "gasIds" to the detail request and as "gasId" to the pay-url request.
     */
    private String gasIds;   //商品ID
    private String gasAddress;   //商品地址
    private String gasDistance;   //距离
    /**
     * Stays null until the detail response is parsed, so the navigation tap does nothing before
     * then.
     */
    private String gasName;   //油站名称
    /**
     * Null means no gun is chosen; onClick refuses to go on while it is null, and every type or
     * grade change sets it back to null.
     */
    private String gunNo;   //枪号
    /**
     * Bundle.getDouble returns 0.0 for a missing key, so these stay 0.0 if the caller never
     * supplied coordinates.
     */
    private double gasLat = 0.0;
    private double gasLng = 0.0;

    /**
     * The three display lists are rebuilt in the same order as data_detail and its nested lists,
     * so a grid position can be used directly as an index into data_detail.
     */
    private List<TuanYouDetailGoodsBean> data_goods = new ArrayList<TuanYouDetailGoodsBean>();
    private List<TuanYouDetailYouHaoBean> data_youhao = new ArrayList<>();
    private List<TuanYouDetailYouQiangBean> data_youqiang = new ArrayList<>();
    /**
     * Oil price list of the first result in the detail response; it is the source all grids and
     * prices are derived from.
     */
    private List<TuanYouDetailBean.ResultBean.OilPriceListBean> data_detail = new ArrayList<>();
    private List<String> data_title = new ArrayList<String>();

    private CommonAdapter<TuanYouDetailGoodsBean> adapter_goods;
    private CommonAdapter<TuanYouDetailYouHaoBean> adapter_youhao;
    private CommonAdapter<TuanYouDetailYouQiangBean> adapter_youqiang;
    private CommonAdapter<TuanYouDetailBean.ResultBean.OilPriceListBean> adapter_detail;

    /**
     * Indices of the highlighted tile in each grid, read by the adapters' convert methods;
     * position_youqiang is set to -1 when the gun list is rebuilt so that no gun tile is
     * highlighted.
     */
    private int position_goods = 0;
    private int position_youhao = 0;
    private int position_youqiang = 0;

    /**
     * Packs station id, address, distance and coordinates into the arguments Bundle; distance is a
     * string that initViewsParams later parses as a double.
     */
    public static OilDetailDelegate newInstances(String id, String address, String distance, double lat, double lng) {//新建此页面bundle传参
        OilDetailDelegate delegate = new OilDetailDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_PRODUCT_ID, id);
        args.putString(BUNDLE_PRODUCT_ADDRESS, address);
        args.putString(BUNDLE_PRODUCT_DISTANCE, distance);
        args.putDouble(BUNDLE_PRODUCT_LAT, lat);
        args.putDouble(BUNDLE_PRODUCT_LNG, lng);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接值
        Bundle bundle = getArguments();
        // Without arguments every string field stays null and the coordinates stay 0.0.
        if (bundle != null) {
            gasIds = bundle.getString(BUNDLE_PRODUCT_ID);
            gasAddress = bundle.getString(BUNDLE_PRODUCT_ADDRESS);
            gasDistance = bundle.getString(BUNDLE_PRODUCT_DISTANCE);
            gasLat = bundle.getDouble(BUNDLE_PRODUCT_LAT);
            gasLng = bundle.getDouble(BUNDLE_PRODUCT_LNG);
            LatteLogger.e("gasLat", "详情页gasLat=" + gasLat);
            LatteLogger.e("gasLng", "详情页gasLng=" + gasLng);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_tuanyou_youke_info;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);//控件初始化
        initViewsParams();
        initAdapter();
        initListener();//设置点击监听
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadProcess();
        getGasDetailData();
    }

    /**
     * 控件初始化
     */
    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_price1 = rootView.findViewById(R.id.tv_price1);
        tv_price2 = rootView.findViewById(R.id.tv_price2);
        tv_price3 = rootView.findViewById(R.id.tv_price3);
        tv_daohang = rootView.findViewById(R.id.tv_daohang);
        tv_address = rootView.findViewById(R.id.tv_address);
        tv_distance = rootView.findViewById(R.id.tv_distance);
        tv_next = rootView.findViewById(R.id.tv_next);
        gv_goods = rootView.findViewById(R.id.gv_goods);
        gv_youhao = rootView.findViewById(R.id.gv_youhao);
        gv_youqiang = rootView.findViewById(R.id.gv_youqiang);
    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.rhb_goods_title));
        // Adds the strike-through flag to the existing paint flags with a bitwise OR, so the
        // official price is drawn crossed out beside the discounted one.
        tv_price3.setPaintFlags(tv_price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加中划线

        if (gasAddress != null) {
            tv_address.setText(gasAddress);
        }
        // The distance string is parsed as a double and passed through Util.doubleToString, then
        // shown as "距…km"; a non-numeric value would make parseDouble throw here.
        if (gasDistance != null) {
            tv_distance.setText("距" + Util.doubleToString(Double.parseDouble(gasDistance)) + "km");
        }
        // Sizes the status_bar placeholder view to the device status bar height so the page
        // content sits below it.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
    }

    /**
     * Each adapter is created only once, guarded by its null check. All three use the same tile
     * layout and the same highlight rule, and differ only in the field they show: type name, oil
     * name or gun label.
     */
    private void initAdapter() {
        if (adapter_goods == null) {
            adapter_goods = new CommonAdapter<TuanYouDetailGoodsBean>(getContext(), data_goods, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(final BaseViewHolder helper, final TuanYouDetailGoodsBean item) {
                    TextView tv1 = helper.getView(R.id.tv1);
                    // The tile whose position equals the stored selection index gets the theme
                    // background and white text; every other tile is reset to grey with black
                    // text, which also clears recycled tiles.
                    if (position_goods == helper.getPosition()) {
                        tv1.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv1.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    helper.setText(R.id.tv1, item.getGasTypeName());
                }
            };
            gv_goods.setAdapter(adapter_goods);
        }
        if (adapter_youhao == null) {
            adapter_youhao = new CommonAdapter<TuanYouDetailYouHaoBean>(getContext(), data_youhao, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(final BaseViewHolder helper, final TuanYouDetailYouHaoBean item) {
                    TextView tv1 = helper.getView(R.id.tv1);
                    if (position_youhao == helper.getPosition()) {
                        tv1.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv1.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    helper.setText(R.id.tv1, item.getOilName());
                }
            };
            gv_youhao.setAdapter(adapter_youhao);
        }
        if (adapter_youqiang == null) {
            adapter_youqiang = new CommonAdapter<TuanYouDetailYouQiangBean>(getContext(), data_youqiang, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(final BaseViewHolder helper, final TuanYouDetailYouQiangBean item) {
                    TextView tv1 = helper.getView(R.id.tv1);
                    if (position_youqiang == helper.getPosition()) {
                        tv1.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv1.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    helper.setText(R.id.tv1, item.getGunNoName());
                }
            };
            gv_youqiang.setAdapter(adapter_youqiang);
        }
    }

    /**
     * 设置点击监听
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_daohang.setOnClickListener(this);

        //商品类型选择
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the already-selected type returns early, so a repeated tap does not
                // reset the grade, prices or gun choice below it.
                if (position_goods == position) {
                    return;
                }
                // Changing the fuel type invalidates any chosen gun, so gunNo is cleared before
                // the lower grids are rebuilt.
                gunNo = null;
                position_goods = position;
                adapter_goods.refreshDatas(data_goods);

                // The grade grid is rebuilt from the newly selected type's oil list, and the first
                // grade is selected by default.
                position_youhao = 0;
                data_youhao.clear();
                for (int i = 0; i < data_detail.get(position_goods).getOilNos().size(); i++) {
                    TuanYouDetailYouHaoBean bean = new TuanYouDetailYouHaoBean();
                    bean.setOilNo(data_detail.get(position_goods).getOilNos().get(i).getOilNo());
                    bean.setOilName(data_detail.get(position_goods).getOilNos().get(i).getOilName());
                    data_youhao.add(bean);
                }

                // Prices come from the selected type's first grade. For example, an official price
                // of "7.50" and a discounted price of "6.80" show "6.8", a per-litre cut of about
                // 0.7 formatted by Util.doubleToString, and "国标价￥7.5元".
                double oilObjPrice = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceOfficial());
                double oilYfqPrice = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceYfq());
                String oilObjPrice_youhui = Util.doubleToString(oilObjPrice - oilYfqPrice);
                tv_price1.setText("" + oilYfqPrice);
                tv_price2.setText("每升直降" + oilObjPrice_youhui + "元");
                tv_price3.setText("国标价￥" + oilObjPrice + "元");
                adapter_youhao.refreshDatas(data_youhao);

                // The gun grid is rebuilt for the first grade with no gun selected; each label is
                // the gun number plus "号", e.g. gun 3 shows as "3号".
                position_youqiang = -1;
                data_youqiang.clear();
                for (int i = 0; i < data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().size(); i++) {
                    TuanYouDetailYouQiangBean bean = new TuanYouDetailYouQiangBean();
                    bean.setGunNo(data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(i).getGunNo());
                    bean.setGunNoName(data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(i).getGunNo() + "号");
                    data_youqiang.add(bean);
                }
                adapter_youqiang.refreshDatas(data_youqiang);
            }
        });

        //油号选择
        gv_youhao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // As with the type grid, a repeated tap on the current grade returns early.
                if (position_youhao == position) {
                    return;
                }
                gunNo = null;
                // The grade list itself is unchanged here, since it depends only on the fuel type,
                // so only the prices and the gun grid are recomputed for the new grade.
                position_youhao = position;

                double oilObjPrice = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceOfficial());
                double oilYfqPrice = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceYfq());
                String oilObjPrice_youhui = Util.doubleToString(oilObjPrice - oilYfqPrice);
                tv_price1.setText("" + oilYfqPrice);
                tv_price2.setText("每升直降" + oilObjPrice_youhui + "元");
                tv_price3.setText("国标价￥" + oilObjPrice + "元");
                // data_youhao is passed back unchanged; the refresh only lets the grid rebind with
                // the new position_youhao highlight.
                adapter_youhao.refreshDatas(data_youhao);

                position_youqiang = -1;
                data_youqiang.clear();
                for (int i = 0; i < data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().size(); i++) {
                    TuanYouDetailYouQiangBean bean = new TuanYouDetailYouQiangBean();
                    bean.setGunNo(data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(i).getGunNo());
                    bean.setGunNoName(data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(i).getGunNo() + "号");
                    data_youqiang.add(bean);
                }
                adapter_youqiang.refreshDatas(data_youqiang);
            }
        });

        //油枪选择
        gv_youqiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Re-tapping the chosen gun returns early and keeps gunNo as it is.
                if (position_youqiang == position) {
                    return;
                }
                position_youqiang = position;

                // gunNo is taken from data_detail at the selected type, grade and gun indices, not
                // from the tile bean, relying on the two lists being in the same order.
                gunNo = "" + data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(position_youqiang).getGunNo();
                adapter_youqiang.refreshDatas(data_youqiang);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == tv_next) {//下一步，获取支付链接
            // Next goes on only once a gun is chosen: it shows the loading indicator, which the
            // pay-url callbacks dismiss, and then posts the request.
            if (gunNo != null) {
                loadProcess();
                getPayUrl();
            } else {
                show("请选择枪号");
            }
        } else if (v == tv_daohang) {
            // Navigation opens MapChoiceDialog with the station's address, name and coordinates,
            // and only after the detail response has supplied the name.
            if (gasName != null) {
                MapChoiceDialog.newInstances(gasAddress, gasName, gasLat, gasLng).show(getFragmentManager(), getClass().getSimpleName());
            }
        }
    }

    /**
     * 获取油站详情
     */
    private void getGasDetailData() {
        // Form-encoded POST carrying the stored "Token" preference as the Authorization header,
        // the station id, and the current time in milliseconds.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("gasIds", gasIds);
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.post("团油油站详情接口", getContext(), "https://api.shop.example/api/v1/tuan_you_api/query_price_by_phone",
                headers, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String t, int id) {
                        // The loading indicator from onLazyInitView is dismissed in both the
                        // success and failure callbacks.
                        dismissLoadProcess();
                        processGasDetailData(t);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {
                        dismissLoadProcess();
                        // On failure the only handling is a 401 check: if the exception message
                        // contains "401", showMsg401 is called; other failures just end the
                        // loading state.
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            }
                        }
                    }
                });
    }

    //详情页数据接口逻辑
    private void processGasDetailData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A response with an "error" key shows that text and stops before any Gson parsing.
            if (jsonObject.has("error")) {
                String errorMsg = jsonObject.optString("error", "");
                show(errorMsg);
                return;
            }
            // The body must parse to a bean with code 200, a non-null result list and a non-null
            // first element; otherwise nothing on screen changes. Each check in this chain parses
            // the string again with Gson.
            if (parseGasDetailData(result) != null
                    && parseGasDetailData(result).getCode() == 200
                    && parseGasDetailData(result).getResult() != null
                    && parseGasDetailData(result).getResult().get(0) != null) {
                TuanYouDetailBean.ResultBean bean = parseGasDetailData(result).getResult().get(0);
                data_detail.clear();
                // Only the first result's oil price list is kept; it replaces the previous
                // data_detail contents.
                data_detail.addAll(parseGasDetailData(result).getResult().get(0).getOilPriceList());
                gasName = bean.getGasName();
                tv_name.setText(gasName);

                // Any exception thrown while building the grids, such as an empty list, falls
                // through to the catch below and is only logged.
                setInitTuanYouData(data_detail);
            }

        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    //解析详情页数据
    private TuanYouDetailBean parseGasDetailData(String result) {
        // Maps the raw response JSON onto TuanYouDetailBean with a new Gson instance on each call.
        return new Gson().fromJson(result, TuanYouDetailBean.class);
    }

    /**
     * Reads data_gas for the opening prices but builds the grids from the data_detail field. The
     * caller passes data_detail, so both refer to the same list. Index 0 is read at each level, so
     * the first type and its first grade must exist.
     */
    private void setInitTuanYouData(List<TuanYouDetailBean.ResultBean.OilPriceListBean> data_gas) {
        //设置初始的数据
        double oilObjPrice = Double.parseDouble(data_gas.get(0).getOilNos().get(0).getPriceOfficial());
        double oilYfqPrice = Double.parseDouble(data_gas.get(0).getOilNos().get(0).getPriceYfq());
        String oilObjPrice_youhui = Util.doubleToString(oilObjPrice - oilYfqPrice);
        tv_price1.setText("" + oilYfqPrice);
        tv_price2.setText("每升直降" + oilObjPrice_youhui + "元");
        tv_price3.setText("国标价￥" + oilObjPrice + "元");

        // The first type and first grade start selected and no gun is selected, the same state a
        // type-grid tap leaves behind.
        position_goods = 0;
        data_goods.clear();
        for (int i = 0; i < data_detail.size(); i++) {
            TuanYouDetailGoodsBean bean = new TuanYouDetailGoodsBean();
            bean.setGasType(data_detail.get(i).getOilType());
            // oil type 1 is labelled 汽油, 2 柴油 and 3 天然气; any other value leaves the type name
            // unset on the bean.
            if (data_detail.get(i).getOilType() == 1) {
                bean.setGasTypeName("汽油");
            } else if (data_detail.get(i).getOilType() == 2) {
                bean.setGasTypeName("柴油");
            } else if (data_detail.get(i).getOilType() == 3) {
                bean.setGasTypeName("天然气");
            }
            data_goods.add(bean);
        }
        adapter_goods.refreshDatas(data_goods);

        position_youhao = 0;
        data_youhao.clear();
        for (int i = 0; i < data_detail.get(0).getOilNos().size(); i++) {
            TuanYouDetailYouHaoBean bean = new TuanYouDetailYouHaoBean();
            bean.setOilNo(data_detail.get(0).getOilNos().get(i).getOilNo());
            bean.setOilName(data_detail.get(0).getOilNos().get(i).getOilName());
            data_youhao.add(bean);
        }
        adapter_youhao.refreshDatas(data_youhao);

        // -1 matches no tile position, so convert draws every gun tile unhighlighted until one is
        // tapped.
        position_youqiang = -1;
        data_youqiang.clear();
        for (int i = 0; i < data_detail.get(0).getOilNos().get(0).getGunNos().size(); i++) {
            TuanYouDetailYouQiangBean bean = new TuanYouDetailYouQiangBean();
            bean.setGunNo(data_detail.get(0).getOilNos().get(0).getGunNos().get(i).getGunNo());
            bean.setGunNoName(data_detail.get(0).getOilNos().get(0).getGunNos().get(i).getGunNo() + "号");
            data_youqiang.add(bean);
        }
        adapter_youqiang.refreshDatas(data_youqiang);
    }

    /**
     * 获取支付url
     */
    private void getPayUrl() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The pay-url request sends the station id under "gasId" together with the chosen gunNo,
        // which onClick has already checked is non-null.
        params.put("gasId", gasIds);
        params.put("gunNo", gunNo);
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.post("团油支付url接口", getContext(), "https://api.shop.example/api/v1/tuan_you_api/open_redirection_url",
                headers, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String t, int id) {
                        dismissLoadProcess();
                        processPayUrlData(t);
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

    private void processPayUrlData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Same error-key check as the detail response: show the message and stop.
            if (jsonObject.has("error")) {
                String errorMsg = jsonObject.optString("error", "");
                show(errorMsg);
                return;
            }
            // The url is read from the "result" object; if "result" is missing, optJSONObject
            // returns null and the call on it throws, which the catch below logs.
            String url = jsonObject.optJSONObject("result").optString("url", "");

            // An empty or missing url leaves the user on this page without any message.
            if (!TextUtils.isEmpty(url)) {

                // Opens the returned url in CustomNavigationDelegate on top of this page.
                getSupportDelegate().start(CustomNavigationDelegate.newInstance(url));
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

}
