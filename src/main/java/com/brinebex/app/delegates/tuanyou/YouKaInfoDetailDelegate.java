/*
 * Shows one fuel station's prices and lets the user pick a fuel type, a grade and a pump gun, then
 * requests a payment URL and opens it in a navigation page. Station id, address, distance and
 * coordinates come from the arguments built by newInstances, or from values saved in
 * SharedPreferences when the arguments lack them. Each time the page becomes visible it posts the
 * station id, parses the reply with Gson into data_detail, and fills three grids whose selections
 * (position_goods, position_youhao, position_youqiang) index into that nested list. onBindView
 * must run before any reload, because the adapters it creates are used by onSupportVisible and by
 * the parsing code. Tapping a gun sets gunNo, and the next button calls getPayUrl only when gunNo
 * is set.
 */
package com.brinebex.app.delegates.tuanyou;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

public class YouKaInfoDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * The same keys name both the argument entries and the SharedPreferences entries that onCreate
     * reads as a fallback.
     */
    public static final String BUNDLE_PRODUCT_ID = "BUNDLE_PRODUCT_ID";
    public static final String BUNDLE_PRODUCT_ADDRESS = "BUNDLE_PRODUCT_ADDRESS";
    public static final String BUNDLE_PRODUCT_DISTANCE = "BUNDLE_PRODUCT_DISTANCE";
    public static final String BUNDLE_PRODUCT_LAT = "BUNDLE_PRODUCT_LAT";
    public static final String BUNDLE_PRODUCT_LNG = "BUNDLEBUNDLE_PRODUCT_LNG_PRODUCT_DISTANCE";

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title,  tv_address, tv_distance,tv_name;
    private AppCompatTextView tv_price1, tv_price2, tv_price3;
    private AppCompatTextView tv_daohang;
    private MyGridView gv_goods, gv_youhao, gv_youqiang;
    private TextView tv_next;

    private CommonAdapter<TuanYouDetailGoodsBean> adapter_goods;
    /**
     * Each list is handed to its adapter when the adapter is created, then refilled in place with
     * clear and add and pushed again through refreshDatas.
     */
    private List<TuanYouDetailGoodsBean> data_goods = new ArrayList<>();
    private CommonAdapter<TuanYouDetailYouHaoBean> adapter_youhao;
    private List<TuanYouDetailYouHaoBean> data_youhao = new ArrayList<>();
    private CommonAdapter<TuanYouDetailYouQiangBean> adapter_youqiang;
    private List<TuanYouDetailYouQiangBean> data_youqiang = new ArrayList<>();
    private CommonAdapter<TuanYouDetailBean.ResultBean.OilPriceListBean> adapter_detail;
    private List<TuanYouDetailBean.ResultBean.OilPriceListBean> data_detail = new ArrayList<>();
    private List<String> data_title = new ArrayList<>();
    /**
     * Index into data_detail of the chosen fuel type; the goods cell whose adapter position equals
     * it is highlighted.
     */
    private int position_goods = 0;
    private int position_youhao = 0;
    /**
     * -1 means no gun is chosen, so no gun cell matches and none is highlighted; it is set to -1
     * whenever the gun list is rebuilt.
     */
    private int position_youqiang = 0;
    private String gasIds;
    private String gasAddress;
    private String gasDistance;
    /**
     * The chosen gun number as text. It is null until a gun cell is tapped, and it is cleared
     * again when the fuel type, grade or page visibility changes, which blocks the next button.
     */
    private String gunNo;
    /**
     * A value of zero counts as unset in onCreate, which then tries the stored value.
     */
    private double gasLat = 0;
    private double gasLng = 0;

    /**
     * Packs the station details into the argument bundle under the BUNDLE_ keys that onCreate
     * reads back.
     */
    public static YouKaInfoDetailDelegate newInstances(String gasId, String gasAddress, String gasDistance, double gasLat, double gasLng) {
        YouKaInfoDetailDelegate fragment = new YouKaInfoDetailDelegate();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PRODUCT_ID, gasId);
        bundle.putString(BUNDLE_PRODUCT_ADDRESS, gasAddress);
        bundle.putString(BUNDLE_PRODUCT_DISTANCE, gasDistance);
        bundle.putDouble(BUNDLE_PRODUCT_LAT, gasLat);
        bundle.putDouble(BUNDLE_PRODUCT_LNG, gasLng);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gasIds = bundle.getString(BUNDLE_PRODUCT_ID);
            gasAddress = bundle.getString(BUNDLE_PRODUCT_ADDRESS);
            gasDistance = bundle.getString(BUNDLE_PRODUCT_DISTANCE);
            gasLat = bundle.getDouble(BUNDLE_PRODUCT_LAT);
            gasLng = bundle.getDouble(BUNDLE_PRODUCT_LNG);
            LatteLogger.e("gasLat", "详情页gasLat=" + gasLat);
            LatteLogger.e("gasLng", "详情页gasLng=" + gasLng);
        }
        //参数为空时从SP中取之前保存的值
        if (gasIds == null && !TextUtils.isEmpty(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_ID))){
            gasIds = SharedPreferencesUtil.getString(BUNDLE_PRODUCT_ID);
        }
        if (gasAddress == null && !TextUtils.isEmpty(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_ADDRESS))){
            gasAddress = SharedPreferencesUtil.getString(BUNDLE_PRODUCT_ADDRESS);
        }
        if (gasDistance == null && !TextUtils.isEmpty(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_DISTANCE))){
            gasDistance = SharedPreferencesUtil.getString(BUNDLE_PRODUCT_DISTANCE);
        }
        // Stored coordinates are kept as strings and parsed here, so a non-numeric stored value
        // makes parseDouble throw.
        if (gasLat == 0 && !TextUtils.isEmpty(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_LAT))){
            gasLat = Double.parseDouble(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_LAT));
        }
        if (gasLng == 0 && !TextUtils.isEmpty(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_LNG))){
            gasLng = Double.parseDouble(SharedPreferencesUtil.getString(BUNDLE_PRODUCT_LNG));
        }
        // All five stored entries are removed after reading, so the fallback serves one creation
        // only and later pages rely on their own arguments.
        SharedPreferencesUtil.remove(BUNDLE_PRODUCT_ID);
        SharedPreferencesUtil.remove(BUNDLE_PRODUCT_ADDRESS);
        SharedPreferencesUtil.remove(BUNDLE_PRODUCT_DISTANCE);
        SharedPreferencesUtil.remove(BUNDLE_PRODUCT_LAT);
        SharedPreferencesUtil.remove(BUNDLE_PRODUCT_LNG);
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_tuanyou_youke_info;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The order matters: views are found before they are configured, and the adapters exist
        // before the listeners and before onSupportVisible refreshes them.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs every time the page becomes visible again, for example after returning from the
        // payment page. The chosen gun is cleared and the price list is fetched again, so the user
        // has to pick a gun again; the grids stay empty until it arrives.
        gunNo = null;
        data_detail.clear();
        data_goods.clear();
        data_youhao.clear();
        data_youqiang.clear();
        adapter_goods.refreshDatas(data_goods);
        adapter_youhao.refreshDatas(data_youhao);
        adapter_youqiang.refreshDatas(data_youqiang);
        // The loading indicator shown here is dismissed by either callback of getGasDetailData.
        loadProcess();
        getGasDetailData();
    }

    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_name =rootView.findViewById(R.id.tv_name);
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
        // Adding the strike-through flag to the existing paint flags draws the official price
        // crossed out while keeping the other flags.
        tv_price3.setPaintFlags(tv_price3.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        if (gasAddress != null) {
            tv_address.setText(gasAddress);
        }
        if (gasDistance != null) {
            // gasDistance must be a numeric string; it is formatted by Util.doubleToString before
            // the prefix and the km unit are added.
            tv_distance.setText("距" + Util.doubleToString(Double.parseDouble(gasDistance)) + "km");
        }
        // The spacer at the top is sized to the device status bar height so the content starts
        // below it.
        LinearLayoutCompat.LayoutParams linearParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(linearParams);
    }

    private void initAdapter() {
        // Adapters are built only once per fragment instance; a later call keeps the existing
        // ones.
        if (adapter_goods == null) {
            adapter_goods = new CommonAdapter<TuanYouDetailGoodsBean>(getContext(), data_goods, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(BaseViewHolder holder, TuanYouDetailGoodsBean info) {
                    TextView tv = holder.getView(R.id.tv1);
                    // Only the cell whose position equals position_goods gets the theme background
                    // and white text, and the others get a grey background and black text, so each
                    // refresh moves the highlight.
                    if (position_goods == holder.getPosition()) {
                        tv.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    holder.setText(R.id.tv1, info.getGasTypeName());

                }
            };
            gv_goods.setAdapter(adapter_goods);
        }
        if (adapter_youhao == null) {
            adapter_youhao = new CommonAdapter<TuanYouDetailYouHaoBean>(getContext(), data_youhao, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(BaseViewHolder holder, TuanYouDetailYouHaoBean info) {
                    TextView tv = holder.getView(R.id.tv1);
                    // Same highlight rule, keyed on the chosen grade.
                    if (position_youhao == holder.getPosition()) {
                        tv.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    holder.setText(R.id.tv1, info.getOilName());
                }
            };
            gv_youhao.setAdapter(adapter_youhao);
        }
        if (adapter_youqiang == null) {
            adapter_youqiang = new CommonAdapter<TuanYouDetailYouQiangBean>(getContext(), data_youqiang, R.layout.item_tuanyou_goods_info_textview) {
                @Override
                public void convert(BaseViewHolder holder, TuanYouDetailYouQiangBean info) {
                    TextView tv = holder.getView(R.id.tv1);
                    // Same highlight rule, keyed on the chosen gun; with position_youqiang at -1
                    // every gun cell is grey.
                    if (position_youqiang == holder.getPosition()) {
                        tv.setBackgroundResource(R.drawable.bg_app_theme_color_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_whitefff));
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_huise_5_daojiao);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
                    }
                    // The shown name is the gun number with the 号 suffix, built when the gun list
                    // is filled.
                    holder.setText(R.id.tv1, info.getGunNoName());
                }
            };
            gv_youqiang.setAdapter(adapter_youqiang);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_daohang.setOnClickListener(this);
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the fuel type that is already chosen does nothing, so the grade and gun
                // choices are kept.
                if (position_goods == position) {
                    return;
                }
                // Changing the fuel type drops the chosen gun, and the goods grid is refreshed
                // first so its highlight moves.
                gunNo = null;
                position_goods = position;
                adapter_goods.refreshDatas(data_goods);
                //重置里面的oilno和gunno
                //动态显示优号和优枪的gridview的数据
                position_youhao = 0;
                data_youhao.clear();
                // Grades come from the oilNos of the chosen data_detail entry; that entry needs at
                // least one grade, because index 0 is read next.
                for (int i = 0; i < data_detail.get(position_goods).getOilNos().size(); i++) {
                    TuanYouDetailYouHaoBean bean = new TuanYouDetailYouHaoBean();
                    bean.setOilNo(data_detail.get(position_goods).getOilNos().get(i).getOilNo());
                    bean.setOilName(data_detail.get(position_goods).getOilNos().get(i).getOilName());
                    data_youhao.add(bean);
                }
                //根据优号切换价格
                double price_yuan = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceOfficial());
                double price_now = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceYfq());
                double price_drop = price_yuan - price_now;
                String price_shengxiao = Util.doubleToString(price_drop);
                tv_price1.setText("" + price_now);
                tv_price2.setText("每升直降" + price_shengxiao + "元");
                tv_price3.setText("国标价￥" + price_yuan + "元");


                adapter_youhao.refreshDatas(data_youhao);
                // Guns are rebuilt for grade 0 of the new fuel type, with none chosen.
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
        gv_youhao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grade tap keeps the fuel type and rebuilds only the prices and the guns for
                // the new grade; tapping the current grade again does nothing.
                if (position_youhao == position) {
                    return;
                }
                gunNo = null;
                position_youhao = position;
                //下面跟随切换其他价格
                //根据优号切换价格
                double price_yuan = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceOfficial());
                double price_now = Double.parseDouble(data_detail.get(position_goods).getOilNos().get(position_youhao).getPriceYfq());
                double price_drop = price_yuan - price_now;
                String price_shengxiao = Util.doubleToString(price_drop);
                tv_price1.setText("" + price_now);
                tv_price2.setText("每升直降" + price_shengxiao + "元");
                tv_price3.setText("国标价￥" + price_yuan + "元");
                // The grade list itself is unchanged, so this refresh only moves the highlight.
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
        gv_youqiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the gun that is already chosen does nothing.
                if (position_youqiang == position) {
                    return;
                }
                position_youqiang = position;
                // The gun number is read from data_detail, not from data_youqiang; both follow the
                // same order because data_youqiang is built from the same gunNos list.
                gunNo = data_detail.get(position_goods).getOilNos().get(position_youhao).getGunNos().get(position_youqiang).getGunNo() + "";//点击的时候枪号存起，在点击下一步的时候调用接口
                adapter_youqiang.refreshDatas(data_youqiang);

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            pop();
        } else if (view == tv_next) {
            // Payment needs a chosen gun; without one, a toast asks the user to pick a gun number.
            if (gunNo != null) {
                loadProcess();
                getPayUrl();
            } else {
                show("请选择枪号");
            }
        } else if (view == tv_daohang) {
            // The map dialog gets the coordinates resolved in onCreate, which stay 0 when neither
            // the arguments nor storage supplied them.
            MapChoiceDialog.newInstances(gasLat, gasLng).show(getFragmentManager(),getClass().getSimpleName());
        }
    }

    private void getGasDetailData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        // The request is a form-encoded post, with the token saved under "Token" sent as the
        // Authorization header.
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("gasIds", gasIds);
        // time is the current epoch milliseconds as text.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("团油油站详情接口", getContext(),
                "https://app.shop.example/api/v1/tuan_you_api/query_price_by_phone", headers, params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int code) {
                        dismissLoadProcess();
                        processGasDetailData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int code) {
                        dismissLoadProcess();
                        // Only a failure whose message contains 401 triggers showMsg401; other
                        // failures just close the loader and leave the grids as onSupportVisible
                        // emptied them.
                        if (e.getMessage() != null && e.getMessage().contains("401")){
                            showMsg401();
                        }
                    }
                });

    }

    private void processGasDetailData(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A top-level error key is shown to the user as it is, and no list is touched.
            if (obj.has("error")) {
                show(obj.optString("error", ""));
            } else {
                // Each check parses the response again with Gson, and the data is used only when
                // code is 200 and the first result element is non-null.
                if (parseGasDetailData(response) != null) {
                    if (parseGasDetailData(response).getCode() == 200) {
                        if (parseGasDetailData(response).getResult() != null) {
                            if (parseGasDetailData(response).getResult().get(0) != null) {
                                //正确拿到最外面的一层数据
                                TuanYouDetailBean.ResultBean bigBean = parseGasDetailData(response).getResult().get(0);
                                //拿到最外层的数据后先拿到价格的list，然后在给下边的三个动态的grideview赋值
                                data_detail.clear();
                                // Only the first result is used; data_detail is cleared and then
                                // filled with its oilPriceList.
                                data_detail.addAll(parseGasDetailData(response).getResult().get(0).getOilPriceList());
                                String gasName = bigBean.getGasName();//直接显示不做处理
                                tv_name.setText(gasName);
                                // Any exception here, such as an empty price list or a non-numeric
                                // price, lands in the catch and is only logged, and the screen
                                // keeps whatever the steps before the failing one had set.
                                setInitTuanYouData(data_detail);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }
    /**
     * Maps the whole response onto TuanYouDetailBean; a malformed body makes Gson throw, and
     * processGasDetailData catches it.
     */
    private TuanYouDetailBean parseGasDetailData(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, TuanYouDetailBean.class);
    }
    /**
     * This is called with data_detail itself, so list and the data_detail field are the same
     * object. The prices shown are for fuel type 0 and grade 0, which matches the selections reset
     * below.
     */
    private void setInitTuanYouData(List<TuanYouDetailBean.ResultBean.OilPriceListBean> list) {
        double price_yuan = Double.parseDouble(list.get(0).getOilNos().get(0).getPriceOfficial());
        double price_now = Double.parseDouble(list.get(0).getOilNos().get(0).getPriceYfq());
        double price_drop = price_yuan - price_now;
        String price_shengxiao = Util.doubleToString(price_drop);
        tv_price1.setText("" + price_now);
        tv_price2.setText("每升直降" + price_shengxiao + "元");
        tv_price3.setText("国标价￥" + price_yuan + "元");
        //动态显示油品
        position_goods = 0;
        data_goods.clear();
        for (int i = 0; i < data_detail.size(); i++) {
            TuanYouDetailGoodsBean bean = new TuanYouDetailGoodsBean();
            bean.setGasType(data_detail.get(i).getOilType());//不显示
            // Oil types 1, 2 and 3 map to the gasoline, diesel and natural gas labels; any other
            // type gets no name set.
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
        //动态显示优号
        position_youhao = 0;
        data_youhao.clear();
        for (int i = 0; i < data_detail.get(0).getOilNos().size(); i++) {
            TuanYouDetailYouHaoBean bean = new TuanYouDetailYouHaoBean();
            bean.setOilNo(data_detail.get(0).getOilNos().get(i).getOilNo());
            bean.setOilName(data_detail.get(0).getOilNos().get(i).getOilName());
            data_youhao.add(bean);
        }
        adapter_youhao.refreshDatas(data_youhao);
        //动态显示枪号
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

    private void getPayUrl() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Here the station id is sent under gasId, not gasIds as in the detail request, together
        // with the chosen gunNo.
        params.put("gasId", gasIds);
        params.put("gunNo", gunNo);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("团油支付url接口", getContext(),
                "https://app.shop.example/api/v1/tuan_you_api/open_redirection_url", headers, params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int code) {
                        dismissLoadProcess();
                        processPayUrlData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int code) {
                        dismissLoadProcess();
                        // As in the detail request, only a message containing 401 gets special
                        // handling.
                        if (e.getMessage() != null && e.getMessage().contains("401")){
                            showMsg401();
                        }
                    }
                });

    }

    private void processPayUrlData(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("error")) {
                show(obj.optString("error", ""));
            } else {
                // optJSONObject returns null when result is missing or is not an object; optString
                // then throws on that null, and the catch logs it.
                JSONObject resultObj = obj.optJSONObject("result");
                String url = resultObj.optString("url", "");
                // Only a non-empty url opens the navigation page; otherwise the user stays on this
                // page with the loader already closed.
                if (!TextUtils.isEmpty(url)){
                    getSupportDelegate().start(CustomNavigationDelegate.newInstance(url));
                }
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());

        }
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
