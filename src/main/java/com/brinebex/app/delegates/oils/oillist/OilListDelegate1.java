/*
 * Shows a scrollable screen of nearby fuel stations with an ad banner, a fuel card balance and
 * filter menus, and opens a station's detail or web page on tap. After lazy init, location starts,
 * either directly or after a permission request. The first fix, or the saved or default position,
 * goes into lat/lng, and refreshData then fetches the banner, the rolling messages, the balance
 * and page 1 of stations. Sort, fuel and brand popups change order, oilNo or gasType, reset pageNo
 * and isNoMore, clear data_station1 and refetch. Load-more appends later pages to that same list,
 * which the inner adapter displays.
 */
package com.brinebex.app.delegates.oils.oillist;

import android.annotation.SuppressLint;
import android.graphics.Paint;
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
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.AccountDetailDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.main.shouye.bean.RollingMessageBean;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.bean.GasStationBean;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.OilDetailDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.PoiKeywordSearchDelegate;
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
 * Is the click listener for the back icon, header items and every menu tab, and the scroll
 * listener that shows the pinned filter bar (ll_zhiding) once the page scrolls far enough.
 */
public class OilListDelegate1 extends LatterDelegate implements View.OnClickListener, MyScrollView1.ScrollViewListener {
    private GifImageView iv_oil;
    private ImageView iv_back;
    private TextView tv_location;
    private TextView tv_yk_price;
    private MyScrollView1 sv;
    private LinearLayout ll_part1;
    /**
     * The ...11, ...22 and ...33 tabs mirror ...1, ...2 and ...3: both labels are set together,
     * and clicks on the double-digit ones are forwarded with performClick.
     */
    private LinearLayoutCompat ll_tabbar1_tuanyou, ll_menu1_tuanyou, ll_menu2_tuanyou, ll_menu3_tuanyou, ll_menu11_tuanyou, ll_menu22_tuanyou, ll_menu33_tuanyou,ll_zhiding_tuanyou;
    private AppCompatTextView tv_menu11_tuanyou, tv_menu22_tuanyou, tv_menu33_tuanyou;
    private AppCompatTextView tv_menu1_tuanyou, tv_menu2_tuanyou, tv_menu3_tuanyou;
    private RecyclerView rv_station1;
    private SmartRefreshLayout refresh;
    private Banner banner1;
    private LinearLayoutCompat ll_oil_detail, ll_zhiding;
    private MyStationListAdapter1 adapter_station1;
    private CommonAdapter<String> adapter_menu, adapter_qiyou, adapter_chaiyou, adapter_tianranqi;
    /**
     * The same list object is handed to adapter_station1, so clearing it and calling
     * notifyDataSetChanged empties the visible list, and each page is appended to it.
     */
    private List<GasStationBean.DataBean> data_station1 = new ArrayList<>();
    private List<String> data_menu = new ArrayList<>();
    /**
     * Texts for the marquee drawn in the first station row; it is cleared at each refresh and
     * filled by procesRollingMessagesData.
     */
    private List<String> datas_rolling = new ArrayList<>();
    /**
     * Kept in step with bannerDatas by index; the banner click listener reads the url from here at
     * position - 1.
     */
    private List<BannerBean.DataBean> bannerListData = new ArrayList<>();
    private List<String> bannerDatas = new ArrayList<>();
    private List<String> data_qiyou = new ArrayList<>();
    private List<String> data_chaiyou = new ArrayList<>();
    private List<String> data_tianranqi = new ArrayList<>();
    private String address;
    /**
     * One-based page number sent as "page"; load-more raises it, and every refresh or filter
     * change sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty; until the next reset, load-more only shows the no-data
     * message and sends no request.
     */
    private boolean isNoMore = false;
    /**
     * The starting coordinates are used until a fix arrives, or a saved position is read after a
     * failed fix. Both are sent as strings with each station request.
     */
    private double lat = 22.744925, lng = 113.828184;//纬度，经度
    private String order = "dist";//排序规则：按价格（`price`）从低到高、按距离（`dist`）从近到远
    /**
     * Sent as oil_code; replaced by whichever entry is picked in the fuel grid popup.
     */
    private String oilNo = "92#";//油标号
    /**
     * Null means no station_type parameter is sent. A brand menu pick at position 1 to 4 stores
     * that position as text, so "中石化" at position 2 gives "2".
     */
    private String gasType = null;//加油站类型：1—中石油 2—中石化 3—壳牌 4—其它

