/*
 * Shows a paged list of fuel stations near the device, with a banner carousel and a card for the
 * first station above the list. The station request sends the device coordinates and three
 * filters: oil grade (oilNo), brand type (gasType) and sort order (order). Loading starts in
 * onLazyInitView or on pull-to-refresh once location permission is settled: coordinates are
 * resolved, paging is reset, and the banner and page 1 are requested. Each filter pick in the two
 * popup menus writes its field, clears data_station and refetches page 1, while load-more appends
 * later pages to the same list. Row taps, the card and banner taps push pages through the parent
 * MainOilsDelegate, so this delegate must be hosted as that fragment's child.
 */
package com.brinebex.app.delegates.oils.oillist;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.utils.PermissionUtils;
import com.brinebex.app.activities.base.NewsActivity;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.main.shouye.bean.HomeBannerBean1;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.tuanyou.YouKaInfoDetailDelegate;
import com.brinebex.app.delegates.tuanyou.h5.bean.TuanYouListBean;
import com.brinebex.app.dialog.MapChoiceDialog;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.ui.MyScrollView;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.web.WebDelegateImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.view.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @desc 团油列表页
 */
public class TuanYouListDelegate extends LatterDelegate implements View.OnClickListener, MyScrollView.ScrollViewListener {
    private BannerView banner1;
    private SimpleMarqueeView<String> marqueeview;
    private MyGridView gv_station;
    private MyScrollView sv;
    private SmartRefreshLayout refresh;
    private ImageView iv_back;
    private LinearLayout ll_station_one, ll_more;
    private View v_zhiding;
    /**
     * ll_menu11/22/33 and tv_menu11/22/33 sit inside ll_zhiding and mirror ll_menu1/2/3; their
     * clicks are forwarded with performClick, and every selection writes both label copies.
     */
    private LinearLayoutCompat ll_news, ll_menu1, ll_menu2, ll_menu3, ll_menu11, ll_menu22, ll_menu33, ll_zhiding, ll_tabbar1;
    private AppCompatTextView tv_menu1, tv_menu2, tv_menu3, tv_menu11, tv_menu22, tv_menu33;
    private AppCompatTextView tvName, tvPrice1, tvPrice2, tvPrice3, tvAddress, tvDaohang, tvDistance;

