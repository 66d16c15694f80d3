/*
 * Shows a fuel-station list screen for two station channels, chosen by channelType 1 or 2. Each
 * channel has its own backing list, page counter, no-more flag, filter fields, adapter and station
 * request. An AMap location fix, or the cached or default coordinates when the fix fails, sets lat
 * and lng and then reloads the banner, card balance, rolling messages and page 1 of the active
 * channel; refreshData and setLocationData run the same reload. Filter popups write the filter
 * fields and restart that channel's paging, while the refresh layout's load-more advances it.
 * Station taps need a login token and a balance fetched by getTongBuOrderData, and open detail
 * pages through the parent MainOilsDelegate.
 */
package com.brinebex.app.delegates.oils.oillist;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.utils.PermissionUtils;
import com.brinebex.app.activities.base.NewsActivity;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.AccountDetailDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.main.shouye.bean.RollingMessageBean;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.bean.EjiayouListBean;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.OilDetailDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.PoiKeywordSearchDelegate;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouListBean;
import com.brinebex.app.dialog.MapChoiceDialog;
import com.brinebex.app.entity.BannerBean;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.ui.MyScrollView1;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.web.WebRootDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener, telling views apart by reference in onClick, and as the scroll
 * listener that shows the pinned filter bar. Every navigation casts getParentFragment() to
 * MainOilsDelegate and starts pages on that parent's stack, so this delegate has to be hosted
 * inside one.
 */
