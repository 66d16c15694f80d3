/*
 * Shows a paged grid of fuel stations near the user, filtered by oil number, brand type and sort
 * order, with an ad banner and a news marquee above it. onBindView wires views, adapters and
 * listeners and fills the fixed fuel lists. onLazyInitView then resolves lat and lng, asking for
 * location permission when none is recorded, and loads the banner and the first station page. Each
 * filter change or grant resets pageNo, isNoMore and data_station before calling getStationData,
 * while load-more only advances pageNo. The fields oilNo, order, gasType, lat and lng are shared
 * state that getStationData, the adapters and the header card all read.
 */
package com.brinebex.app.delegates.tuanyou;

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
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.shouye.bean.HomeBannerBean1;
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
 * Two copies of the three-item menu bar exist: ll_tabbar1 inside the scrolling content and
 * ll_zhiding pinned at the top. onScrollChanged decides which one is shown, and the popups anchor
 * under whichever is visible.
 */
public class TuanYouListDelegate extends LatterSwipeBackDelegate implements View.OnClickListener, MyScrollView.ScrollViewListener {
    private View status_bar, v_zhiding;
    private ImageView iv_back;
    private SmartRefreshLayout refresh;
    private MyScrollView sv;
    private MyGridView gv_station;
    private CommonAdapter<TuanYouListBean.ResultBean> adapter_station;
    /**
     * Backing list shared by reference with adapter_station. It is cleared on every reset and
     * appended to on every page, and its element 0 also feeds the separate header card through
     * setStationOneData.
     */
    private List<TuanYouListBean.ResultBean> data_station = new ArrayList<>();
    /**
     * Created once and reused for status_bar. onScrollChanged changes only its height, switching
     * between the status bar height and 0.
     */
    private LinearLayoutCompat.LayoutParams status_params;
    private BannerView banner1;
    private LinearLayoutCompat ll_tabbar1, ll_zhiding, ll_news, ll_menu1, ll_menu2, ll_menu3, ll_menu11, ll_menu22, ll_menu33;
    private LinearLayout ll_station_one, ll_more;
    private CommonAdapter<String> adapter_menu, adapter_qiyou, adapter_chaiyou, adapter_tianranqi;
    /**
     * data_menu is reused by both single-choice popups and is refilled by getMenuData before each
     * showMenuPopwindow. The other three lists are filled once by getMenuItemData and back the
     * grids in the fuel popup.
     */
    private List<String> data_menu = new ArrayList<>(), data_qiyou = new ArrayList<>(), data_chaiyou = new ArrayList<>(), data_tianranqi = new ArrayList<>();
    private AppCompatTextView tv_menu1, tv_menu2, tv_menu3, tv_menu11, tv_menu22, tv_menu33, tvName, tvPrice1, tvPrice2, tvPrice3, tvDaohang, tvAddress, tvDistance;
    private SimpleMarqueeView<String> marqueeview;
    /**
     * One-based page sent as pageIndex. It is set back to 1 on every reset, raised by load-more
     * and lowered again when a load-more request fails.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty. Load-more then stops asking the server until something
     * resets it to false.
     */
    private boolean isNoMore = false;
    /**
     * Starting coordinates. They are kept only when neither Util nor the stored "lat"/"lng"
     * preferences supply a value.
     */
    private double lat = 22.744925, lng = 113.828184;
    /**
     * order is "geo" or "price". oilNo is matched against each station's price entries by oil
     * name. gasType stays null, and so is left out of the request, until a brand is picked.
     */
    private String order = "geo", oilNo = "92#", gasType = null;
    /**
     * Details of the header station, copied from data_station element 0 by setStationOneData. The
     * ll_station_one and tvDaohang clicks read them, so before any page has loaded they are still
     * null or 0.
     */
    private String gas_address, gas_dist, gas_id;
    private double gas_lat, gas_lng;


    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_tuanyou_list;
    }

    /**
     * The order matters. initViews must run first because every later step dereferences the found
     * views. initAdapter creates adapter_station, which getPermission later clears and notifies.
     * getMenuItemData fills the fuel lists before the fuel popup can be opened.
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
     * Loading starts here, after onBindView has built the views and adapters. getPermission either
     * loads at once or goes through the permission request first.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getPermission();
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    /**
     * The header card views (tvName, tvPrice1 and the rest) are looked up in the root view. The
     * grid rows look up their own views with the same ids through their holder in convert.
     */
    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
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

    /**
     * Prepares the shared status bar params, labels both middle menu buttons with the current oil
     * number, and pushes the back button down by the status bar height. For example, with a status
     * bar height of 72 px the button gets a 72 px top margin.
     */
    private void initViewsParams() {
        if (status_params == null) {
            status_params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        }

        // oilNo starts as "92#", so the labels show that value. The fallback text appears only if
        // oilNo is null.
        if (oilNo != null) {
            tv_menu2.setText(oilNo);
            tv_menu22.setText(oilNo);
        } else {
            tv_menu2.setText("油号");
            tv_menu22.setText("油号");
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.getStatusBarHeight(getContext());
        iv_back.setLayoutParams(params);
    }

    /**
     * The null checks keep a second binding from creating new adapters over the same lists. Only
     * adapter_station is attached to a grid here; the four String adapters are attached to popup
     * grids each time a popup is built.
     */
    private void initAdapter() {
        if (adapter_station == null) {
            adapter_station = new CommonAdapter<TuanYouListBean.ResultBean>(getContext(), data_station, R.layout.item_tuanyou_station) {
                @Override
                public void convert(BaseViewHolder holder, final TuanYouListBean.ResultBean t) {
                    AppCompatTextView tvName = holder.getView(R.id.tv_name);
                    AppCompatTextView tvPrice1 = holder.getView(R.id.tv_price1);
                    AppCompatTextView tvPrice2 = holder.getView(R.id.tv_price2);
                    AppCompatTextView tvPrice3 = holder.getView(R.id.tv_price3);
                    AppCompatTextView tvDaohang = holder.getView(R.id.tv_daohang);
                    AppCompatTextView tvAddress = holder.getView(R.id.tv_address);
                    AppCompatTextView tvDistance = holder.getView(R.id.tv_distance);
                    // The official price is drawn with a strike-through line.
                    tvPrice3.setPaintFlags(tvPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The listener is set on every bind and captures this row's station t, so a
                    // recycled row opens the map choice for the station it currently shows.
                    tvDaohang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapChoiceDialog.newInstances(t.getGasAddressLatitude(), t.getGasAddressLongitude()).show(getFragmentManager(), getClass().getSimpleName());
                            LatteLogger.e("gasLat", "列表页Lat=" + t.getGasAddressLatitude());
                            LatteLogger.e("gasLng", "列表页Lng=" + t.getGasAddressLongitude());
                        }
                    });
                    // Only the first price entry whose oil name equals the current oilNo is shown,
                    // because of the break. If no entry matches, the three price views are left
                    // empty. getOilPriceList() must not be null.
                    holder.setText(R.id.tv_price1, "").setText(R.id.tv_price2, "").setText(R.id.tv_price3, "");
                    for (int i = 0; i < t.getOilPriceList().size(); i++) {
                        if (t.getOilPriceList().get(i).getOilName().equals(oilNo)) {
                            // Example: an official price of 7.55 and a priceYfq of 7.10 give a
                            // double difference close to 0.45, which Util.doubleToString turns
                            // into the text placed after "每升直降". A non-numeric price string throws
                            // NumberFormatException here.
                            double priceYfq = Double.parseDouble(t.getOilPriceList().get(i).getPriceYfq());
                            double saving = Double.parseDouble(t.getOilPriceList().get(i).getPriceOfficial()) - priceYfq;
                            String savingText = Util.doubleToString(saving);
                            holder.setText(R.id.tv_price2, "每升直降" + savingText + "元");
                            holder.setText(R.id.tv_price1, t.getOilPriceList().get(i).getPriceYfq());
                            holder.setText(R.id.tv_price3, "国标价￥" + t.getOilPriceList().get(i).getPriceOfficial() + "元");
                            break;
                        }
                    }
                    holder.setText(R.id.tv_name, t.getGasName());
                    holder.setText(R.id.tv_address, t.getGasAddress());
                    // dist must parse as a double. Its formatted value goes between "距" and "km".
                    holder.setText(R.id.tv_distance, "距" + Util.doubleToString(Double.parseDouble(t.getDist())) + "km");

                }
            };
            gv_station.setAdapter(adapter_station);
        }

        // All four menu adapters share one item layout and bind a plain string to tv1. Each one
        // reads its own list.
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
     * The pinned copies ll_menu11, ll_menu22 and ll_menu33 also route to onClick, which forwards
     * them to the in-content buttons.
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
        marqueeview.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView mView, String mData, int mPosition) {
                goToNextAty(NewsActivity.class, "news", 0);
            }
        });
        sv.setScrollViewListener(this);
        // The position indexes data_station directly. This works because gv_station's adapter is
        // built over that same list.
        gv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSupportDelegate().start(YouKaInfoDetailDelegate.newInstances(data_station.get(position).getGasId(), data_station.get(position).getGasAddress(), data_station.get(position).getDist(), data_station.get(position).getGasAddressLatitude(), data_station.get(position).getGasAddressLongitude()));
            }
        });
        // Pull-to-refresh goes through initPermission. It asks for location permission again and,
        // once granted, re-reads the coordinates, resets paging and reloads both the banner and
        // the first page.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initPermission();
            }
        });
        // When isNoMore is set, the spinner is ended with no request. Otherwise pageNo is raised
        // before getStationData, and the failure callback lowers it again.
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                    return;
                }
                pageNo++;
                getStationData();
            }
        });
    }

    /**
     * Runs on each scroll change. Once the vertical position y passes 614, status_bar is given the
     * status bar height and the pinned bar appears. At 614 or less, status_bar collapses to 0 and
     * the pinned bar is gone. Params are reassigned on every call, not only when the state flips.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y > 614) {
            status_params.height = Util.getStatusBarHeight(getContext());
            status_bar.setLayoutParams(status_params);
            ll_zhiding.setVisibility(View.VISIBLE);
        } else {
            status_params.height = 0;
            status_bar.setLayoutParams(status_params);
            ll_zhiding.setVisibility(View.GONE);
        }
    }

    /**
     * Menu 1 opens the sort choices (index 0) and menu 3 opens the brand choices (index 2), each
     * after filling data_menu. Menu 2 opens the fuel popup. Each pinned copy calls performClick on
     * its in-content twin, so both bars share one path.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == ll_news) {
            goToNextAty(NewsActivity.class, "news", 0);
        } else if (v == ll_menu1) {
            getMenuData(0);
            showMenuPopwindow(0);
        } else if (v == ll_menu11) {
            ll_menu1.performClick();
        } else if (v == ll_menu2) {
            showMenuPopwindow2();
        } else if (v == ll_menu22) {
            ll_menu2.performClick();
        } else if (v == ll_menu3) {
            getMenuData(2);
            showMenuPopwindow(2);
        } else if (v == ll_menu33) {
            ll_menu3.performClick();
        } else if (v == ll_station_one) {
            getSupportDelegate().start(YouKaInfoDetailDelegate.newInstances(gas_id, gas_address, gas_dist, gas_lat, gas_lng));
        } else if (v == tvDaohang) {
            MapChoiceDialog.newInstances(gas_lat, gas_lng).show(getFragmentManager(), getClass().getSimpleName());
        }
    }


    /**
     * Asks for the location permission group. On grant it records the flag, resolves the
     * coordinates, resets the list and reloads. On denial it pops this fragment and stores false,
     * so the next getPermission asks again.
     */
    @SuppressLint("WrongConstant")
    private void initPermission() {
        PermissionUtils.permission("android.permission-group.LOCATION").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                SharedPreferencesUtil.putBoolean(getContext(), "GPSPermission", true);
                // A zero from Util counts as no live fix. A live value is used and also stored as
                // a string for later. With no live value, the stored string is parsed. If neither
                // is available, the field keeps its previous value.
                if (Util.getLat() != 0) {
                    SharedPreferencesUtil.putString(getContext(), "lat", "" + Util.getLat());
                    lat = Util.getLat();
                } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                    lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
                }
                if (Util.getLng() != 0) {
                    SharedPreferencesUtil.putString(getContext(), "lng", "" + Util.getLng());
                    lng = Util.getLng();
                } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lng"))) {
                    lng = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lng"));
                }
                LatteLogger.e("定位当前地", "纬度=" + lat);
                LatteLogger.e("定位当前地", "经度=" + lng);

                // The list is cleared and the adapter notified before the request goes out, so old
                // rows disappear at once and the new page is appended to an empty list.
                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                // One loading indicator is shown for two requests. Both the banner and the station
                // callbacks dismiss it, so the first reply to arrive hides it.
                loadProcess();
                getBannerDataFromNet();
                getStationData();

            }

            @Override
            public void onDenied() {
                pop();
                show("请先开放定位权限");
                SharedPreferencesUtil.putBoolean(getContext(), "GPSPermission", false);
            }
        }).request();
    }

    /**
     * Uses the stored "GPSPermission" flag to skip the runtime request. When the flag is true it
     * runs the same coordinate resolution and reset as initPermission's onGranted. Otherwise it
     * falls back to initPermission.
     */
    private void getPermission() {
        if (SharedPreferencesUtil.getBoolean(getContext(), "GPSPermission")) {
            if (Util.getLat() != 0) {
                SharedPreferencesUtil.putString(getContext(), "lat", "" + Util.getLat());
                lat = Util.getLat();
            } else if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "lat"))) {
                lat = Double.parseDouble(SharedPreferencesUtil.getString(getContext(), "lat"));
            }
            if (Util.getLng() != 0) {
                SharedPreferencesUtil.putString(getContext(), "lng", "" + Util.getLng());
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

        } else {
            initPermission();
            LatteLogger.e("*************", "没有定位权限");
        }
    }

    /**
     * Fuel popup with three grids for the gasoline, diesel and gas lists. Picking any item
     * dismisses the popup, writes the value to both middle labels and to oilNo, and reloads page 1
     * under the new oil number.
     */
    private void showMenuPopwindow2() {
        ViewGroup content = (ViewGroup) _mActivity.findViewById(android.R.id.content);
        content.getChildAt(0);
        View popView = View.inflate(_mActivity, R.layout.pop_tianyou_menu2, null);
        MyGridView gvQiyou = popView.findViewById(R.id.gv_qiyou);
        MyGridView gvChaiyou = popView.findViewById(R.id.gv_chaiyou);
        MyGridView gvTianranqi = popView.findViewById(R.id.gv_tianranqi);
        int screenWidth = Util.getScreenWidth(getContext());
        // The popup is as wide as the screen and as tall as its content. Together with the
        // background drawable set below, focusable and outside-touchable let a touch outside close
        // it.
        final PopupWindow popWindow = new PopupWindow(popView, screenWidth, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);//获取焦点
        popWindow.setOutsideTouchable(true);//点击外部可消失
        gvQiyou.setAdapter(adapter_qiyou);
        gvChaiyou.setAdapter(adapter_chaiyou);
        gvTianranqi.setAdapter(adapter_tianranqi);
        gvQiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                tv_menu2.setText(data_qiyou.get(position));
                tv_menu22.setText(data_qiyou.get(position));
                oilNo = data_qiyou.get(position);
                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });
        gvChaiyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
        gvTianranqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

        //点击弹窗外部区域弹窗消失
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // When the pinned bar is visible on API 24 or later, the popup is placed in screen
        // coordinates rather than dropped down. x is 0 and y is the bar's top plus its height. For
        // example, a bar at y 72 with height 120 puts the popup's top at 192. Otherwise it drops
        // down from the visible bar.
        if (Util.isVisible(ll_zhiding)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popWindow.showAsDropDown(ll_zhiding);
            } else {
                int[] location = new int[2];//获取view 的在屏幕的位置
                ll_zhiding.getLocationOnScreen(location);//获取坐标，这里只需要获取y轴的坐标就行了
                int x = location[0];
                int y = location[1];
                popWindow.showAtLocation(ll_zhiding, Gravity.NO_GRAVITY, 0, y + ll_zhiding.getHeight());
            }
        } else {
            popWindow.showAsDropDown(ll_tabbar1);
        }
    }

    /**
     * Single-choice popup over data_menu, which getMenuData has just filled. refreshDatas re-binds
     * the shared adapter to the refilled list. index tells the click which filter the chosen
     * position updates.
     */
    private void showMenuPopwindow(final int index) {
        ViewGroup content = (ViewGroup) _mActivity.findViewById(android.R.id.content);
        content.getChildAt(0);
        View popView = View.inflate(_mActivity, R.layout.pop_tuanyou_menu, null);
        GridView gvChoice = popView.findViewById(R.id.gv_choice);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final PopupWindow popWindow = new PopupWindow(popView, screenWidth, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);//获取焦点
        popWindow.setOutsideTouchable(true);//点击外部可消失
        gvChoice.setAdapter(adapter_menu);
        adapter_menu.refreshDatas(data_menu);
        gvChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindow.dismiss();
                // For sort, position 0 sets "geo" and position 1 sets "price". Any other position
                // leaves order as it was, though getMenuData supplies only two entries.
                if (index == 0) {
                    tv_menu1.setText(data_menu.get(position));
                    tv_menu11.setText(data_menu.get(position));
                    if (position == 0) {
                        order = "geo";
                    } else if (position == 1) {
                        order = "price";
                    }
                } else if (index == 2) {
                    tv_menu3.setText(data_menu.get(position));
                    tv_menu33.setText(data_menu.get(position));
                    // Brand type is the one-based position as a string. The third entry, at
                    // position 2, sends gasType "3".
                    gasType = "" + (position + 1);
                }

                // Every choice, sort or brand, restarts paging from page 1 with an empty list.
                pageNo = 1;
                isNoMore = false;
                data_station.clear();
                adapter_station.notifyDataSetChanged();
                getStationData();
            }
        });

        //点击弹窗外部区域弹窗消失
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        if (Util.isVisible(ll_zhiding)) {
            popWindow.showAsDropDown(ll_zhiding);
        } else {
            popWindow.showAsDropDown(ll_tabbar1);
        }
    }

    /**
     * The last banner list parsed from the server, handed to banner1.
     */
    private List<HomeBannerBean1.DataBean> data_banner1;

    /**
     * Requests banner images with a GET carrying tag, page and size. Both callbacks only dismiss
     * the shared loading indicator; success then hands the body to porcessBannerData.
     */
    private void getBannerDataFromNet() {
        Map<String, String> header = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        params.put("tag", "home");
        params.put("page", "1");
        params.put("size", "10");
        NetConnectionNew.get("首页轮播图接口", getContext(), "https://api.example/api/v1/ad_pictures", header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                porcessBannerData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
            }
        });


    }

    /**
     * A body with an "error" key shows that message. Otherwise it is parsed with Gson (twice, once
     * for the check and once for the value), and a non-null data list installs the view factory
     * and starts the banner. Any exception is caught and ignored, leaving the banner as it was.
     */
    private void porcessBannerData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                if (parcessBannerJson(response).getData() != null) {
                    data_banner1 = parcessBannerJson(response).getData();
                    banner1.setViewFactory(new BannerViewFactory1());
                    banner1.setDataList(data_banner1);
                    banner1.start();
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the whole body into HomeBannerBean1 with Gson.
     */
    private HomeBannerBean1 parcessBannerJson(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, HomeBannerBean1.class);
    }

    /**
     * Builds one ImageView per banner item. A click opens the item's URL in a web delegate started
     * from the parent fragment, which must be a MainDelegate or the cast throws
     * ClassCastException. A null or empty URL does nothing.
     */
    public class BannerViewFactory1 implements BannerView.ViewFactory<HomeBannerBean1.DataBean> {

        @Override
        public View create(final HomeBannerBean1.DataBean t, int position, ViewGroup container) {
            final ImageView iv = new ImageView(container.getContext());
            //设置图片点击事件
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //这里进行Banner图片的点击跳转界面
                    if (t.getUrl() == null || t.getUrl().length() == 0) {
                    } else {
                        if (t.getUrl().contains("http://") || t.getUrl().contains("https://")) {
                            ((MainDelegate) TuanYouListDelegate.this.getParentFragment()).getSupportDelegate().start(WebDelegateImpl.creat(t.getUrl()));
                        } else {
                            ((MainDelegate) TuanYouListDelegate.this.getParentFragment()).getSupportDelegate().start(WebDelegateImpl.creat("http://" + t.getUrl()));
                        }
                    }
                }
            });

            // Glide loads through the application context into a SimpleTarget. The drawable and
            // the FIT_XY scale type are set only when the image arrives, so the view is blank
            // until then.
            Glide.with(container.getContext().getApplicationContext())
                    .load(t.getImage_url())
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


    /**
     * Refills data_menu in the order that showMenuPopwindow maps from positions. Type 0 gives the
     * two sort entries (0 for geo, 1 for price). Type 2 gives four brand entries, which become
     * gasType "1" to "4". Type 1 leaves the list empty.
     */
    private void getMenuData(int type) {
        if (data_menu.size() > 0) {
            data_menu.clear();
        }
        if (type == 0) {
            data_menu.add("距离最近");
            data_menu.add("价格最低");
        } else if (type == 1) {

        } else if (type == 2) {
            data_menu.add("中石油");
            data_menu.add("中石化");
            data_menu.add("壳牌");
            data_menu.add("其他");
        }
    }

    /**
     * 获取加油站列表接口
     */
    public void getStationData() {
        // Sends the station list query as form parameters. oilName, gasType and order are left out
        // while null. Coordinates, page index, a page size of 20 and the current time in
        // milliseconds are always sent.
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
        params.put("pageSize", "20");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("加油站列表接口", getContext(), "https://api.example/api/v1/tuan_you_api/query_gas_info_list_oil_no_new", header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // Both spinners and the loading indicator are stopped before parsing, so they end
                // even when parsing fails.
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processStationData(response);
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
                // Failures whose message contains "401" go to showMsg401, and "404" shows "Not
                // Found". Any other failure shows nothing.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                } else if (e.getMessage() != null && e.getMessage().contains("404")) {
                    show("Not Found");
                }
            }
        });

    }

    /**
     * Only a body without "error", with code 200 and with a non-null result changes anything. An
     * empty result shows the no-data text and sets isNoMore, which blocks further load-more. A
     * non-empty one is appended and refreshes the header card from element 0. Example: 20 stations
     * on page 1 and an empty page 2 leave 20 rows and isNoMore true. Parse exceptions are caught
     * and the list stays as it was.
     */
    private void processStationData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                if (parseStationData(response).getCode() == 200) {
                    if (parseStationData(response).getResult() != null) {
                        if (parseStationData(response).getResult().size() == 0) {
                            show(getResources().getString(R.string.no_data));
                            isNoMore = true;
                            adapter_station.refreshDatas(data_station);
                        } else {
                            data_station.addAll(parseStationData(response).getResult());
                            setStationOneData();
                            adapter_station.refreshDatas(data_station);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the whole body into TuanYouListBean with Gson. processStationData calls it up to four
     * times for one response.
     */
    private TuanYouListBean parseStationData(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, TuanYouListBean.class);
    }

    /**
     * Copies station 0 into the header fields and views. Unlike convert, the loop has no break, so
     * when several entries match oilNo the last one wins. Prices are shown through Double's string
     * form, so a price of "7.10" appears as 7.1.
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
                double priceYfq = Double.parseDouble(data_station.get(0).getOilPriceList().get(i).getPriceYfq());
                double priceOfficial = Double.parseDouble(data_station.get(0).getOilPriceList().get(i).getPriceOfficial());
                String saving = Util.doubleToString(priceOfficial - priceYfq);
                tvPrice1.setText("" + priceYfq);
                tvPrice2.setText("每升直降" + saving + "元");
                tvPrice3.setText("国标价￥" + priceOfficial + "元");
            }
        }
        tvName.setText(data_station.get(0).getGasName());
        tvAddress.setText(gas_address);
        tvDistance.setText("距" + Util.doubleToString(Double.parseDouble(gas_dist)) + "km");

    }

    /**
     * Fills the three fixed fuel lists. Their order sets the grid positions that the fuel popup
     * reads back. Clearing first means repeated calls do not duplicate entries.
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
}