    /**
     * Stays true until refreshData runs, so onSupportVisible makes no balance request before the
     * first location-driven refresh.
     */
    private boolean isFirst = true;
    private double double_balance;
    /**
     * Stays null until a balance response carries a non-empty fuel_card_balance; while null,
     * station taps do nothing. double_balance holds its parsed value.
     */
    private String str_balance = null;







    /**
     * The screen's layout resource id.
     */
    @Override
    @Nullable
    public Object setLayout() {
        return R.layout.delegate_oil_list_bar1;
    }

    /**
     * The order matters: views must be bound before anything uses them, and initAdapter must run
     * before initListener, which attaches a click listener to adapter_station1. getMenuItemData
     * fills the fuel lists that the fuel popup grids show.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initGaoDe();
        initViewsParams();
        initBanner();
        initAdapter();
        initListener();
        getMenuItemData();
    }


    /**
     * If the stored GPSPermission flag is true, location starts right away; otherwise permission
     * is asked for first. The location listener then triggers refreshData.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        if (SharedPreferencesUtil.getBoolean("GPSPermission")){
            //开始定位
            mLocationClient.startLocation();
        }else {
            //请求定位权限
            initPermission();
            LatteLogger.e("*************","没有定位权限");
        }

    }

    /**
     * After the first refresh, each time the screen becomes visible again the balance is refetched
     * under a progress indicator, so a balance changed on another screen shows here.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        if (isFirst==false){
            loadProcess();
            getTongBuOrderData();
        }

    }

    /**
     * Binds every view field from the inflated layout; the other init steps read these fields, so
     * this runs first.
     */
    private void initViews(View view1) {
        iv_back =  view1.findViewById(R.id.iv_back);
        iv_oil =  view1.findViewById(R.id.iv_oil);
        refresh =  view1.findViewById(R.id.refresh);
        sv =  view1.findViewById(R.id.sv);
        banner1 =  view1.findViewById(R.id.banner1);

        tv_yk_price =  view1.findViewById(R.id.tv_yk_price);
        tv_location =  view1.findViewById(R.id.tv_location);
        ll_oil_detail =  view1.findViewById(R.id.ll_oil_detail);
        ll_part1 =  view1.findViewById(R.id.ll_part1);

        ll_tabbar1_tuanyou =  view1.findViewById(R.id.ll_tabbar1_tuanyou);
        ll_menu1_tuanyou =  view1.findViewById(R.id.ll_menu1_tuanyou);
        tv_menu1_tuanyou =  view1.findViewById(R.id.tv_menu1_tuanyou);
        ll_menu2_tuanyou =  view1.findViewById(R.id.ll_menu2_tuanyou);
        tv_menu2_tuanyou =  view1.findViewById(R.id.tv_menu2_tuanyou);
        ll_menu3_tuanyou =  view1.findViewById(R.id.ll_menu3_tuanyou);
        tv_menu3_tuanyou =  view1.findViewById(R.id.tv_menu3_tuanyou);
        rv_station1 =  view1.findViewById(R.id.rv_station1);

        ll_menu11_tuanyou =  view1.findViewById(R.id.ll_menu11_tuanyou);
        ll_menu22_tuanyou =  view1.findViewById(R.id.ll_menu22_tuanyou);
        ll_menu33_tuanyou =  view1.findViewById(R.id.ll_menu33_tuanyou);
        tv_menu11_tuanyou =  view1.findViewById(R.id.tv_menu11_tuanyou);
        tv_menu22_tuanyou =  view1.findViewById(R.id.tv_menu22_tuanyou);
        tv_menu33_tuanyou =  view1.findViewById(R.id.tv_menu33_tuanyou);

        ll_zhiding =  view1.findViewById(R.id.ll_zhiding);
        ll_zhiding_tuanyou =  view1.findViewById(R.id.ll_zhiding_tuanyou);

    }