    private List<HomeBannerBean1.DataBean> data_banner1;
    /**
     * Accumulates every page fetched for the current filters; load-more appends to it, and any
     * filter change or reload clears it before page 1 is requested. Index 0 feeds the
     * first-station card.
     */
    private List<TuanYouListBean.ResultBean> data_station = new ArrayList<>();
    /**
     * Refilled by getMenuData before each single-choice popup, so adapter_menu shows either the
     * two sort options or the four brand options, depending on which menu was opened.
     */
    private List<String> data_menu = new ArrayList<>();
    private List<String> data_qiyou = new ArrayList<>();
    private List<String> data_chaiyou = new ArrayList<>();
    private List<String> data_tianranqi = new ArrayList<>();
    private CommonAdapter<TuanYouListBean.ResultBean> adapter_station;
    private CommonAdapter<String> adapter_menu, adapter_qiyou, adapter_chaiyou, adapter_tianranqi;
    private LinearLayoutCompat.LayoutParams status_params;
    /**
     * Page index sent as pageIndex, starting at 1; it is incremented before a load-more request
     * and decremented again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set once a page comes back empty; while true, load-more only shows the no-data message and
     * sends no request.
     */
    private boolean isNoMore = false;
    /**
     * oilNo is both the oilName request parameter and the key matched against each station's price
     * entries, starting at "92#". gas_id, gas_dist and gas_address copy the first station for the
     * card. gasType stays null until a brand is picked.
     */
    private String oilNo = "92#", gas_id, gas_dist, gas_address, gasType;
    /**
     * These coordinates are used when there is neither a live fix nor a stored value; gas_lat and
     * gas_lng hold the first station's position for the card's navigation button.
     */
    private double lat = 22.744925, lng = 113.828184, gas_lat, gas_lng;
    private String order = "geo";//距离geo;价格price

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_tuanyou_list_bar;
    }

    /**
     * Runs setup in dependency order. Views are looked up first because every later step reads
     * them, and adapters are built before the listeners and before onLazyInitView calls
     * adapter_station.notifyDataSetChanged. The grade lists are filled here so the oil popup has
     * content; no request is sent from this method.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);

        initViewsParams();

        initAdapter();

        initListener();

        getMenuItemData();
    }

    /**
     * Loads data only when the stored GPSPermission flag is true; otherwise it requests location
     * permission, and the grant callback performs the same load.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (SharedPreferencesUtil.getBoolean(getContext(), "GPSPermission")) {

            // A nonzero live latitude wins and is saved as a string for later runs. If it is 0, a
            // stored non-empty string is parsed instead; if neither exists, lat keeps its current
            // value, at first the field default. Longitude follows the same rule below.
            if (Util.getLat() != 0) {
                SharedPreferencesUtil.putString(getContext(), "lat", Util.getLat() + "");
                lat = Util.getLat();
            } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
            }
            if (Util.getLng() != 0) {
                SharedPreferencesUtil.putString(getContext(), "lng", Util.getLng() + "");
                lng = Util.getLng();
            } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lng"))) {
                lng = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lng"));
            }
            LatteLogger.e("定位当前地", "纬度=" + lat);
            LatteLogger.e("定位当前地", "经度=" + lng);

            // Resets paging before the request so a repeated lazy init starts again from page 1
            // with an empty list, rather than appending to old rows.
            pageNo = 1;
            isNoMore = false;
            data_station.clear();
            adapter_station.notifyDataSetChanged();

            // Paired with dismissLoadProcess, which both the banner and the station callbacks call
            // on success and on failure.
            loadProcess();

            getBannerDataFromNet();
            getStationData();
        } else {
            initPermission();

            LatteLogger.e("*************", "没有定位权限");
        }
    }

    /**
     * Each field view is looked up once from rootView. tvName through tvDistance belong to the
     * first-station card; the row adapter looks up the same ids separately inside each grid row.
     */
    private void initViews(View rootView) {
        iv_back = rootView.findViewById(R.id.iv_back);
        refresh = rootView.findViewById(R.id.refresh);
        sv = rootView.findViewById(R.id.sv);
        banner1 = rootView.findViewById(R.id.banner1);
        ll_news = rootView.findViewById(R.id.ll_news);
        marqueeview = rootView.findViewById(R.id.marqueeview);
        gv_station = rootView.findViewById(R.id.gv_station);
        v_zhiding = rootView.findViewById(R.id.v_zhiding);
        ll_station_one = rootView.findViewById(R.id.ll_station_one);
        ll_more = rootView.findViewById(R.id.ll_more);

        tvName = rootView.findViewById(R.id.tv_name);
        tvPrice1 = rootView.findViewById(R.id.tv_price1);
        tvPrice2 = rootView.findViewById(R.id.tv_price2);
        tvPrice3 = rootView.findViewById(R.id.tv_price3);
        tvDaohang = rootView.findViewById(R.id.tv_daohang);
        tvAddress = rootView.findViewById(R.id.tv_address);
        tvDistance = rootView.findViewById(R.id.tv_distance);
        ll_tabbar1 = rootView.findViewById(R.id.ll_tabbar1);
        ll_menu1 = rootView.findViewById(R.id.ll_menu1);
        ll_menu2 = rootView.findViewById(R.id.ll_menu2);
        ll_menu3 = rootView.findViewById(R.id.ll_menu3);
        tv_menu1 = rootView.findViewById(R.id.tv_menu1);
        tv_menu2 = rootView.findViewById(R.id.tv_menu2);
        tv_menu3 = rootView.findViewById(R.id.tv_menu3);
        ll_zhiding = rootView.findViewById(R.id.ll_zhiding);
        ll_menu11 = rootView.findViewById(R.id.ll_menu11);
        ll_menu22 = rootView.findViewById(R.id.ll_menu22);
        ll_menu33 = rootView.findViewById(R.id.ll_menu33);
        tv_menu11 = rootView.findViewById(R.id.tv_menu11);
        tv_menu22 = rootView.findViewById(R.id.tv_menu22);
        tv_menu33 = rootView.findViewById(R.id.tv_menu33);
    }

    private void initViewsParams() {
        // The layout params object is created only once and reused, and onScrollChanged later
        // switches its height. Both oil-grade labels start with the current oilNo so they match
        // what the first request sends; the generic label is used only when oilNo is null.
        if (status_params == null) {
            status_params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        }
        //油号
        if (oilNo != null) {
            tv_menu2.setText(oilNo);
            tv_menu22.setText(oilNo);
        } else {
            tv_menu2.setText("油号");
            tv_menu22.setText("油号");
        }

        // Pushes the back button down by the status bar height and then hides it; the click
        // listener attached in initListener stays registered on the hidden view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.getStatusBarHeight(getContext());
        iv_back.setLayoutParams(params);

        //隐藏返回
        iv_back.setVisibility(View.GONE);
    }

    /**
     * Each adapter is built only once behind a null check, so a second call keeps the existing
     * adapters and their lists. Only the station adapter is attached here; the menu adapters are
     * attached when their popups are created.
     */
    private void initAdapter() {
        if (adapter_station == null) {
            // Each row shows the price for the selected oilNo. If a station has no entry with that
            // exact name, the three price views are left empty.
            adapter_station = new CommonAdapter<TuanYouListBean.ResultBean>(getContext(), data_station, R.layout.item_tuanyou_station) {
                // Fills one station row. The navigation text gets its own listener bound to this
                // row's bean, so it opens the map choice dialog with that station's coordinates.
                @Override
                public void convert(BaseViewHolder holder, final TuanYouListBean.ResultBean bean) {
                    AppCompatTextView tvName = holder.getView(R.id.tv_name);
                    AppCompatTextView tvPrice1 = holder.getView(R.id.tv_price1);
                    AppCompatTextView tvPrice2 = holder.getView(R.id.tv_price2);
                    AppCompatTextView tvPrice3 = holder.getView(R.id.tv_price3);
                    AppCompatTextView tvDaohang = holder.getView(R.id.tv_daohang);
                    AppCompatTextView tvAddress = holder.getView(R.id.tv_address);
                    AppCompatTextView tvDistance = holder.getView(R.id.tv_distance);

                    // Adds the strike-through flag to the third price view, which shows the
                    // official price, while keeping its other paint flags.
                    tvPrice3.setPaintFlags(tvPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//设置中间线

                    tvDaohang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapChoiceDialog.newInstances(bean.getGasAddressLatitude(), bean.getGasAddressLongitude()).show(getFragmentManager(), getClass().getSimpleName());

                            LatteLogger.e("gasLat", "列表页Lat=" + bean.getGasAddressLatitude());
                            LatteLogger.e("gasLng", "列表页Lng=" + bean.getGasAddressLongitude());
                        }
                    });

                    holder.setText(R.id.tv_price1, "").setText(R.id.tv_price2, "").setText(R.id.tv_price3, "");
                    // Stops at the first price entry whose name equals oilNo exactly, so "92#"
                    // does not match "92". The reduction is the official price minus the
                    // getPriceYfq price: for example, 7.50 minus 6.80 gives about 0.70 before
                    // Util.doubleToString formats it. Both strings must parse as numbers, since
                    // Double.parseDouble throws on null or non-numeric text.
                    for (int i = 0; i < bean.getOilPriceList().size(); i++) {
                        if (bean.getOilPriceList().get(i).getOilName().equals(oilNo)) {
                            double lijianPrize = Double.parseDouble(bean.getOilPriceList().get(i).getPriceYfq());
                            double guobiaoPrize = Double.parseDouble(bean.getOilPriceList().get(i).getPriceOfficial());
                            String zhijiangActive = Util.doubleToString(guobiaoPrize - lijianPrize);
                            holder.setText(R.id.tv_price2, "每升直降" + zhijiangActive + "元");
                            holder.setText(R.id.tv_price1, bean.getOilPriceList().get(i).getPriceYfq());
                            holder.setText(R.id.tv_price3, "国标价￥" + bean.getOilPriceList().get(i).getPriceOfficial() + "元");
                            break;
                        }
                    }

                    holder.setText(R.id.tv_name, bean.getGasName());
                    holder.setText(R.id.tv_address, bean.getGasAddress());
                    // The getDist string is parsed to a double, reformatted with
                    // Util.doubleToString and wrapped in the km text; a null or non-numeric value
                    // makes Double.parseDouble throw.
                    holder.setText(R.id.tv_distance, "距" + Util.doubleToString(Double.parseDouble(bean.getDist())) + "km");
                }
            };

            gv_station.setAdapter(adapter_station);
        }

        // One adapter serves both the sort and the brand popups; its list, data_menu, is refilled
        // by getMenuData before each popup opens.
        if (adapter_menu == null) {
            adapter_menu = new CommonAdapter<String>(getContext(), data_menu, R.layout.item_tuanyou_menu) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }

        // The three grade adapters back the three grids of the oil popup, over the lists filled by
        // getMenuItemData.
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
     * Direct clicks all go to onClick; the marquee, scroll view, grid and refresh layout get their
     * own listeners.
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_news.setOnClickListener(this);
        ll_menu1.setOnClickListener(this);
        ll_menu2.setOnClickListener(this);
        ll_menu3.setOnClickListener(this);
        ll_menu11.setOnClickListener(this);
        ll_menu22.setOnClickListener(this);
        ll_menu33.setOnClickListener(this);
        ll_station_one.setOnClickListener(this);
        tvDaohang.setOnClickListener(this);

        // Any marquee item opens the news screen with the same call as the news row, whichever
        // item was tapped.
        marqueeview.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView textView, String data, int position) {
                goToNextAty(NewsActivity.class, "news", 0);
            }
        });
        sv.setScrollViewListener(this);

        gv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the tapped station's detail page through the parent MainOilsDelegate, passing
            // its id, address, distance and coordinates. position indexes data_station, the same
            // list the adapter displays.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainOilsDelegate)getParentFragment()).getSupportDelegate().start(YouKaInfoDetailDelegate.newInstances(data_station.get(position).getGasId(),  data_station.get(position).getGasAddress(), data_station.get(position).getDist(),  data_station.get(position).getGasAddressLatitude(),  data_station.get(position).getGasAddressLongitude()));
            }
        });

        // Pull-to-refresh goes through the permission request again. On grant, paging is reset and
        // the banner and page 1 are reloaded, and the station callback ends the refresh animation.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initPermission();
            }
        });

        // Load-more is refused once isNoMore is set. Otherwise the page counter is advanced before
        // the request; the request's callbacks end the load-more animation, and on failure the
        // counter is rolled back.
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    pageNo++;
                    getStationData();
                }
            }
        });
    }

    /**
     * ll_zhiding is shown only when the vertical offset is greater than 614: y = 700 shows it and
     * y = 600 hides it. status_params.height follows, set to the status bar height when shown and
     * 0 when hidden, and the popups use ll_zhiding's visibility to choose their anchor.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y > 614) {
            status_params.height = Util.getStatusBarHeight(getContext());
            ll_zhiding.setVisibility(View.VISIBLE);
        } else {
            status_params.height = 0;
            ll_zhiding.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by identity against the views registered in initListener. The card branch and its
     * navigation button read the gas_* fields that setStationOneData copies from the first
     * station; until a page arrives, these are still null or 0.0.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_back) {

            pop();

        } else if (v == ll_news) {

            goToNextAty(NewsActivity.class, "news", 0);

        } else if (v == ll_menu1) {

            // getMenuData must run before showMenuPopwindow, because the popup refreshes
            // adapter_menu from data_menu as it is built; 0 selects the sort options and 2 the
            // brand options.
            getMenuData(0);

            showMenuPopwindow(0);

        } else if (v == ll_menu11) {

            ll_menu1.performClick();

        } else if (v == ll_menu2) {

            // The oil-grade popup needs no preparation here, because its three lists were filled
            // in onBindView.
            showMenuPopwindow2();

        } else if (v == ll_menu22) {

            ll_menu2.performClick();

        } else if (v == ll_menu3) {

            getMenuData(2);

            showMenuPopwindow(2);

        } else if (v == ll_menu33) {

            ll_menu3.performClick();

        } else if (v == ll_station_one) {
            ((MainOilsDelegate)getParentFragment()).getSupportDelegate().start(YouKaInfoDetailDelegate.newInstances(gas_id, gas_address, gas_dist, gas_lat, gas_lng));

        } else if (v == tvDaohang) {

            MapChoiceDialog.newInstances(gas_lat, gas_lng).show(getFragmentManager(), getClass().getSimpleName());
        }
    }

    /**
     * Requests the location permission group and stores the outcome in the GPSPermission flag that
     * onLazyInitView checks, so a later lazy init skips the request once permission has been
     * granted.
     */
    @SuppressLint("WrongConstant")
    private void initPermission() {
        PermissionUtils.permission("android.permission-group.LOCATION")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Repeats the coordinate resolution and reload from onLazyInitView. Live
                        // coordinates win and are saved, stored strings are the fallback, then
                        // paging resets and the banner and page 1 are requested.
                        SharedPreferencesUtil.putBoolean(getContext(), "GPSPermission", true);

                        if (Util.getLat() != 0) {
                            SharedPreferencesUtil.putString(getContext(), "lat", Util.getLat() + "");
                            lat = Util.getLat();
                        } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                            lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
                        }
                        if (Util.getLng() != 0) {
                            SharedPreferencesUtil.putString(getContext(), "lng", Util.getLng() + "");
                            lng = Util.getLng();
                        } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lng"))) {
                            lng = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lng"));
                        }
                        LatteLogger.e("定位当前地", "纬度=" + lat);
                        LatteLogger.e("定位当前地", "经度=" + lng);

                        pageNo = 1;
                        isNoMore = false;
                        data_station.clear();
                        adapter_station.notifyDataSetChanged();
                        loadProcess();

                        getBannerDataFromNet();
                        getStationData();
                    }

                    @Override
                    public void onDenied() {
                        // Denial closes this delegate, shows a message and stores false, so the
                        // next lazy init asks again.
                        pop();

                        show("请先开放定位权限");

                        SharedPreferencesUtil.putBoolean(getContext(), "GPSPermission", false);
                    }
                }).request();
    }

    /**
     * Builds a full-width popup with one grid per grade group. A pick from any grid dismisses it,
     * writes the value to both oil labels and to oilNo, and reloads page 1 with the other filters
     * unchanged. A new PopupWindow is created on every open, but it reuses the adapters from
     * initAdapter.
     */
    private void showMenuPopwindow2() {
        View rootview = _mActivity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) rootview;
        View childAt = parent.getChildAt(0);
        View popupView = View.inflate(_mActivity, R.layout.pop_tianyou_menu2, null);

        MyGridView gv_qiyou = popupView.findViewById(R.id.gv_qiyou);
        MyGridView gv_chaiyou = popupView.findViewById(R.id.gv_chaiyou);
        MyGridView gv_tianranqi = popupView.findViewById(R.id.gv_tianranqi);

        int width = Util.getScreenWidth(getContext());
        final PopupWindow popWindow = new PopupWindow(popupView, width, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);

        // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        gv_qiyou.setAdapter(adapter_qiyou);
        gv_chaiyou.setAdapter(adapter_chaiyou);
        gv_tianranqi.setAdapter(adapter_tianranqi);

        gv_qiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();

                // The three grid listeners differ only in the list they read, so the picked text
                // is also the name later matched in each station's price list.
                tv_menu2.setText(data_qiyou.get(position));
                tv_menu22.setText(data_qiyou.get(position));

                oilNo = data_qiyou.get(position);

                // Paging is reset and the list emptied before fetching, so the new grade's page 1
                // replaces the rows instead of being appended.
                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });

        gv_chaiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();

                tv_menu2.setText(data_chaiyou.get(position));
                tv_menu22.setText(data_chaiyou.get(position));

                oilNo = data_chaiyou.get(position);

                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });

        gv_tianranqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();

                tv_menu2.setText(data_tianranqi.get(position));
                tv_menu22.setText(data_tianranqi.get(position));

                oilNo = data_tianranqi.get(position);

                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });

        //产生背景变暗效果
        ColorDrawable cd = new ColorDrawable(0x30000000);
        popWindow.setBackgroundDrawable(cd);
        // When ll_zhiding is showing, the popup hangs below it; otherwise it hangs below
        // ll_tabbar1. From API level 24 (N) on, it is placed with showAtLocation at x 0 and at the
        // screen y of ll_zhiding's bottom edge: a top of 72 with a height of 120 gives 192. Below
        // N it uses showAsDropDown.
        if (Util.isVisible(ll_zhiding)) {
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
            popWindow.showAsDropDown(ll_tabbar1);
        }
    }

    /**
     * 距离/价格、品牌 菜单选择
     */
    private void showMenuPopwindow(int menuType) {
        // menuType decides which labels are written and what the picked position means. Each open
        // creates a fresh PopupWindow around the shared adapter_menu.
        View rootview = _mActivity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) rootview;
        View childAt = parent.getChildAt(0);
        View popupView = View.inflate(_mActivity, R.layout.pop_tuanyou_menu, null);
        GridView gv_choice = popupView.findViewById(R.id.gv_choice);

        // The popup is as wide as the display, in pixels from DisplayMetrics, like the oil popup.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        final PopupWindow popWindow = new PopupWindow(popupView, width, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        gv_choice.setAdapter(adapter_menu);

        // Refreshes the shared adapter from data_menu, which getMenuData has just refilled for
        // this menuType.
        adapter_menu.refreshDatas(data_menu);

        gv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                popWindow.dismiss();

                // menuType is 0 for the sort menu and 2 for the brand menu, the same values passed to
                // getMenuData.
                if (menuType == 0) {

                    // Position 0 sets order to "geo" and position 1 sets it to "price", matching
                    // the order in which getMenuData adds the two sort entries.
                    tv_menu1.setText(data_menu.get(position));
                    tv_menu11.setText(data_menu.get(position));

                    if (position == 0) {
                        order = "geo";
                    } else if (position == 1) {
                        order = "price";
                    }

                } else if (menuType == 2) {

                    // Brand positions map to gasType strings by adding one: the fourth entry,
                    // position 3, sends gasType "4". The value stays in effect for all later
                    // requests.
                    tv_menu3.setText(data_menu.get(position));
                    tv_menu33.setText(data_menu.get(position));

                    gasType = (position + 1) + "";
                }

                // Every pick, sort or brand, resets paging and reloads page 1 with all current
                // filters.
                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });

        //产生背景变暗效果
        ColorDrawable cd = new ColorDrawable(0x30000000);
        popWindow.setBackgroundDrawable(cd);
        // Always uses showAsDropDown, anchored below ll_zhiding when it is visible and below
        // ll_tabbar1 otherwise.
        if (Util.isVisible(ll_zhiding)) {
            popWindow.showAsDropDown(ll_zhiding);
        } else {
            popWindow.showAsDropDown(ll_tabbar1);
        }
    }

    /**
     * 轮播图-业务逻辑
     */
    private void getBannerDataFromNet() {
        // A GET for page 1 of the banner items tagged "home", at most 10, asking for JSON.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("tag", "home");
        params.put("page", "1");
        params.put("size", "10");

        NetConnectionNew.get("首页轮播图接口", getContext(), "https://app.fuelstation.example/api/v1/ad_pictures", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String results, int id) {
                // Both callbacks dismiss the loading indicator, which the station callbacks also
                // dismiss.
                dismissLoadProcess();

                porcessBannerData(results);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
            }
        });
    }

    /**
     * A body with an "error" key has that message shown. Otherwise the body is parsed with Gson;
     * if it has data, the banner gets a new view factory and list and is started. Any exception is
     * caught and dropped, leaving the banner as it was.
     */
    private void porcessBannerData(String respose) {
        try {
            JSONObject jsonObject = new JSONObject(respose);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                if (null != parcessBannerJson(respose).getData()) {
                    data_banner1 = parcessBannerJson(respose).getData();
                    banner1.setViewFactory(new BannerViewFactory1());
                    banner1.setDataList(data_banner1);
                    banner1.start();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gson maps the raw body onto HomeBannerBean1; each call parses the text again.
     */
    private HomeBannerBean1 parcessBannerJson(String respose) {
        return new Gson().fromJson(respose, HomeBannerBean1.class);
    }

    /**
     * Clears data_menu and refills it. 0 gives the two sort options that showMenuPopwindow maps to
     * "geo" and "price"; 2 gives the four brand options mapped to gasType 1 to 4. Any other value
     * leaves the list empty.
     */
    private void getMenuData(int menuType) {
        if (data_menu.size() > 0) {
            data_menu.clear();
        }

        if (menuType == 0) {

            data_menu.add("距离最近");
            data_menu.add("价格最低");

        } else if (menuType == 2) {

            data_menu.add("中石油");
            data_menu.add("中石化");
            data_menu.add("壳牌");
            data_menu.add("其他");
        }
    }

    /**
     * 团油列表
     */
    public void getStationData() {
        // Builds a form-encoded POST in which oilName, gasType and order are sent only when
        // non-null, so no gasType parameter goes out before a brand is chosen. Coordinates,
        // pageIndex, a fixed page size of 20 and the current time in milliseconds are always sent.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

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
        params.put("pageSize", "20");

        params.put("time", System.currentTimeMillis() + "");

        // Success and failure both dismiss the loading indicator and end the refresh and load-more
        // animations, whichever of them started the request.
        NetConnectionNew.post("加油站列表接口", getContext(), "https://app.fuelstation.example/api/v1/tuan_you_api/query_gas_info_list_oil_no_new", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String results, int id) {
                dismissLoadProcess();

                refresh.finishLoadMore();
                refresh.finishRefresh();

                processStationData(results);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();

                refresh.finishLoadMore();
                refresh.finishRefresh();
                // A failed load-more gives its page back, so the next one asks for it again.
                if (pageNo > 1) {
                    pageNo--;
                }

                // Failures are told apart only by the exception message. Text containing "401"
                // triggers showMsg401 and text containing "404" shows "Not Found"; any other
                // failure, including a null message, shows nothing.
                if (e.getMessage() != null && e.getMessage().contains("401")) {

                    showMsg401();

                } else if (e.getMessage() != null && e.getMessage().contains("404")) {

                    show("Not Found");
                }
            }
        });
    }

    /**
     * A response counts only with code 200 and a non-null result. An empty result ends paging and
     * refreshes the adapter without changes; a non-empty one is appended, and the card is refilled
     * from index 0, so after page 2 the card still shows page 1's first row. An exception anywhere
     * in the block is caught and dropped.
     */
    private void processStationData(String results) {
        try {
            JSONObject jsonObject = new JSONObject(results);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                int code = parseStationData(results).getCode();
                if (code == 200 && null != parseStationData(results).getResult()) {

                    if (parseStationData(results).getResult().size() == 0) {

                        show(getResources().getString(R.string.no_data));

                        isNoMore = true;

                        adapter_station.refreshDatas(data_station);

                    } else {

                        data_station.addAll(parseStationData(results).getResult());
                        setStationOneData();

                        adapter_station.refreshDatas(data_station);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Gson maps the body onto TuanYouListBean; processStationData calls this several times, each a
     * fresh parse of the same text.
     */
    private TuanYouListBean parseStationData(String results) {
        return new Gson().fromJson(results, TuanYouListBean.class);
    }

    /**
     * Copies data_station's first station into the gas_* fields used by the card's click and
     * navigation button, then fills the card. The price loop has no break, so when several entries
     * share the oilNo name the last one is shown; if none match, the prices stay empty. The prices
     * print as parsed doubles, so "6.80" appears as 6.8.
     */
    private void setStationOneData() {
        gas_id = data_station.get(0).getGasId();
        gas_address = data_station.get(0).getGasAddress();
        gas_dist = data_station.get(0).getDist();
        gas_lat = data_station.get(0).getGasAddressLatitude();
        gas_lng = data_station.get(0).getGasAddressLongitude();
        tvPrice1.setText("");
        tvPrice2.setText("");
        tvPrice3.setText("");
        for (int i = 0; i < data_station.get(0).getOilPriceList().size(); i++) {
            if (data_station.get(0).getOilPriceList().get(i).getOilName().equals(oilNo)) {
                double lijianPrize = Double.parseDouble(data_station.get(0).getOilPriceList().get(i).getPriceYfq());
                double guobiaoPrize = Double.parseDouble(data_station.get(0).getOilPriceList().get(i).getPriceOfficial());
                String zhijiangActive = Util.doubleToString(guobiaoPrize - lijianPrize);

                tvPrice1.setText("" + lijianPrize);
                tvPrice2.setText("每升直降" + zhijiangActive + "元");
                tvPrice3.setText("国标价￥" + guobiaoPrize + "元");
            }
        }
        tvName.setText(data_station.get(0).getGasName());
        tvAddress.setText(gas_address);
        // gas_dist must parse as a number here too, as in the row adapter.
        tvDistance.setText("距" + Util.doubleToString(Double.parseDouble(gas_dist)) + "km");
    }

    /**
     * 油号和天然气
     */
    private void getMenuItemData() {
        // Each list is cleared before it is filled, so running onBindView again does not duplicate
        // entries. The strings are sent as-is as oilName and compared as-is with station price
        // names.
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
     * Creates one ImageView per banner item. A tap opens the item's url in a web delegate pushed
     * through the parent MainOilsDelegate, and a null or empty url does nothing.
     */
    public class BannerViewFactory1 implements BannerView.ViewFactory<HomeBannerBean1.DataBean> {
        @Override
        public View create(final HomeBannerBean1.DataBean bean, int position, ViewGroup container) {
            final ImageView iv = new ImageView(container.getContext());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getUrl() != null && bean.getUrl().length() != 0) {
                        if (bean.getUrl().contains("http://") || bean.getUrl().contains("https://")) {
                            ((MainOilsDelegate)getParentFragment()).getSupportDelegate().start(WebDelegateImpl.creat(bean.getUrl()));
                        } else {
                            ((MainOilsDelegate)getParentFragment()).getSupportDelegate().start(WebDelegateImpl.creat("http://" + bean.getUrl()));
                        }
                    }
                }
            });
            // Glide loads through the application context, so the request is not bound to this
            // fragment's lifecycle. The drawable and the FIT_XY scale type are applied only once
            // the resource is ready.
            Glide.with(container.getContext().getApplicationContext())
                    .load(bean.getImage_url())
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iv.setImageDrawable(resource);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    });
            return iv;
        }
    }
}