public class OilListDelegate extends LatterDelegate implements View.OnClickListener,
        MyScrollView1.ScrollViewListener {
    private ImageView iv_back;
    private GifImageView iv_oil;
    private SmartRefreshLayout refresh;
    private MyScrollView1 sv;
    private Banner banner1;
    private LinearLayoutCompat ll_news;
    private TextView tv_location;
    /**
     * Each filter label comes in two copies, the single-number view and the doubled-number one.
     * Every label change writes both, and clicks on the doubled-number containers are forwarded to
     * the single-number ones through performClick, so the two copies stay in step.
     */
    private AppCompatTextView tv_menu1_tuanyou, tv_menu11_tuanyou;
    private AppCompatTextView tv_menu2_tuanyou, tv_menu22_tuanyou;
    private AppCompatTextView tv_menu3_tuanyou, tv_menu33_tuanyou;
    private AppCompatTextView tv_menu1_ejiayou, tv_menu11_ejiayou;
    private AppCompatTextView tv_menu2_ejiayou, tv_menu22_ejiayou;
    private AppCompatTextView tv_menu3_ejiayou, tv_menu33_ejiayou;
    private RecyclerView rv_station1;
    /**
     * Last address shown, set by a location fix or by setLocationData; a null value leaves the
     * label text as it was.
     */
    private String address;
    /**
     * One adapter serves all three single-choice popups. getMenuData refills data_menu just before
     * each showMenuPopwindow call, so the grid shows sort, oil-number or brand options depending
     * on the last fill.
     */
    private CommonAdapter<String> adapter_menu;
    /**
     * Grid adapters for the channel-1 oil-number popup, bound to the fixed lists that
     * getMenuItemData fills during onBindView.
     */
    private CommonAdapter<String> adapter_qiyou, adapter_chaiyou, adapter_tianranqi;
    private MyStationListAdapter1 adapter_station1;
    /**
     * Backing list for channel 1. The same list object is handed to adapter_station1, so clearing
     * or appending here and then notifying updates the rows; a reload clears it and each page
     * appends to it.
     */
    List<TuanYouListBean.ResultBean> data_station1 = new ArrayList<>();
    private MyStationListAdapter2 adapter_station2;
    /**
     * Channel-2 counterpart of data_station1, shared with adapter_station2 in the same way.
     */
    List<EjiayouListBean.DataBean> data_station2 = new ArrayList<>();
    List<String> data_menu = new ArrayList<>();
    private TextView tv_channel1, tv_changel, tv_channel2;
    /**
     * Read by the marquee in the first list row when that row is bound; cleared at the start of
     * each reload and appended to by procesRollingMessagesData.
     */
    List<String> datas_rolling = new ArrayList<>();//消息滚动数据
    /**
     * bannerListData and bannerDatas stay index-aligned: bannerDatas holds the image URL of each
     * entry, and a banner click maps back to bannerListData by index.
     */
    private List<BannerBean.DataBean> bannerListData = new ArrayList<>();
    List<String> bannerDatas = new ArrayList<>();//轮播图数据集
    List<String> data_qiyou = new ArrayList<>();
    List<String> data_chaiyou = new ArrayList<>();
    List<String> data_tianranqi = new ArrayList<>();
    /**
     * Channel-1 paging. pageNo starts at 1, load-more increments it, and a failed request gives
     * the page back. isNoMore is set once a page comes back empty and blocks further load-more
     * requests until a reload resets both.
     */
    private int pageNo = 1;  //第一页
    private boolean isNoMore = false;
    /**
     * Channel-2 paging, handled like pageNo and isNoMore but for getStationData2.
     */
    private int pageNo2 = 1;  //第一页
    private boolean isNoMore2 = false;
    /**
     * Coordinates sent with every station request; these starting values stay in use until a
     * location fix, a cached fix or setLocationData replaces them.
     */
    private double lat = 22.744925;
    private double lng = 113.828184;
    private LinearLayoutCompat ll_oil_detail;
    private TextView tv_yk_price;
    /**
     * Channel-1 sort order, sent as the order parameter; the sort popup sets "geo" for index 0 and
     * "price" for index 1.
     */
    private String order = "geo";
    /**
     * Channel-1 oil number, sent as oilName and also used by MyStationListAdapter1 to pick which
     * price entry a row shows.
     */
    private String oilNo = "92#";
    /**
     * Channel-1 brand filter: null leaves the gasType parameter out, otherwise it holds the brand
     * popup index as text.
     */
    private String gasType = null;
    /**
     * Channel-2 oil code, sent as oil_code and matched by MyStationListAdapter2 against each
     * station's price codes.
     */
    private String oil_code = "92#";
    /**
     * Channel-2 brand filter; null until a brand is picked, then the popup index plus one as text.
     */
    private String station_type = null;
    private LinearLayout ll_part1;
    private LinearLayout ll_part2;
    private LinearLayoutCompat ll_tabbar1_tuanyou;
    private LinearLayoutCompat ll_tabbar1_ejiayou;
    private LinearLayoutCompat ll_menu1_tuanyou, ll_menu2_tuanyou, ll_menu3_tuanyou;
    private LinearLayoutCompat ll_menu11_tuanyou, ll_menu22_tuanyou, ll_menu33_tuanyou;
    private LinearLayoutCompat ll_menu1_ejiayou, ll_menu2_ejiayou, ll_menu3_ejiayou;
    private LinearLayoutCompat ll_menu11_ejiayou, ll_menu22_ejiayou, ll_menu33_ejiayou;
    private RecyclerView rv_station2;
    /**
     * Created once in initViewsParams. onScrollChanged sets its height to the status bar height
     * while the pinned bar shows and to 0 otherwise.
     */
    private LinearLayoutCompat.LayoutParams status_params;
    /**
     * ll_zhiding is the pinned filter bar that shows after scrolling down; ll_zhiding_tuanyou and
     * ll_zhiding_ejiayou are its channel-1 and channel-2 variants, and onScrollChanged keeps one
     * of them visible.
     */
    private LinearLayoutCompat ll_zhiding;
    private LinearLayoutCompat ll_zhiding_ejiayou;
    private LinearLayoutCompat ll_zhiding_tuanyou;
    private View v_zhiding;
    private boolean isFirst2 = true;
    /**
     * Request code passed along with PoiKeywordSearchDelegate when the location label is tapped.
     */
    public static final int REQ_SS_FRAGMENT = 2323;
    /**
     * Active channel, 1 or 2, starting at 1. It decides which part is visible, which list
     * load-more pages, which pinned variant shows and how a popup pick is applied.
     */
    private int channelType = 1;
    private LinearLayout ll_station_one;
    private LinearLayout ll_more;
    private AppCompatTextView tvName;
    private AppCompatTextView tvPrice1;
    private AppCompatTextView tvPrice2;
    private AppCompatTextView tvPrice3;
    private AppCompatTextView tvDaohang;
    private AppCompatTextView tvAddress;
    private AppCompatTextView tvDistance;
    /**
     * Fuel card balance text. It stays null until processTongBuOrderData receives a non-empty
     * value, and while it is null the station item taps do nothing.
     */
    private String str_balance = null;

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_oil_list_bar;
    }

    /**
     * The order matters: views must be bound before anything touches them, and initAdapter must
     * run before initListener, which attaches item listeners to both station adapters. initGaoDe
     * only builds the location client; location starts later in onLazyInitView.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initGaoDe();//高德
        initViewsParams();
        initBanner();//轮播图
        initAdapter();
        initListener();
        getMenuItemData();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Location starts right away only when the stored GPSPermission flag is true; otherwise
        // the permission request runs and starts location itself if granted. Either way the first
        // location callback triggers the full data reload.
        if (SharedPreferencesUtil.getBoolean("GPSPermission")) {
            mLocationClient.startLocation();
        } else {
            initPermission();//地图权限申请
            LatteLogger.e("*************", "没有定位权限");
        }
    }

    @Override
    public void onSupportVisible() {
        // Runs each time the page becomes visible. It shows the loading indicator and refetches
        // the balance, so the balance check on station taps uses the latest value from the server.
        super.onSupportVisible();
        loadProcess();
        getTongBuOrderData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is created in onBindView, so the null check only matters if the view was
        // never bound.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_oil = (GifImageView) view.findViewById(R.id.iv_oil);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        sv = (MyScrollView1) view.findViewById(R.id.sv);
        banner1 = (Banner) view.findViewById(R.id.banner1);
        ll_news = (LinearLayoutCompat) view.findViewById(R.id.ll_news);
        tv_yk_price = view.findViewById(R.id.tv_yk_price);
        tv_location = view.findViewById(R.id.tv_location);
        tv_changel = view.findViewById(R.id.tv_changel);
        tv_channel1 = view.findViewById(R.id.tv_channel1);
        tv_channel2 = view.findViewById(R.id.tv_channel2);
        ll_oil_detail = view.findViewById(R.id.ll_oil_detail);
        ll_part1 = view.findViewById(R.id.ll_part1);
        ll_tabbar1_tuanyou = view.findViewById(R.id.ll_tabbar1_tuanyou);
        ll_menu1_tuanyou = view.findViewById(R.id.ll_menu1_tuanyou);
        tv_menu1_tuanyou = view.findViewById(R.id.tv_menu1_tuanyou);
        ll_menu2_tuanyou = view.findViewById(R.id.ll_menu2_tuanyou);
        tv_menu2_tuanyou = view.findViewById(R.id.tv_menu2_tuanyou);
        ll_menu3_tuanyou = view.findViewById(R.id.ll_menu3_tuanyou);
        tv_menu3_tuanyou = view.findViewById(R.id.tv_menu3_tuanyou);
        rv_station1 = view.findViewById(R.id.rv_station1);
        ll_menu11_tuanyou = view.findViewById(R.id.ll_menu11_tuanyou);
        ll_menu22_tuanyou = view.findViewById(R.id.ll_menu22_tuanyou);
        ll_menu33_tuanyou = view.findViewById(R.id.ll_menu33_tuanyou);
        tv_menu11_tuanyou = view.findViewById(R.id.tv_menu11_tuanyou);
        tv_menu22_tuanyou = view.findViewById(R.id.tv_menu22_tuanyou);
        tv_menu33_tuanyou = view.findViewById(R.id.tv_menu33_tuanyou);
        ll_part2 = view.findViewById(R.id.ll_part2);
        ll_tabbar1_ejiayou = view.findViewById(R.id.ll_tabbar1_ejiayou);
        ll_menu1_ejiayou = view.findViewById(R.id.ll_menu1_ejiayou);
        tv_menu1_ejiayou = view.findViewById(R.id.tv_menu1_ejiayou);
        ll_menu2_ejiayou = view.findViewById(R.id.ll_menu2_ejiayou);
        tv_menu2_ejiayou = view.findViewById(R.id.tv_menu2_ejiayou);
        ll_menu3_ejiayou = view.findViewById(R.id.ll_menu3_ejiayou);
        tv_menu3_ejiayou = view.findViewById(R.id.tv_menu3_ejiayou);
        rv_station2 = view.findViewById(R.id.rv_station2);
        ll_menu11_ejiayou = view.findViewById(R.id.ll_menu11_ejiayou);
        ll_menu22_ejiayou = view.findViewById(R.id.ll_menu22_ejiayou);
        ll_menu33_ejiayou = view.findViewById(R.id.ll_menu33_ejiayou);
        tv_menu11_ejiayou = view.findViewById(R.id.tv_menu11_ejiayou);
        tv_menu22_ejiayou = view.findViewById(R.id.tv_menu22_ejiayou);
        tv_menu33_ejiayou = view.findViewById(R.id.tv_menu33_ejiayou);
        ll_zhiding = view.findViewById(R.id.ll_zhiding);
        ll_zhiding_ejiayou = view.findViewById(R.id.ll_zhiding_ejiayou);
        ll_zhiding_tuanyou = view.findViewById(R.id.ll_zhiding_tuanyou);
        v_zhiding = view.findViewById(R.id.v_zhiding);
        ll_station_one = view.findViewById(R.id.ll_station_one);
        ll_more = view.findViewById(R.id.ll_more);
        tvName = view.findViewById(R.id.tv_name);
        tvPrice1 = view.findViewById(R.id.tv_price1);
        tvPrice2 = view.findViewById(R.id.tv_price2);
        tvPrice3 = view.findViewById(R.id.tv_price3);
        tvDaohang = view.findViewById(R.id.tv_daohang);
        tvAddress = view.findViewById(R.id.tv_address);
        tvDistance = view.findViewById(R.id.tv_distance);
    }

    /**
     * Only configures the client; startLocation is called elsewhere. The listener stops the client
     * after its first callback, so the 1000 ms interval has no effect past that first result, and
     * with the cache disabled each start asks for a fresh fix.
     */
    private void initGaoDe() {
        //初始化定位客户端
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /**
     * Sizes the banner to the screen width with a height of width*149/375, multiplying before the
     * integer division so that little is lost; a 1080 px wide screen gives 160920/375 = 429 px. It
     * also fills the oil-number labels from the default filter values.
     */
    private void initViewsParams() {
        //设置Banner的宽高比为375*149/375
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                Util.getScreenWidth(getContext()), Util.getScreenWidth(getContext()) * 149 / 375);
        banner1.setLayoutParams(layoutParams);
        // Turning off nested scrolling lets the outer scroll view carry the list, so the scroll
        // offset reaches onScrollChanged.
        rv_station1.setNestedScrollingEnabled(false);
        if (status_params == null) {
            status_params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        }
        // oilNo and oil_code start as "92#", so the "油号" fallback shows only if they are null when
        // this runs.
        if (oilNo != null) {
            tv_menu2_tuanyou.setText(oilNo);
            tv_menu22_tuanyou.setText(oilNo);
        } else {
            tv_menu2_tuanyou.setText("油号");
            tv_menu22_tuanyou.setText("油号");
        }
        if (oil_code != null) {
            tv_menu2_ejiayou.setText(oil_code);
            tv_menu22_ejiayou.setText(oil_code);
        } else {
            tv_menu2_ejiayou.setText("油号");
            tv_menu22_ejiayou.setText("油号");
        }
        RelativeLayout.LayoutParams iv_back_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iv_back_params.topMargin = Util.getStatusBarHeight(getContext());
        //返回按钮下移一个状态栏高度
        iv_back.setLayoutParams(iv_back_params);
        // The top margin is set before the button is hidden, so if it is made visible again it
        // sits below the status bar.
        iv_back.setVisibility(View.GONE);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner() {
        //设置banner样式
        banner1.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner1.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner1.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner1.isAutoPlay(true);
        //设置轮播时间
        banner1.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner1.setIndicatorGravity(BannerConfig.CENTER);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // Each adapter is created only once, so repeated calls keep the existing adapters and
        // their lists. Both station adapters share one row layout but bind different bean types.
        if (adapter_station1 == null) {
            adapter_station1 = new MyStationListAdapter1(R.layout.item_tuanyou_rv_station, data_station1);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            rv_station1.setLayoutManager(mLayoutManager);
            rv_station1.setAdapter(adapter_station1);
        }
        if (adapter_station2 == null) {
            adapter_station2 = new MyStationListAdapter2(R.layout.item_tuanyou_rv_station, data_station2);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            rv_station2.setLayoutManager(mLayoutManager);
            rv_station2.setAdapter(adapter_station2);
        }
        // All four grid adapters render a plain label into tv1; they differ only in the list they
        // are bound to.
        if (adapter_menu == null) {
            adapter_menu = new CommonAdapter<String>(getContext(), data_menu, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }
        if (adapter_qiyou == null) {
            adapter_qiyou = new CommonAdapter<String>(getContext(), data_qiyou, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }
        if (adapter_chaiyou == null) {
            adapter_chaiyou = new CommonAdapter<String>(getContext(), data_chaiyou, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }
        if (adapter_tianranqi == null) {
            adapter_tianranqi = new CommonAdapter<String>(getContext(), data_tianranqi, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }
    }

    /**
     * 初始化控件监听器
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_oil.setOnClickListener(this);
        tv_changel.setOnClickListener(this);
        //消息
        ll_news.setOnClickListener(this);


        tv_channel1.setOnClickListener(this);
        tv_channel2.setOnClickListener(this);
        ll_oil_detail.setOnClickListener(this);
        tv_location.setOnClickListener(this);

        // Both copies of every filter container get this listener, but in onClick the
        // doubled-number ones only forward their clicks to the single-number ones.
        ll_menu1_tuanyou.setOnClickListener(this);
        ll_menu2_tuanyou.setOnClickListener(this);
        ll_menu3_tuanyou.setOnClickListener(this);
        ll_menu11_tuanyou.setOnClickListener(this);
        ll_menu22_tuanyou.setOnClickListener(this);
        ll_menu33_tuanyou.setOnClickListener(this);

        ll_menu1_ejiayou.setOnClickListener(this);
        ll_menu2_ejiayou.setOnClickListener(this);
        ll_menu3_ejiayou.setOnClickListener(this);
        ll_menu11_ejiayou.setOnClickListener(this);
        ll_menu22_ejiayou.setOnClickListener(this);
        ll_menu33_ejiayou.setOnClickListener(this);
        ll_station_one.setOnClickListener(this);
        tvDaohang.setOnClickListener(this);
        //滚动监听器
        sv.setScrollViewListener(this);
        //轮播图监听
        banner1.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bannerListData.get(position - 1).getUrl() != null && !bannerListData.get(position - 1)
                        .getUrl().equals("") && !bannerListData.get(position - 1).getUrl().equals("null")) {
                    if (bannerListData.get(position - 1).getUrl().contains("http://") || bannerListData
                            .get(position - 1).getUrl().contains("https://")) {
                        ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(WebH5Delegate
                                .newInstance(bannerListData.get(position - 1).getUrl()));
                    } else {
                        //如果不是网页
                        ((MainOilsDelegate) getParentFragment()).getSupportDelegate()
                                .start(WebRootDelegate.newInstance("" +
                                        "http://" + bannerListData.get(position - 1).getUrl()));
                    }
                }
            }
        });
        //团油加油
        adapter_station1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap without a token shows the 401 message. With a token, nothing happens until
                // the balance is known. A balance of 0 or more opens OilDetailDelegate with the
                // station's id, address, distance and coordinates, and a negative one shows the
                // error and switches the parent to content index 2.
                if (Util.isToken(getContext())) {
                    if (str_balance != null) {
                        if (double_balance >= 0) {
                            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(OilDetailDelegate.newInstances(data_station1.get(position).getGasId(), data_station1
                                    .get(position).getGasAddress(), data_station1.get(position).getDist(), data_station1.get(position).getGasAddressLatitude(),
                                    data_station1.get(position).getGasAddressLongitude()));
                        } else {
                            //余额不足跳转充值
                            showError("您的油卡余额不足，请先去充值");
                            ((MainOilsDelegate) getParentFragment()).switchContentFragment(2);
                        }
                    }
                } else {
                    showMsg401();
                }


            }
        });
        //易加油
        adapter_station2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (Util.isToken(getContext())) {
                    if (str_balance != null) {
                        if (double_balance >= 0) {
                            // Channel-2 stations open a web page instead: the loading indicator
                            // shows while getStationDetailData fetches the station URL, and
                            // processStationDetailData then starts WebH5Delegate with it.
                            loadProcess();
                            getStationDetailData(data_station2.get(position).getLatitude(),
                                    data_station2.get(position).getLongitude(), data_station2.get(position).getStation_id());
                        } else {
                            //余额不足跳转充值
                            showError("您的油卡余额不足，请先去充值");
                            ((MainOilsDelegate) getParentFragment()).switchContentFragment(2);
                        }
                    }
                } else {
                    showMsg401();
                }
            }
        });
        //刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads everything for the active channel; the station request's
                // callbacks finish the refresh indicator.
                refreshData();
            }
        });
        //加载更多
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more pages only the active channel. With the no-more flag set it shows the
                // no-data text and finishes at once without a request; otherwise it advances the
                // page and fetches, and the fetch callbacks finish the indicator.
                if (channelType == 1) {
                    if (isNoMore) {
                        show(getResources().getString(R.string.no_data));
                        refreshLayout.finishLoadMore();
                        return;
                    }
                    pageNo++;
                    getStationData1();
                } else {
                    if (isNoMore2) {
                        show(getResources().getString(R.string.no_data));
                        refreshLayout.finishLoadMore();
                        return;
                    }
                    pageNo2++;
                    getStationData2();
                }
            }
        });
    }

    @Override
    public void onScrollChanged(MyScrollView1 myScrollView, int l, int t, int oldl, int oldt) {
        // The pinned filter bar appears once the vertical offset passes 356 dp converted to pixels
        // and shows the variant for the active channel. Below that offset it hides and the status
        // spacer height drops to 0.
        if (t > DensityUtil.dp2px(getContext(), 356)) {
            status_params.height = Util.getStatusBarHeight(getContext());
            ll_zhiding.setVisibility(View.VISIBLE);
            if (channelType == 1) {
                ll_zhiding_tuanyou.setVisibility(View.VISIBLE);
                ll_zhiding_ejiayou.setVisibility(View.GONE);
            } else {
                ll_zhiding_tuanyou.setVisibility(View.GONE);
                ll_zhiding_ejiayou.setVisibility(View.VISIBLE);
            }
        } else {
            status_params.height = 0;
            ll_zhiding.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Branches compare views by reference, so only the exact fields registered in initListener
        // match.
        if (view == iv_back) {
            pop();
        } else if (view == ll_oil_detail) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(AccountDetailDelegate
                    .newInstance("fuel_card_balance"));//油卡余额
        } else if (view == tv_location) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().startForResult(new PoiKeywordSearchDelegate(), REQ_SS_FRAGMENT);//搜索
        } else if (view == iv_oil) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(new MyVipDelegate());
        } else if (view == ll_news) {
            // Opens NewsActivity through goToNextAty, passing "news" and 0.
            goToNextAty(NewsActivity.class,"news",0);
        } else if (view == ll_menu1_tuanyou) {
            //菜单1
            getMenuData(0);
            // The menu list is filled just before the popup shows because showMenuPopwindow hands
            // data_menu to the shared adapter; type 0 fills the two sort options.
            showMenuPopwindow(0);
        } else if (view == ll_menu11_tuanyou) {
            //菜单11
            ll_menu1_tuanyou.performClick();
        } else if (view == ll_menu2_tuanyou) {
            //菜单2
            showMenuPopwindow2();
        } else if (view == ll_menu22_tuanyou) {
            //菜单22
            ll_menu2_tuanyou.performClick();
        } else if (view == ll_menu3_tuanyou) {
            //菜单3
            getMenuData(2);
            // Channel 1's third menu uses type 2, the brand list, and a pick from it sets gasType.
            showMenuPopwindow(2);
        } else if (view == ll_menu33_tuanyou) {
            //菜单33
            ll_menu3_tuanyou.performClick();
        } else if (view == ll_menu1_ejiayou) {
            //菜单1（无操作）
        } else if (view == ll_menu11_ejiayou) {
            //菜单11
            ll_menu1_ejiayou.performClick();
        } else if (view == ll_menu2_ejiayou) {
            //菜单2
            getMenuData(1);
            // Channel 2 has no sort popup: its first menu branch does nothing, and its second menu
            // opens the type 1 oil-number list.
            showMenuPopwindow(1);
        } else if (view == ll_menu22_ejiayou) {
            //菜单22
            ll_menu2_ejiayou.performClick();
        } else if (view == ll_menu3_ejiayou) {
            //菜单3
            getMenuData(2);
            // Same brand list as channel 1, but with channelType 2 a pick sets station_type
            // instead of gasType.
            showMenuPopwindow(2);
        } else if (view == ll_menu33_ejiayou) {
            //菜单33
            ll_menu3_ejiayou.performClick();
        } else if (view == tv_channel1) {
            //団油加油
            channelType = 1;
            // channelType is set before the refreshData call below, so the reload resets and loads
            // the newly chosen channel's list.
            tv_channel1.setBackgroundResource(R.mipmap.bg_chengse_jianbian_banyuan_img);
            tv_channel1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_channel2.setBackground(null);
            tv_channel2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // Only the chosen channel's part and inline bar stay visible; the pinned variants are
            // set again by onScrollChanged on the next scroll.
            ll_part1.setVisibility(View.VISIBLE);
            ll_part2.setVisibility(View.GONE);
            ll_tabbar1_tuanyou.setVisibility(View.VISIBLE);
            ll_zhiding_ejiayou.setVisibility(View.GONE);
            // refreshData also refetches the banner, balance and rolling messages, not only the
            // station list.
            refreshData();
        } else if (view == tv_channel2) {
            //易加油
            channelType = 2;
            tv_channel2.setBackgroundResource(R.mipmap.bg_chengse_jianbian_banyuan_img);
            tv_channel2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_channel1.setBackground(null);
            tv_channel1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ll_part2.setVisibility(View.VISIBLE);
            ll_part1.setVisibility(View.GONE);
            ll_zhiding_ejiayou.setVisibility(View.VISIBLE);
            ll_tabbar1_tuanyou.setVisibility(View.GONE);
            refreshData();
        } else if (view == tv_changel) {

            //切换渠道
            if (channelType == 1) {
                //团油加油切换易加油
                tv_channel2.performClick();
            } else if (channelType == 2) {
                //易加油切换团油加油
                tv_channel1.performClick();
            }
        }
    }

    /**
     * 设置地址
     *
     * @param searchAddress 搜索后返回的地址
     */
    public void setLocationData(double lat, double lng, String searchAddress) {
        // Replaces the coordinates and, when the address is non-null, the location label, then
        // runs the full reload, which restarts the active channel at page 1 with the new
        // coordinates.
        this.lat = lat;
        this.lng = lng;
        this.address = searchAddress;
        if (address != null) {
            tv_location.setText(address);
        }
        refreshData();
    }

    /**
     * 请求权限
     */
    @SuppressLint("WrongConstant")
    private void initPermission() {
        // Asks for the location permission group. Granting starts location; denying pops the
        // parent delegate, shows a hint and stores GPSPermission as false. Only the denied path
        // writes the flag in this method.
        PermissionUtils.permission("android.permission-group.LOCATION")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {

                        mLocationClient.startLocation();
                    }

                    @Override
                    public void onDenied() {
                        ((MainOilsDelegate) getParentFragment()).getSupportDelegate().pop();
                        show("请先开放定位权限");
                        SharedPreferencesUtil.putBoolean(getContext(), "GPSPermission", false);
                    }
                })
                .request();
    }


    /**
     * 油号菜单(团油加油)
     */
    private void showMenuPopwindow2() {
        // Builds a new popup on every call, with three grids over the fixed channel-1 oil-number
        // lists. Any pick dismisses it, writes the chosen label to both label copies and to oilNo,
        // then resets channel-1 paging, empties the list and fetches page 1, so rows can match the
        // new oil name.
        ViewGroup rootView = (ViewGroup) _mActivity.findViewById(android.R.id.content);
        View contentView = rootView.getChildAt(0);
        View view = View.inflate(_mActivity, R.layout.pop_tianyou_menu2, null);
        MyGridView gv_qiyou = (MyGridView) view.findViewById(R.id.gv_qiyou);
        MyGridView gv_chaiyou = (MyGridView) view.findViewById(R.id.gv_chaiyou);
        MyGridView gv_tianranqi = (MyGridView) view.findViewById(R.id.gv_tianranqi);
        int screenWidth = Util.getScreenWidth(getContext());
        // Full screen width and content height. Being focusable and outside-touchable, together
        // with the background set below, lets a touch outside dismiss the popup.
        PopupWindow popWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        gv_qiyou.setAdapter(adapter_qiyou);
        gv_chaiyou.setAdapter(adapter_chaiyou);
        gv_tianranqi.setAdapter(adapter_tianranqi);
        gv_qiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                tv_menu2_tuanyou.setText(data_qiyou.get(position));
                tv_menu22_tuanyou.setText(data_qiyou.get(position));
                oilNo = data_qiyou.get(position);
                pageNo = 1;
                isNoMore = false;
                data_station1.clear();
                adapter_station1.notifyDataSetChanged();
                getStationData1();
            }
        });
        gv_chaiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                tv_menu2_tuanyou.setText(data_chaiyou.get(position));
                tv_menu22_tuanyou.setText(data_chaiyou.get(position));
                oilNo = data_chaiyou.get(position);
                pageNo = 1;
                isNoMore = false;
                data_station1.clear();
                adapter_station1.notifyDataSetChanged();
                getStationData1();
            }
        });
        gv_tianranqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                tv_menu2_tuanyou.setText(data_tianranqi.get(position));
                tv_menu22_tuanyou.setText(data_tianranqi.get(position));
                oilNo = data_tianranqi.get(position);
                pageNo = 1;
                isNoMore = false;
                data_station1.clear();
                adapter_station1.notifyDataSetChanged();
                getStationData1();
            }
        });
        //半透明背景，点击外部区域可使 popWindow 消失
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // The anchor is the pinned bar when it is visible, else the channel-1 inline bar. From API
        // level N on, the popup is placed at the pinned bar's screen y plus its height, so a bar
        // at y 240 that is 120 px high puts the popup's top at 360.
        if (Util.isVisible(ll_zhiding)) {
            //SDK版本N以及以上，用新定位Api
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //7.0以下使用这种方式显示
                popWindow.showAsDropDown(ll_zhiding);
            } else {
                //7.0以上使用另一个带有偏移量的方法
                int[] contentViewLocal = new int[2];
                //获得ll_zhiding的位置，保存至contentViewLocal
                ll_zhiding.getLocationOnScreen(contentViewLocal);
                //参数为parent,gravity,x,y,将popWindow显示在parent的底部
                int x = contentViewLocal[0];
                int y = contentViewLocal[1];
                popWindow.showAtLocation(ll_zhiding, Gravity.NO_GRAVITY, 0, y + ll_zhiding.getHeight());
            }
        } else {
            popWindow.showAsDropDown(ll_tabbar1_tuanyou);
        }
    }

    /**
     * 筛选选项
     */
    private void showMenuPopwindow(final int menuType) {
        // Shows the shared single-choice grid over data_menu, which the caller has just filled.
        // menuType tells which filter a pick writes, and channelType tells which channel's state
        // changes.
        ViewGroup rootView = (ViewGroup) _mActivity.findViewById(android.R.id.content);
        View contentView = rootView.getChildAt(0);
        View view = View.inflate(_mActivity, R.layout.pop_tuanyou_menu, null);
        GridView gv_choice = (GridView) view.findViewById(R.id.gv_choice);
        int scrrenWidth = getResources().getDisplayMetrics().widthPixels;
        PopupWindow popWindow = new PopupWindow(view, scrrenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        gv_choice.setAdapter(adapter_menu);
        // Passes the just-filled data_menu to the adapter so the grid shows the options for this
        // menu type.
        adapter_menu.refreshDatas(data_menu);
        gv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                // Picks on channel 1 reset channel-1 paging and reload its list; on any other
                // channel they reset and reload channel 2. Both label copies are written before
                // the reload starts.
                if (channelType == 1) {
                    // menuType is the type passed to getMenuData: 0 is sort, 2 is brand.
                    // Sort index 0 sends order "geo" and index 1 sends "price".
                    if (menuType == 0) {
                        tv_menu1_tuanyou.setText(data_menu.get(position));
                        tv_menu11_tuanyou.setText(data_menu.get(position));
                        if (position == 0) {
                            order = "geo";
                        } else if (position == 1) {
                            order = "price";
                        }

                    } else if (menuType == 2) {
                        tv_menu3_tuanyou.setText(data_menu.get(position));
                        tv_menu33_tuanyou.setText(data_menu.get(position));
                        if (position == 0) {
                            // Index 0 clears the brand filter so gasType is left out of the
                            // request; index 3, for example, sends gasType "3".
                            gasType = null;
                        } else {
                            gasType = (position) + "";
                        }
                    }
                    pageNo = 1;
                    isNoMore = false;
                    data_station1.clear();
                    adapter_station1.notifyDataSetChanged();
                    getStationData1();
                } else {
                    if (menuType == 1) {
                        tv_menu2_ejiayou.setText(data_menu.get(position));
                        tv_menu22_ejiayou.setText(data_menu.get(position));
                        // A pick of "柴油" sends oil_code "0#"; any other pick sends its label as
                        // shown, for example "95#".
                        if (data_menu.get(position).equals("柴油")) {
                            oil_code = "0#";
                        } else {
                            oil_code = data_menu.get(position);
                        }
                    } else if (menuType == 2) {
                        tv_menu3_ejiayou.setText(data_menu.get(position));
                        tv_menu33_ejiayou.setText(data_menu.get(position));
                        // station_type is one above the index: index 0 sends "1" and index 4 sends
                        // "5".
                        station_type = "" + (position + 1);
                    }
                    pageNo2 = 1;
                    isNoMore2 = false;
                    data_station2.clear();
                    adapter_station2.notifyDataSetChanged();
                    getStationData2();
                }
            }
        });
        //半透明背景，点击外部区域可使 popWindow 消失
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // When the pinned bar is not showing, the popup anchors to the active channel's inline
        // bar, after making that bar visible and hiding the other channel's bar.
        if (Util.isVisible(ll_zhiding)) {
            popWindow.showAsDropDown(ll_zhiding);
        } else {
            if (channelType == 1) {
                ll_tabbar1_tuanyou.setVisibility(View.VISIBLE);
                ll_zhiding_ejiayou.setVisibility(View.GONE);
                popWindow.showAsDropDown(ll_tabbar1_tuanyou);
            } else {
                ll_zhiding_ejiayou.setVisibility(View.VISIBLE);
                ll_tabbar1_tuanyou.setVisibility(View.GONE);
                popWindow.showAsDropDown(ll_tabbar1_ejiayou);
            }
        }
    }

    //  ----------------------------------------------------    数据相关     ---------------------------------------------------------------------

    /**
     * 获取轮播图
     */
    private void getBannerDataFromNet() {
        // Requests the first 10 banner entries tagged fueled; both callbacks dismiss the loading
        // indicator that the reload showed.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        params.put("tag", "fueled");//tag=分类
        params.put("page", "1");//第几页数据
        params.put("size", "10");
        NetConnectionNew.get("首页轮播图接口", getContext(),
                "https://app.oilshop.example/api/v1/ad_pictures", header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        porcessBannerData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final okhttp3.Call call, final Exception e, final int id) {
                        dismissLoadProcess();
                    }
                });
    }

    private void porcessBannerData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response carrying an error key only shows its text. Otherwise both banner lists
            // are replaced from the parsed data, and the banner is shown and restarted when there
            // are images or hidden when there are none. A null data field or any exception leaves
            // the previous banner as it was.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                if (parcessBannerJson(response).getData() != null) {
                    bannerListData.clear();
                    bannerDatas.clear();
                    bannerListData.addAll(parcessBannerJson(response).getData());
                    for (int i = 0; i < bannerListData.size(); i++) {
                        bannerDatas.add(bannerListData.get(i).getImage_url());
                    }
                    if (bannerDatas.size() > 0) {
                        banner1.setVisibility(View.VISIBLE);
                        //设置要加载到banner上的图片url
                        banner1.setImages(bannerDatas);
                        banner1.start();
                    } else {
                        banner1.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private BannerBean parcessBannerJson(String response) {
        // Parses the whole response into BannerBean; porcessBannerData calls it twice on the same
        // text.
        return new Gson().fromJson(response, BannerBean.class);
    }

    /**
     * 菜单(Item数据)
     */
    private void getMenuItemData() {
        // Clearing before filling keeps repeated calls from duplicating entries. The grid adapters
        // hold these same list objects, so they show the new contents.
        data_qiyou.clear();
        data_qiyou.add("90#");
        data_qiyou.add("92#");
        data_qiyou.add("95#");
        data_qiyou.add("98#");
        data_qiyou.add("101#");
        data_chaiyou.clear();
        data_chaiyou.add("-40#");
        data_chaiyou.add("-35#");
        data_chaiyou.add("-30#");
        data_chaiyou.add("-20#");
        data_chaiyou.add("-10#");
        data_chaiyou.add("国四0#");
        data_chaiyou.add("0#");
        data_chaiyou.add("-1001#");
        data_chaiyou.add("-2001#");
        data_chaiyou.add("-3501#");
        data_tianranqi.clear();
        data_tianranqi.add("CNG");
        data_tianranqi.add("LNG");
    }

    /**
     * 菜单（GridView数据）
     *
     * @param type 0：排序，1：油号，2：品牌
     */
    private void getMenuData(int type) {
        // data_menu is emptied and refilled by type: 0 gives 2 sort options, 1 gives 4 oil entries
        // and 2 gives 5 brands; any other type leaves it empty.
        if (data_menu.size() > 0) {
            data_menu.clear();
        }
        if (type == 0) {
            data_menu.add("距离最近");
            data_menu.add("价格最低");

        } else if (type == 1) {
            data_menu.add("92#");
            data_menu.add("95#");
            data_menu.add("98#");
            data_menu.add("柴油");
        } else if (type == 2) {
            data_menu.add("全部品牌");
            data_menu.add("中石油");
            data_menu.add("中石化");
            data_menu.add("壳牌");
            data_menu.add("其他");
        }
    }

    /**
     * 刷新界面数据
     */
    public void refreshData() {
        // Rolling messages are cleared before their request so a reload does not append to old
        // ones. Only the active channel's list goes back to page 1; the other channel's list and
        // page stay as they were until it is reloaded.
        datas_rolling.clear();
        loadProcess();
        getBannerDataFromNet();//获取轮播图数据
        getTongBuOrderData();//同步团油订单
        getRollingMessagesData();//加油滚动消息
        if (channelType == 1) {
            pageNo = 1;
            isNoMore = false;
            data_station1.clear();
            adapter_station1.notifyDataSetChanged();
            getStationData1();//获取团油加油站点列表
        } else if (channelType == 2) {
            pageNo2 = 1;
            isNoMore2 = false;
            data_station2.clear();
            adapter_station2.notifyDataSetChanged();
            getStationData2();//获取易加油加油站点列表
        }
    }

    /**
     * 获取团油站点列表
     */
    public void getStationData1() {
        // Builds the channel-1 query from the filter fields, leaving out any that are null, plus
        // the coordinates, the page index, a page size of 20 and the current time in milliseconds.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        if (oilNo != null) {
            params.put("oilName", oilNo);
        }
        if (gasType != null) {
            params.put("gasType", gasType);
        }
        if (order != null) {
            params.put("order", order);
        }
        params.put("latitude", lat + "");
        params.put("longitude", lng + "");
        params.put("pageIndex", pageNo + "");
        params.put("pageSize", 20 + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.post("团油站列表接口", getContext(),
                "https://app.oilshop.example/api/v1/tuan_you_api/query_gas_info_list_oil_no_new", header, params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        // The same request serves refresh and load-more, so every response
                        // finishes both indicators before the data is processed.
                        refresh.finishLoadMore();
                        refresh.finishRefresh();
                        processStationData1(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final okhttp3.Call call, final Exception e, final int id) {
                        dismissLoadProcess();
                        refresh.finishLoadMore();
                        refresh.finishRefresh();
                        // Failures are told apart by message text, and only one containing "404"
                        // is shown. Loading and both refresh indicators finish either way, so a
                        // failed load-more does not leave the footer spinning, and gives its page back.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        if (e.getMessage() != null && e.getMessage().contains("404")) {
                            show("Not Found");
                        }
                    }
                });
    }

    private void processStationData1(String response) {
        try {
            // An error key shows its text. Only a code of 200 with a non-null result changes
            // state: an empty result shows the no-data text and sets isNoMore, and any other
            // result is appended after the rows already loaded. Other codes and exceptions leave
            // the list as it was.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else if (parseStationData(response).getCode() == 200) {
                //成功的情况
                if (parseStationData(response).getResult() != null) {
                    if (parseStationData(response).getResult().size() == 0) {
                        show(getResources().getString(R.string.no_data));
                        isNoMore = true;
                        adapter_station1.refreshDatas(data_station1);
                    } else {
                        data_station1.addAll(parseStationData(response).getResult());
                        adapter_station1.refreshDatas(data_station1);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 团油加油站点列表Bean
     */
    private TuanYouListBean parseStationData(String response) {
        // Each call parses the full response again, so processStationData1 reparses it once per
        // check.
        return new Gson().fromJson(response, TuanYouListBean.class);
    }

    /**
     * 获取易加油站点列表
     */
    public void getStationData2() {
        // Channel-2 query: oil_code and station_type when set, the coordinates, the page as page,
        // 20 as Size and the current time. There is no sort parameter for this channel.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        if (oil_code != null) {
            params.put("oil_code", oil_code);
        }
        if (station_type != null) {
            params.put("station_type", station_type);
        }
        params.put("latitude", lat + "");
        params.put("longitude", lng + "");
        params.put("page", pageNo2 + "");
        params.put("Size", 20 + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("易加油站列表接口", getContext(),
                "https://app.oilshop.example/api/v1/ejiayou_api/stations", header, params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        refresh.finishLoadMore();
                        refresh.finishRefresh();
                        processStationData2(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final okhttp3.Call call, final Exception e, final int id) {
                        dismissLoadProcess();
                        refresh.finishLoadMore();
                        refresh.finishRefresh();
                        // Gives the page back like getStationData1 does, so the next load-more
                        // asks for the same page again.
                        if (pageNo2 > 1) {
                            pageNo2--;
                        }
                        if (e.getMessage() != null && e.getMessage().contains("404")) {
                            show("Not Found");
                        }
                    }
                });
    }

    private void processStationData2(String response) {
        try {
            // There is no code check here, unlike channel 1: any non-null data list either sets
            // isNoMore when empty or is appended to data_station2.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                if (parseStationData2(response).getData() != null) {
                    if (parseStationData2(response).getData().size() == 0) {
                        show(getResources().getString(R.string.no_data));
                        isNoMore2 = true;
                        adapter_station2.refreshDatas(data_station2);
                    } else {
                        data_station2.addAll(parseStationData2(response).getData());
                        adapter_station2.refreshDatas(data_station2);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 易加油站点列表bean
     */
    private EjiayouListBean parseStationData2(String response) {
        return new Gson().fromJson(response, EjiayouListBean.class);
    }

    /**
     * 获取易加油站点详情
     */
    private void getStationDetailData(String station_lat, String station_lng, String station_id) {
        // Sends this screen's lat and lng, the station id and the stored token as the
        // Authorization header. A failure whose message contains 401 shows the login message.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("latitude", lat + "");
        params.put("longitude", lng + "");
        params.put("station_id", station_id);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("易加油油站详情H5接口", getContext(),
                "https://app.oilshop.example/api/v1/ejiayou_api/station_url", header, params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        processStationDetailData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final okhttp3.Call call, final Exception e, final int id) {
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            }
                        }
                    }
                });
    }

    private void processStationDetailData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                // The URL comes from data.url and defaults to an empty string when data has no
                // url; a response without a data object throws, which is caught and logged, so no
                // page opens.
                String station_detail_h5_url = jsonObject.optJSONObject("data").optString("url", "");
                //加载开窗h5
                ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(station_detail_h5_url));
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * 同步团油订单
     */
    private void getTongBuOrderData() {
        // Fetches the fuel card balance with the stored token. On failure this delegate is popped
        // and the loading indicator dismissed, and a message containing 401 also clears the stored
        // login.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("同步团油订单接口", getContext(),
                "https://app.oilshop.example/api/v1/fuel_card_balance", header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        dismissLoadProcess();
                        processTongBuOrderData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final okhttp3.Call call, final Exception e, final int id) {
                        pop();
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                SharedPreferencesUtil.clearlogin(getContext());
                            }
                        }
                    }
                });
    }

    private void processTongBuOrderData(String tuanyou_response) {
        try {
            JSONObject jsonObject = new JSONObject(tuanyou_response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                LatteLogger.e("订单同步失败", "订单同步失败");
            } else {
                JSONObject data = jsonObject.optJSONObject("data");
                // Only a non-empty balance changes state. str_balance is assigned before parsing,
                // so a value that is not a number leaves str_balance set and double_balance
                // unchanged. A value of "12.50" gives 12.5 for the tap check and shows as "12.50".
                if (!TextUtils.isEmpty(data.optString("fuel_card_balance", ""))) {
                    str_balance = data.optString("fuel_card_balance", "");
                    double_balance = Double.parseDouble(str_balance);
                    tv_yk_price.setText(str_balance);//油卡余额
                    tv_yk_price.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Starts at 0, so it passes the tap check's test of 0 or more until a negative balance is
     * parsed.
     */
    private double double_balance;

    /**
     * 加油滚动消息
     */
    private void getRollingMessagesData() {
        // Requests 5 rolling messages tagged gas_stations. Failures are ignored, and neither
        // callback dismisses the loading indicator.
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");

        params.put("tag", "gas_stations");//分类
        params.put("page", "1");//第几页数据
        params.put("size", "5");
        NetConnectionNew.get("加油滚动消息接口", getContext(),
                "https://app.oilshop.example/api/v1/rolling_messages", header, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        procesRollingMessagesData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(final Call call, final Exception e, final int id) {
                    }
                });
    }

    private void procesRollingMessagesData(String response) {
        // fastjson checks for an error key, then Gson parses the data list again on each access.
        // Each message's content is appended to datas_rolling, which the first list row's marquee
        // reads when it is bound.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
            } else {
                if (parseRollingMessagesData(response).getData().size() > 0) {
                    for (int i = 0; i < parseRollingMessagesData(response).getData().size(); i++) {
                        datas_rolling.add(parseRollingMessagesData(response).getData().get(i).getContent());
                    }
                }
            }
        }
    }

    private RollingMessageBean parseRollingMessagesData(String response) {
        return new Gson().fromJson(response, RollingMessageBean.class);
    }

    //  ----------------------------------------------------    高德地图定位     ---------------------------------------------------------------------
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Every callback that carries a location, successful or not, reloads the whole page
            // the same way refreshData does. Either result stops the client, so each start
            // yields one reload.
            if (aMapLocation != null) {
                // A result with error code 0 becomes the new position: the address fills the
                // label, and the coordinates are also stored as strings under "lat" and "lng" for
                // use after later failed fixes.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    address = aMapLocation.getAddress();
                    tv_location.setText(address);
                    lat = aMapLocation.getLatitude();
                    lng = aMapLocation.getLongitude();
                    SharedPreferencesUtil.putString(getContext(), "lat", lat + "");
                    SharedPreferencesUtil.putString(getContext(), "lng", lng + "");
                    LatteLogger.e("取实时定位数据lat", "lat=" + lat);
                    LatteLogger.e("取实时定位数据lng", "lng=" + lng);
                    //停止定位
                    mLocationClient.stopLocation();
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    LatteLogger.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    //定位失败，取缓存的地址（还没有时用默认位置）
                    if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                        // A failed fix reuses the stored coordinates when a "lat" string exists;
                        // otherwise lat and lng keep their current values, which are the field
                        // defaults on a first run.
                        lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
                        lng = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lng"));
                    }
                    LatteLogger.e("取缓存定位数据lat", "lat=" + lat);
                    LatteLogger.e("取缓存定位数据lng", "lng=" + lng);
                    //停止定位
                    mLocationClient.stopLocation();
                }
                datas_rolling.clear();
                loadProcess();
                getBannerDataFromNet();//获取轮播图数据
                getTongBuOrderData();//同步团油订单
                getRollingMessagesData();//加油滚动消息
                // Only the active channel restarts at page 1, using the coordinates set above.
                if (channelType == 1) {
                    pageNo = 1;
                    isNoMore = false;
                    data_station1.clear();
                    adapter_station1.notifyDataSetChanged();
                    getStationData1();//获取团油加油站点列表
                } else if (channelType == 2) {
                    pageNo2 = 1;
                    isNoMore2 = false;
                    data_station2.clear();
                    adapter_station2.notifyDataSetChanged();
                    getStationData2();//获取易加油加油站点列表
                }
            }
        }
    };

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;


    /**
     * 加油站列表适配器(团)
     */
    public class MyStationListAdapter1 extends BaseQuickAdapter<TuanYouListBean.ResultBean, com.chad.library.adapter.base.BaseViewHolder> {
        /**
         * Set by refreshDatas. The rows themselves come from the list given to the constructor,
         * data_station1, which BaseQuickAdapter keeps as its data.
         */
        public List<TuanYouListBean.ResultBean> datas = null;

        public MyStationListAdapter1(@LayoutRes int layoutResId, @Nullable List<TuanYouListBean.ResultBean> data) {
            super(layoutResId, data);
        }

        /**
         * Binds one channel-1 row, with the official price struck through. Only the row at
         * position 0 shows ll_more with a marquee over datas_rolling. Every other row hides it
         * explicitly, since a recycled view may come from the first row.
         */
        @Override
        protected void convert(final com.chad.library.adapter.base.BaseViewHolder holder, final TuanYouListBean.ResultBean t) {
            LinearLayout ll_more = holder.getView(R.id.ll_more);
            SimpleMarqueeView marqueeview = holder.getView(R.id.marqueeview);
            AppCompatTextView tv_name = holder.getView(R.id.tv_name);
            AppCompatTextView tv_price1 = holder.getView(R.id.tv_price1);
            AppCompatTextView tv_price2 = holder.getView(R.id.tv_price2);
            AppCompatTextView tv_price3 = holder.getView(R.id.tv_price3);
            AppCompatTextView tv_daohang = holder.getView(R.id.tv_daohang);
            AppCompatTextView tv_address = holder.getView(R.id.tv_address);
            AppCompatTextView tv_distance = holder.getView(R.id.tv_distance);
            tv_price3.setPaintFlags(tv_price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (holder.getPosition() == 0) {
                ll_more.setVisibility(View.VISIBLE);
                SimpleMF<String> marqueeFactory1 = new SimpleMF(OilListDelegate.this.getContext());
                marqueeFactory1.setData(datas_rolling);
                marqueeview.setMarqueeFactory(marqueeFactory1);
                marqueeview.startFlipping();
            } else {
                ll_more.setVisibility(View.GONE);
            }

            // The navigation button opens MapChoiceDialog with this row's station address, name
            // and coordinates.
            tv_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 创建打开选择地图的dialog
                    MapChoiceDialog mapChoiceDialog = MapChoiceDialog.newInstances(t.getGasAddress(),
                            t.getGasName(), t.getGasAddressLatitude(), t.getGasAddressLongitude());
                    mapChoiceDialog.show(getFragmentManager(), this.getClass().getSimpleName());
                    LatteLogger.e("gasLat", "列表页Lat=" + t.getGasAddressLatitude());
                    LatteLogger.e("gasLng", "列表页Lng=" + t.getGasAddressLongitude());
                }
            });


            // Only the price entry whose oil name equals oilNo fills the price fields. If no entry
            // matches, they are left empty. The local named priceYfq holds the
            // getPriceYfq value, and the saving is the official price minus it. For example,
            // official "7.50" and yfq "6.80" pass 0.7 to Util.doubleToString. A price string that
            // is not a number throws here.
            holder.setText(R.id.tv_price1, "").setText(R.id.tv_price2, "").setText(R.id.tv_price3, "");
            for (int i = 0; i < t.getOilPriceList().size(); i++) {
                if (t.getOilPriceList().get(i).getOilName().equals(oilNo)) {
                    double priceYfq = Double.parseDouble(t.getOilPriceList().get(i).getPriceYfq());
                    holder.setText(R.id.tv_price2, "每升直降" + Util.doubleToString(Double.parseDouble(t.getOilPriceList().get(i).getPriceOfficial()) - priceYfq) + "元");
                    holder.setText(R.id.tv_price1, t.getOilPriceList().get(i).getPriceYfq());
                    holder.setText(R.id.tv_price3, "国标价￥" + t.getOilPriceList().get(i).getPriceOfficial() + "元");
                    break;
                }
            }
            holder.setText(R.id.tv_name, t.getGasName());
            holder.setText(R.id.tv_address, t.getGasAddress());
            // The distance string is parsed as a number and formatted through Util.doubleToString
            // between "距" and "km"; a non-numeric value throws here.
            holder.setText(R.id.tv_distance, "距" + Util.doubleToString(Double.parseDouble(t.getDist())) + "km");
        }

        /**
         * Stores the list reference and redraws all rows; callers pass data_station1, the list the
         * adapter already renders.
         */
        public void refreshDatas(List<TuanYouListBean.ResultBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * 加油站列表适配器(易)
     */
    public class MyStationListAdapter2 extends BaseQuickAdapter<EjiayouListBean.DataBean, com.chad.library.adapter.base.BaseViewHolder> {
        public List<EjiayouListBean.DataBean> datas = null;

        public MyStationListAdapter2(@LayoutRes int layoutResId, @Nullable List<EjiayouListBean.DataBean> data) {
            super(layoutResId, data);
        }

        /**
         * Binds one channel-2 row the same way as MyStationListAdapter1, using this channel's bean
         * fields.
         */
        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, final EjiayouListBean.DataBean t) {
            LinearLayout ll_more = holder.getView(R.id.ll_more);
            SimpleMarqueeView marqueeview = holder.getView(R.id.marqueeview);
            AppCompatTextView tv_name = holder.getView(R.id.tv_name);
            AppCompatTextView tv_price1 = holder.getView(R.id.tv_price1);
            AppCompatTextView tv_price2 = holder.getView(R.id.tv_price2);
            AppCompatTextView tv_price3 = holder.getView(R.id.tv_price3);
            AppCompatTextView tv_daohang = holder.getView(R.id.tv_daohang);
            AppCompatTextView tv_address = holder.getView(R.id.tv_address);
            AppCompatTextView tv_distance = holder.getView(R.id.tv_distance);
            tv_price3.setPaintFlags(tv_price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (holder.getPosition() == 0) {
                ll_more.setVisibility(View.VISIBLE);
                SimpleMF<String> marqueeFactory1 = new SimpleMF(OilListDelegate.this.getContext());

                marqueeFactory1.setData(datas_rolling);
                marqueeview.setMarqueeFactory(marqueeFactory1);
                marqueeview.startFlipping();
            } else {
                ll_more.setVisibility(View.GONE);
            }
            // Here the dialog gets the city name where the channel-1 adapter passes an address.
            // The coordinates are parsed from strings only when tapped, so a non-numeric value
            // throws at that moment.
            tv_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 创建打开选择地图的dialog
                    MapChoiceDialog mapChoiceDialog = MapChoiceDialog.newInstances(t.getCity_name(),
                            t.getStation_name(), Double.parseDouble(t.getLatitude()), Double.parseDouble(t.getLongitude()));
                    mapChoiceDialog.show(getFragmentManager(), this.getClass().getSimpleName());
                    LatteLogger.e("gasLat", "列表页Lat=" + t.getLatitude());
                    LatteLogger.e("gasLng", "列表页Lng=" + t.getLongitude());
                }
            });

            // Prices are matched on oil_code, which is why the "柴油" menu entry is stored as "0#".
            // The saving is country_price minus discount_price, e.g. 7.50 - 6.90 passes 0.6 to
            // Util.doubleToString. A station without that code shows no prices.
            holder.setText(R.id.tv_price1, "").setText(R.id.tv_price2, "").setText(R.id.tv_price3, "");
            for (int i = 0; i < t.getPrices().size(); i++) {
                if (t.getPrices().get(i).getOil_code().equals(oil_code)) {
                    double priceDiscount = Double.parseDouble(t.getPrices().get(i).getDiscount_price());
                    double priceOfficial = Double.parseDouble(t.getPrices().get(i).getCountry_price());
                    holder.setText(R.id.tv_price2, "每升直降" + Util.doubleToString(priceOfficial - priceDiscount) + "元");
                    // Unlike channel 1, the prices are shown from the parsed doubles, so a
                    // discount of "6.90" appears as "6.9" and an official "7.50" as "国标价￥7.5元".
                    holder.setText(R.id.tv_price1, priceDiscount + "");
                    holder.setText(R.id.tv_price3, "国标价￥" + priceOfficial + "元");
                    break;
                }
            }
            holder.setText(R.id.tv_name, t.getStation_name());
            holder.setText(R.id.tv_address, t.getLocation());
            // The location text fills the address field, and the distance is formatted as in the
            // channel-1 adapter.
            holder.setText(R.id.tv_distance, "距" + Util.doubleToString(Double.parseDouble(t.getDist())) + "km");
        }

        /**
         * Same as MyStationListAdapter1.refreshDatas, called with data_station2.
         */
        public void refreshDatas(List<EjiayouListBean.DataBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }
}