    /**
     * The interval is 1000 ms, but the listener stops location after the first result, a fix or a
     * failure, so each start yields one position.
     */
    private void initGaoDe() {
        // The client is created once per view binding; onDestroy stops and destroys it.
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位监昕
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //关闭缓存
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    private LinearLayoutCompat.LayoutParams status_params;
    /**
     * The banner is sized to keep a 375:149 shape across the screen width. With a 1080 px wide
     * screen, 1080 * 149 / 375 in integer division gives a height of 429 px.
     */
    private void initViewsParams() {
        //banner1高  149；宽 375
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(Util.getScreenWidth(getContext()), Util.getScreenWidth(getContext()) * 149 / 375);
        banner1.setLayoutParams(linearParams);
        // Nested scrolling is turned off on the station list, so its scrolling is not passed
        // through the nested-scrolling mechanism.
        rv_station1.setNestedScrollingEnabled(false);

        // Created once; onScrollChanged switches its height between the status bar height and 0.
        if (status_params == null)
            status_params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // oilNo starts as "92#", so both fuel tabs begin with that label; "油号" is the label only
        // when oilNo is null.
        if (oilNo != null) {
            tv_menu2_tuanyou.setText(oilNo);
            tv_menu22_tuanyou.setText(oilNo);
        } else {
            tv_menu2_tuanyou.setText("油号");
            tv_menu22_tuanyou.setText("油号");
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the back icon just below the status bar before hiding it.
        layoutParams.topMargin = Util.getStatusBarHeight(getContext());
        iv_back.setLayoutParams(layoutParams);
        iv_back.setVisibility(View.GONE);
    }

    /**
     * Only configures style, loader, animation, 3000 ms autoplay and indicator; images are
     * supplied and start() is called later in porcessBannerData.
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
     * Each adapter is created only when its field is null, so calling this again reuses the
     * existing adapters and their lists. The four CommonAdapters share one item layout:
     * adapter_menu backs the sort and brand popup, and the other three back the petrol, diesel and
     * gas grids.
     */
    private void initAdapter() {
        if (adapter_station1 == null) {
            adapter_station1 = new MyStationListAdapter1(R.layout.item_tuanyou_rv_station, data_station1);
            LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
            rv_station1.setLayoutManager(manager1);
            rv_station1.setAdapter(adapter_station1);
        }

        if (adapter_menu == null) {
            adapter_menu = new CommonAdapter<String>(getContext(), data_menu, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String o) {
                    holder.setText(R.id.tv1, o);
                }


            };
        }

        if (adapter_qiyou == null) {
            adapter_qiyou = new CommonAdapter<String>(getContext(), data_qiyou, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String o) {
                    holder.setText(R.id.tv1, o);
                }
            };
        }

        if (adapter_chaiyou == null) {
            adapter_chaiyou = new CommonAdapter<String>(getContext(), data_chaiyou, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String o) {
                    holder.setText(R.id.tv1, o);
                }
            };
        }

        if (adapter_tianranqi == null) {
            adapter_tianranqi = new CommonAdapter<String>(getContext(), data_tianranqi, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String o) {
                    holder.setText(R.id.tv1, o);
                }
            };
        }
    }

    /**
     * Wires the clicks, the scroll callback, the banner and list taps, and pull-to-refresh and
     * load-more.
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_oil.setOnClickListener(this);
        ll_oil_detail.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        ll_menu1_tuanyou.setOnClickListener(this);
        ll_menu2_tuanyou.setOnClickListener(this);
        ll_menu3_tuanyou.setOnClickListener(this);
        ll_menu11_tuanyou.setOnClickListener(this);
        ll_menu22_tuanyou.setOnClickListener(this);
        ll_menu33_tuanyou.setOnClickListener(this);
        sv.setScrollViewListener(this);

        banner1.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bannerListData.get(position - 1).getUrl() == null || bannerListData.get(position - 1).getUrl().equals("")||bannerListData.get(position - 1).getUrl().equals("null")) {

                } else {
                    if (bannerListData.get(position - 1).getUrl().contains("http://") || bannerListData.get(position - 1).getUrl().contains("https://")) {
                        ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(bannerListData.get(position - 1).getUrl()));
                    } else {
                        ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(WebRootDelegate.newInstance("http://"+ bannerListData.get(position - 1).getUrl()));
                    }
                }

            }
        });


        adapter_station1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view1, int position) {
                // Without a token the login prompt is shown. With a token but no balance loaded
                // yet, nothing happens. A balance of 0 or more opens the station: "tuanyou"
                // stations open the native detail screen, and the others fetch a web page url
                // first. A negative balance shows the top-up message and switches the parent to
                // content 2. For example, a balance of "0.00" parses to 0.0 and is allowed.
                if (!Util.isToken(getContext())) {
                    showMsg401();
                } else {
                    if (str_balance != null) {
                        if (double_balance >= 0) {

                            if (data_station1.get(position).getChannel().equals("tuanyou")) {
                                ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(OilDetailDelegate.newInstances(data_station1.get(position).getId(), data_station1.get(position).getAddress(), data_station1.get(position).getDist() + "", data_station1.get(position).getLatitude(), data_station1.get(position).getLongitude()));
                            } else {
                                loadProcess();
                                getStationDetailData(data_station1.get(position).getLatitude() + "", data_station1.get(position).getLongitude() + "", data_station1.get(position).getId());


                            }
                        } else {
                            showError("您的油卡余额不足，请先去充值");
                            ((MainOilsDelegate) getParentFragment()).switchContentFragment(2);
                        }
                    }

                }
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh goes back through the permission request. On grant, location
                // restarts and its result calls refreshData, whose station request then closes the
                // refresh indicator.
                initPermission();

            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With isNoMore set, the indicator is closed here, because no request will close
                // it.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    // The page number is raised before the request; a failed request rolls it
                    // back.
                    pageNo++;
                    getStationData1();
                }
            }
        });

    }

    @Override
    public void onScrollChanged(MyScrollView1 scrollView, int x, int y, int oldx, int oldy) {
        // Past 306 dp of scroll, converted to pixels, the pinned filter bar appears. Scrolling
        // back hides ll_zhiding but leaves ll_zhiding_tuanyou visible.
        if (y > DensityUtil.dp2px(getContext(), 306)) {
            status_params.height = Util.getStatusBarHeight(getContext());
            ll_zhiding.setVisibility(View.VISIBLE);
            ll_zhiding_tuanyou.setVisibility(View.VISIBLE);
        } else {
            status_params.height = 0;
            ll_zhiding.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Menu 1 fills the sort options (type 0) and menu 3 the brand options (type 2) before the
        // shared popup opens; menu 2 opens the fuel grid popup. The location label opens the place
        // search for a result under REQ_SS_FRAGMENT.
        if (v == iv_back) {
            pop();
        } else if (v == ll_oil_detail) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(AccountDetailDelegate.newInstance("fuel_card_balance"));
        } else if (v == tv_location) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().startForResult(new PoiKeywordSearchDelegate(), REQ_SS_FRAGMENT);
        } else if (v == iv_oil) {
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(new MyVipDelegate());
        } else if (v == ll_menu1_tuanyou) {
            getMenuData(0);
            showMenuPopwindow(0);
        } else if (v == ll_menu11_tuanyou) {
            ll_menu1_tuanyou.performClick();
        } else if (v == ll_menu2_tuanyou) {
            showMenuPopwindow2();
        } else if (v == ll_menu22_tuanyou) {
            ll_menu2_tuanyou.performClick();
        } else if (v == ll_menu3_tuanyou) {
            getMenuData(2);
            showMenuPopwindow(2);
        } else if (v == ll_menu33_tuanyou) {
            ll_menu3_tuanyou.performClick();
        }

    }

    /**
     * Takes a chosen position from outside this class. A null address leaves the label unchanged,
     * but the coordinates are stored and a full refresh runs either way.
     */
    public void setLocationData(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        if (address != null)
            tv_location.setText(this.address);
        refreshData();
    }

    @SuppressLint("WrongConstant")
    private void initPermission() {
        // On grant, a single location run starts. On denial, the parent delegate is popped, a
        // message is shown and GPSPermission is stored as false; a grant does not write the flag
        // here.
        PermissionUtils.permission("android.permission-group.LOCATION").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                mLocationClient.startLocation();

            }

            @Override
            public void onDenied() {
                ((MainOilsDelegate) getParentFragment()).getSupportDelegate().pop();
                show("请先开放定位权限");
                SharedPreferencesUtil.putBoolean(getContext(),"GPSPermission",false);

            }
        }).request();

    }




    /**
     * Opens a popup with three grids of fuel grades. Any pick closes the popup, sets both fuel
     * labels and oilNo, resets paging and the list, and fetches page 1 again.
     */
    private void showMenuPopwindow2() {
        ViewGroup contentView1 = _mActivity.findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) contentView1.getChildAt(0);
        View view = View.inflate(_mActivity, R.layout.pop_tianyou_menu2, null);
        MyGridView gv_qiyou = view.findViewById(R.id.gv_qiyou);
        MyGridView gv_chaiyou = view.findViewById(R.id.gv_chaiyou);
        MyGridView gv_tianranqi = view.findViewById(R.id.gv_tianranqi);

        int width = Util.getScreenWidth(getContext());
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The popup spans the screen width and wraps its content height.
        final PopupWindow popWindow = new PopupWindow(view, width, height);
        //这一句使得下面的点击事件生效
        popWindow.setFocusable(true);
        // Together with the background drawable set below, a touch outside the popup dismisses it.
        popWindow.setOutsideTouchable(true);

        //设置数据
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


        // 设置半透明的背景色
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));

        // 在所需控件的下方展现此popupWindow
        if (Util.isVisible(ll_zhiding)) {
            // Below API 24 the popup drops down from the pinned bar. From API 24 on, it is placed
            // at an absolute screen y equal to the bar's top plus its height: a bar at y = 120
            // with height 150 puts the popup at y = 270, at the left edge.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popWindow.showAsDropDown(ll_zhiding);
            } else {
                int[] location = new int[2];
                ll_zhiding.getLocationOnScreen(location);

                int x = location[0];
                int y = location[1];
                popWindow.showAtLocation(ll_zhiding, Gravity.NO_GRAVITY, 0, y + ll_zhiding.getHeight());
            }
        } else {
            // When the pinned bar is hidden, the popup anchors under the in-page tab bar instead.
            popWindow.showAsDropDown(ll_tabbar1_tuanyou);
        }




    }

    /**
     * Expects data_menu to have been filled for the same menuType by getMenuData, as onClick does
     * just before calling this. For type 0, position 0 sets "dist" and position 1 sets "price".
     * For type 2, position 0 clears gasType and any other position becomes its text code.
     */
    private void showMenuPopwindow(int menuType) {
        ViewGroup contentView1 = _mActivity.findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) contentView1.getChildAt(0);
        View view = View.inflate(_mActivity, R.layout.pop_tuanyou_menu, null);

        GridView gv_choice = view.findViewById(R.id.gv_choice);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popWindow = new PopupWindow(view, width, height);

        //这一句使得下面的点击事件生效
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);


        //设置数据
        gv_choice.setAdapter(adapter_menu);
        // data_menu's contents are swapped in place by getMenuData, so the adapter is told to
        // redraw before the popup shows.
        adapter_menu.refreshDatas(data_menu);
        gv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                if (menuType == 0) {
                    tv_menu1_tuanyou.setText(data_menu.get(position));
                    tv_menu11_tuanyou.setText(data_menu.get(position));

                    if (position == 0)
                        order = "dist";
                    else if (position == 1)
                        order = "price";
                } else if (menuType == 2) {
                    tv_menu3_tuanyou.setText(data_menu.get(position));
                    tv_menu33_tuanyou.setText(data_menu.get(position));
                    if (position == 0)
                        gasType = null;
                    else
                        gasType = "" + position;
                }
                // Any pick restarts paging from page 1 with an empty list, so results from the old
                // filter are not mixed with the new ones.
                pageNo = 1;
                isNoMore = false;
                data_station1.clear();
                adapter_station1.notifyDataSetChanged();
                getStationData1();
            }
        });


        // 设置半透明的背景色
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));

        // 在所需控件的下方展现此popupWindow
        if (Util.isVisible(ll_zhiding)) {
            popWindow.showAsDropDown(ll_zhiding);
        } else {
            // The tab bar is made visible before it is used as the anchor.
            ll_tabbar1_tuanyou.setVisibility(View.VISIBLE);
            popWindow.showAsDropDown(ll_tabbar1_tuanyou);
        }


    }

    /**
     * Asks for the first 10 banner pictures tagged "fueled"; both outcomes close the progress
     * indicator opened by refreshData.
     */
    private void getBannerDataFromNet() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("tag", "fueled");
        params.put("page", "1");
        params.put("size", "10");
        NetConnectionNew.get("首页轮播图接口", getContext(), "https://app.shop.example/api/v1/ad_pictures", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String json, int id) {
                dismissLoadProcess();
                porcessBannerData(json);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
            }
        });

    }

    /**
     * A body with an "error" key only shows that message. Otherwise, when data is present, both
     * banner lists are rebuilt and the banner restarts with the new images, or is hidden if there
     * are none. Parse errors are dropped, leaving the banner as it was.
     */
    private void porcessBannerData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }

            if (parcessBannerJson(json).getData() != null) {
                bannerListData.clear();
                bannerDatas.clear();
                bannerListData.addAll(parcessBannerJson(json).getData());
                for (int i = 0; i < bannerListData.size(); i++) {
                    bannerDatas.add(bannerListData.get(i).getImage_url());
                }
                if (bannerDatas.size() > 0) {
                    banner1.setVisibility(View.VISIBLE);
                    //设置图片集合
                    banner1.setImages(bannerDatas);
                    //banner设置方法全部调用完毕时最后调用
                    banner1.start();
                } else
                    banner1.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps the whole response body onto BannerBean with Gson; parsing happens again on each call.
     */
    private BannerBean parcessBannerJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BannerBean.class);
    }

    /**
     * Fills the fixed petrol, diesel and gas grade lists. Each list is cleared first, so repeated
     * calls do not duplicate entries.
     */
    private void getMenuItemData() {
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
     * Rebuilds data_menu in place for the requested menu. In the brand list, positions 1 to 4
     * match the station type codes 1 to 4 given on gasType, and position 0 ("全部品牌") means no
     * filter.
     */
    private void getMenuData(int menuType) {
        if (data_menu.size() > 0)
            data_menu.clear();
        if (menuType == 0) {
            data_menu.add("距离最近");
            data_menu.add("价格最低");
        } else if (menuType == 1) {
            data_menu.add("92#");
            data_menu.add("95#");
            data_menu.add("98#");
            data_menu.add("柴油");
        } else if (menuType == 2) {
            data_menu.add("全部品牌");
            data_menu.add("中石油");
            data_menu.add("中石化");
            data_menu.add("壳牌");
            data_menu.add("其他");

        }
    }

    /**
     * Starts the banner, rolling message, balance and station requests one after another without
     * waiting, so their responses can arrive in any order. It clears isFirst so later visits
     * refetch the balance, and resets paging and the list for page 1.
     */
    public void refreshData() {
        datas_rolling.clear();
        loadProcess();
        getBannerDataFromNet();
        getRollingMessagesData();
        isFirst = false;
        getTongBuOrderData();
        pageNo = 1;
        isNoMore = false;
        data_station1.clear();
        adapter_station1.notifyDataSetChanged();
        getStationData1();
    }

    /**
     * Builds the station query from the current filters and position, asking for 20 per page;
     * station_type and order are added only when set. The time parameter carries the current
     * milliseconds.
     */
    public void getStationData1() {
        Map<String, String> headers = new HashMap<>();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("oil_code", oilNo);
        params.put("latitude", lat + "");//纬度
        params.put("longitude", lng + "");//经度
        params.put("page", pageNo + "");
        params.put("size", "20");
        params.put("time", "" + System.currentTimeMillis());
        if (gasType != null) {
            params.put("station_type", gasType);
        }
        if (order != null) {
            params.put("order", order);
        }

        NetConnectionNew.get("油站列表接口", getContext(), "https://app.shop.example/api/v1/gas_stations", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String json, int id) {
                dismissLoadProcess();
                // Both the load-more and refresh indicators are closed on every response, since
                // either gesture may have started this request.
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processStationData1(json);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                // A failed load-more gives its page back, so the next one asks for it again.
                if (pageNo > 1)
                    pageNo--;
                if (e.getMessage() != null && e.getMessage().contains("404"))
                    show("Not Found");
            }
        });
    }

    /**
     * An "error" body shows its message. An empty data page shows the no-data message and sets
     * isNoMore, so load-more stops asking. A non-empty page is appended to data_station1 and the
     * adapter redrawn. A null data field or a parse error changes nothing.
     */
    private void processStationData1(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }

            if (parseStationData(json).getData() != null) {
                if (parseStationData(json).getData().size() == 0) {
                    show(getResources().getString(R.string.no_data));
                    isNoMore = true;
                    adapter_station1.refreshDatas(data_station1);
                    return;
                }
                data_station1.addAll(parseStationData(json).getData());
                adapter_station1.refreshDatas(data_station1);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Maps the response onto GasStationBean with Gson; it is called up to three times per
     * response.
     */
    private GasStationBean parseStationData(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GasStationBean.class);
    }

    /**
     * Sends the tapped station's coordinates and id with the stored token as Authorization. On
     * success the returned url opens. On failure the progress indicator closes, and a message
     * containing "401" brings up the login prompt.
     */
    private void getStationDetailData(String stationLat, String stationLng, String staId) {
        Map<String, String> headers = new HashMap<>();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("latitude", stationLat);//油站纬度
        params.put("longitude", stationLng);//油站经度
        params.put("station_id", staId);
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.get("易加油油站详情H5接口", getContext(), "https://app.shop.example/api/v1/ejiayou_api/station_url", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String json, int id) {
                dismissLoadProcess();
                processStationDetailData(json);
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

    /**
     * Reads data.url, with "" if the key is absent, and opens it in WebH5Delegate. A missing data
     * object throws inside the try, and only the log line runs.
     */
    private void processStationDetailData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }

            JSONObject object = jsonObject.optJSONObject("data");
            String h5Url = object.optString("url", "");
            ((MainOilsDelegate) getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(h5Url));
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Fetches the fuel card balance with the stored token; both outcomes close the progress
     * indicator.
     */
    private void getTongBuOrderData() {
        Map<String, String> headers = new HashMap<>();
        Map params = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.get("同步团油订单接口", getContext(), "https://app.shop.example/api/v1/fuel_card_balance", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String json, int id) {
                dismissLoadProcess();
                processTongBuOrderData(json);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // A message containing "401" clears the stored login; the list stays, and a
                // station tap then asks for a login.
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        SharedPreferencesUtil.clearlogin(getContext());
                    }
                }
            }
        });
    }

    /**
     * Only a non-empty fuel_card_balance updates the state: "12.50" is stored as text, parsed to
     * 12.5 for the tap check and shown in tv_yk_price. An "error" body shows its message and
     * leaves the old balance in place.
     */
    private void processTongBuOrderData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                LatteLogger.e("订单同步失败", "订单同步失败");
                return;
            }

            JSONObject object = jsonObject.optJSONObject("data");
            if (!TextUtils.isEmpty(object.optString("fuel_card_balance", ""))) {
                str_balance = object.optString("fuel_card_balance", "");
                double_balance = Double.parseDouble(str_balance);
                tv_yk_price.setText(str_balance);
                tv_yk_price.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Asks for up to 5 rolling messages tagged "gas_stations"; failures are ignored and the
     * marquee keeps what it has.
     */
    private void getRollingMessagesData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("tag", "gas_stations");
        params.put("page", "1");
        params.put("size", "5");
        NetConnectionNew.get("加油滚动消息接口", getContext(), "https://app.shop.example/api/v1/rolling_messages", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String json, int id) {
                procesRollingMessagesData(json);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Messages are appended to datas_rolling, which refreshData clears before each fetch; the
     * first list row is redrawn to show them in its marquee.
     */
    private void procesRollingMessagesData(String json) {
        // fastjson is used only for the error check; the messages are then read through Gson. A
        // body that parses to null is skipped.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }

            if (parseRollingMessagesData(json).getData().size() > 0) {
                for (int i = 0; i < parseRollingMessagesData(json).getData().size(); i++) {
                    datas_rolling.add(parseRollingMessagesData(json).getData().get(i).getContent());
                }
                // Only row 0 draws the marquee, so redrawing that one row is enough to show the
                // new messages.
                adapter_station1.notifyItemChanged(0);
            }
        }
    }

    private RollingMessageBean parseRollingMessagesData(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RollingMessageBean.class);
    }


    /**
     * Null until initGaoDe runs in onBindView; onDestroy checks for that.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            // On success the position is shown and also saved to preferences, so a later failed
            // fix can fall back to it (with none saved, the default position stays). Either way
            // location stops and refreshData runs afterwards.
            if (null != location) {
                if (location != null) {
                    // An AMap error code of 0 marks a successful fix; any other code falls back to
                    // the saved position.
                    if (location.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        address= location.getAddress();
                        tv_location.setText(address);

                        lat = location.getLatitude();
                        lng = location.getLongitude();
                        // Saved as decimal strings, for example "22.744925", so the failure branch
                        // can parse them back.
                        SharedPreferencesUtil.putString(getContext(), "lat", lat + "");
                        SharedPreferencesUtil.putString(getContext(), "lng", lng + "");
                            LatteLogger.e("取实时定位数据lat", "lat=" + lat);
                            LatteLogger.e("取实时定位数据lng", "lng=" + lng);

                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        LatteLogger.e("AmapError", "location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());

                        //定位失败时使用缓存的位置
                        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                            // Both values are read when "lat" is present, because the success
                            // branch always saves them as a pair.
                            lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
                            lng = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lng"));
                        }
                            LatteLogger.e("取缓存定位数据lat", "lat="  + lat);
                            LatteLogger.e("取缓存定位数据lng", "lng=" + lng);


                    }

                    // Stops the repeating location requests once a result has arrived.
                    mLocationClient.stopLocation();

                    // Runs after both outcomes, so the list always loads with whatever position
                    // was settled on.
                    refreshData();
                }
            }
        }
    };
    /**
     * Created and applied to the client in initGaoDe.
     */
    public AMapLocationClientOption mLocationOption = null;



    /**
     * Stops any running location request and releases the client when the screen is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mLocationClient != null) {
            //停止并销毁定位
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Renders station rows from the list passed to its constructor, which is data_station1; the
     * first row also hosts the rolling message marquee.
     */
    public class MyStationListAdapter1 extends BaseQuickAdapter<GasStationBean.DataBean, com.chad.library.adapter.base.BaseViewHolder> {
        /**
         * Holds the list last passed to refreshDatas.
         */
        public List<GasStationBean.DataBean> datas = null;

        public MyStationListAdapter1(@LayoutRes int layoutResId, @Nullable List<GasStationBean.DataBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, GasStationBean.DataBean item) {
            LinearLayout ll_more = helper.getView(R.id.ll_more);
            SimpleMarqueeView marqueeview = helper.getView(R.id.marqueeview);
            AppCompatTextView tv_name = helper.getView(R.id.tv_name);
            AppCompatTextView tv_price1 = helper.getView(R.id.tv_price1);
            AppCompatTextView tv_price2 = helper.getView(R.id.tv_price2);
            AppCompatTextView tv_price3 = helper.getView(R.id.tv_price3);
            AppCompatTextView tv_daohang = helper.getView(R.id.tv_daohang);
            AppCompatTextView tv_address = helper.getView(R.id.tv_address);
            AppCompatTextView tv_distance = helper.getView(R.id.tv_distance);

            // Strikes through the official price so it reads as the old price.
            tv_price3.setPaintFlags(tv_price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线

            // A fresh marquee factory is built from datas_rolling each time row 0 is bound, which
            // is how new messages reach the screen.
            if (helper.getPosition() == 0) {
                ll_more.setVisibility(View.VISIBLE);

                SimpleMF<String> marqueeFactory = new SimpleMF<String>(OilListDelegate1.this.getContext());
                marqueeFactory.setData(datas_rolling);
                marqueeview.setMarqueeFactory(marqueeFactory);
                marqueeview.startFlipping();
            } else
                ll_more.setVisibility(View.GONE);

            tv_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map choice dialog with this station's address, name and
                    // coordinates for navigation.
                    MapChoiceDialog.newInstances(item.getAddress(), item.getName(), item.getLatitude(), item.getLongitude()).show(getFragmentManager(), this.getClass().getSimpleName());
                    LatteLogger.e("gasLat", "列表页Lat=" + item.getLatitude());
                    LatteLogger.e("gasLng", "列表页Lng=" + item.getLongitude());
                }
            });


            double price = Double.parseDouble(item.getPrice());
            // The saving is the official price minus the station price: official "7.50" and price
            // "6.80" give about 0.7, formatted by Util.doubleToString and wrapped as "每升直降…元".
            helper.setText(R.id.tv_price2, "每升直降" + Util.doubleToString(Double.parseDouble(item.getPrice_official()) - price) + "元");

            helper.setText(R.id.tv_price1, item.getPrice());
            helper.setText(R.id.tv_price3, "国标价￥" + item.getPrice_official() + "元");
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_address, item.getAddress());
            // The distance is shown as "距" + formatted dist + "km".
            helper.setText(R.id.tv_distance, "距" + Util.doubleToString(item.getDist()) + "km");
        }

        /**
         * Stores the list reference and redraws every row.
         */
        public void refreshDatas(List<GasStationBean.DataBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }


    /**
     * Request code passed with startForResult when the place search opens from the location label.
     */
    public static final int REQ_SS_FRAGMENT = 2323;




}
