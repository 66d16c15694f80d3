/*
 * Builds the personal-center tab from layout delegate_my: a profile and balance header, a
 * four-status order grid, a tool grid and an ad banner. onBindView looks up views, styles the
 * banner, creates adapters and attaches listeners, in that order. onLazyInitView then fills the
 * fixed order and tool entries once. onSupportVisible sends four GET requests each time the page
 * is shown (dashboard, estimated earnings, unread count, banners), and their responses fill fields
 * such as balance, newsKey and bannerListData that the click handlers read later. Every click path
 * checks Util.isToken first and calls showMsg401 when there is no login.
 */
package com.brinebex.app.delegates.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.NewsActivity;
import com.brinebex.app.activities.base.SettingActivity;
import com.brinebex.app.activities.base.YiJianActivity;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.detail.AccountDetailDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.OnBackDelegate;
import com.brinebex.app.delegates.main.my.adapter.MyToolAdapter;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;
import com.brinebex.app.delegates.order.OrderOwnDelegate;
import com.brinebex.app.delegates.order.OrderThirdDelegate;
import com.brinebex.app.entity.BannerBean;
import com.brinebex.app.entity.DashboardEntity;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.GlideCircleTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.web.WebRootDelegate;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single View.OnClickListener for the header and row views, and tells them apart in
 * onClick by comparing view references.
 */
public class MyDelegate extends OnBackDelegate implements View.OnClickListener{

    private AppCompatImageView ivSetting;   // 设置
    private AppCompatImageView ivNews;   // 消息
    private AppCompatImageView ivTouxiang;  // 头像
    private AppCompatTextView tvName;    // 昵称
    private AppCompatTextView tvYaoqingid;  // 邀请id
    private AppCompatTextView tvCopy;   // 复制
    private AppCompatTextView tvYue;    // 余额
    private AppCompatImageView ivTixian;   // 提现
    private LinearLayoutCompat ll_myshouyi;    // 我的收益
    private AppCompatTextView tvJinrishouyi; // 今日收益
    private AppCompatTextView tvZuorishouyi; // 昨日收益
    private AppCompatTextView tvBenyueshouyi;    // 本月收益
    private AppCompatTextView tvShangyueshouyi;  // 上月收益
    private LinearLayoutCompat ll_myorder; // 订单中心
    private LinearLayoutCompat ll_myfensi; // 我的粉丝
    private LinearLayoutCompat ll_yaoqingzuan;   // 邀请赚
    private LinearLayoutCompat ll_xinshoujiaocheng;  // 新手教程
    private LinearLayoutCompat ll_renzheng; // 去认证
    private LinearLayoutCompat ll_kefuzhongxin; // 客服中心
    private LinearLayoutCompat ll_myshoucang;   // 我的收藏
    private LinearLayoutCompat ll_haoping;  // 好评鼓励

    private MyGridView gv_order;
    private CommonAdapter<ImgTvBean> adapter_order;
    private List<ImgTvBean> data_order = new ArrayList<>();
    private AppCompatTextView tv_order_all;

    private AppCompatImageView iv_oil;

    private RecyclerView rv_tool;
    private MyToolAdapter adapter_tool;
    private List<ImgTvBean> datas_tool = new ArrayList<>();

    /**
     * Balance string from the last successful dashboard response. It stays null until one arrives,
     * and while null, clicking the earnings row does nothing.
     */
    private String balance;
    private RelativeLayout rl_balance_detail;

    // 用户等级
    private AppCompatTextView tv_level;

    // 广告轮播图
    private Banner banner1;
    /**
     * Kept index-aligned with bannerDatas: entry k here holds the link for the image URL at
     * bannerDatas index k, which the banner click handler depends on.
     */
    private List<BannerBean.DataBean> bannerListData = new ArrayList<>();
    private List<String> bannerDatas = new ArrayList<>();

    // 提现
    private AppCompatTextView tv_tixian;

    // 团队总业绩
    private AppCompatTextView tv_total_yeji;

    /**
     * 用户数据
     */
    private DashboardEntity.DataBean memeberData;

    /**
     * 有无新消息：1 有，0 无
     */
    private int newsKey = 1;

    public static MyDelegate newInstance() {
        return new MyDelegate();
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_my;
    }

    /**
     * initViews must run first because every later step uses the looked-up fields. initAdapter
     * must come before initListener, which calls adapter_tool.setOnItemClickListener and needs the
     * adapter to exist.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);

        initViewsParams();

        initBanner();

        initAdapter();

        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // Uses adapter_order and adapter_tool, so it depends on onBindView having already created
        // them.
        super.onLazyInitView(savedInstanceState);

        getLocalOrderData();
        getLocalToolData();
    }

    /**
     * Looks up every view once. Nothing here tolerates a missing id, so each later use assumes
     * these lookups succeeded.
     */
    private void initViews(View rootView) {
        ivSetting = rootView.findViewById(R.id.iv_setting);
        ivNews = rootView.findViewById(R.id.iv_news);
        ivTouxiang = rootView.findViewById(R.id.iv_touxiang);
        tvName = rootView.findViewById(R.id.tv_name);
        tvYaoqingid = rootView.findViewById(R.id.tv_yaoqingid);
        tvCopy = rootView.findViewById(R.id.tv_copy);
        tvYue = rootView.findViewById(R.id.tv_yue);
        ivTixian = rootView.findViewById(R.id.iv_tixian);
        ll_myshouyi = rootView.findViewById(R.id.ll_myshouyi);
        tvJinrishouyi = rootView.findViewById(R.id.tv_jinrishouyi);
        tvZuorishouyi = rootView.findViewById(R.id.tv_zuorishouyi);
        tvBenyueshouyi = rootView.findViewById(R.id.tv_benyueshouyi);
        tvShangyueshouyi = rootView.findViewById(R.id.tv_shangyueshouyi);
        ll_myorder = rootView.findViewById(R.id.ll_myorder);
        ll_myfensi = rootView.findViewById(R.id.ll_myfensi);
        ll_yaoqingzuan = rootView.findViewById(R.id.ll_yaoqingzuan);
        ll_xinshoujiaocheng = rootView.findViewById(R.id.ll_xinshoujiaocheng);
        ll_renzheng = rootView.findViewById(R.id.ll_renzheng);
        ll_kefuzhongxin = rootView.findViewById(R.id.ll_kefuzhongxin);
        ll_myshoucang = rootView.findViewById(R.id.ll_myshoucang);
        ll_haoping = rootView.findViewById(R.id.ll_haoping);
        gv_order = rootView.findViewById(R.id.gv_order);
        tv_order_all = rootView.findViewById(R.id.tv_order_all);
        rv_tool = rootView.findViewById(R.id.rv_tool);

        iv_oil = rootView.findViewById(R.id.iv_oil);
        rl_balance_detail = rootView.findViewById(R.id.rl_balance_detail);
        tv_level = rootView.findViewById(R.id.tv_level);
        banner1 = rootView.findViewById(R.id.banner1);
        tv_tixian = rootView.findViewById(R.id.tv_tixian);

        tv_total_yeji = rootView.findViewById(R.id.tv_total_yeji);
    }

    private void initViewsParams() {
        // 禁用 RecyclerView 的嵌套滚动
        rv_tool.setNestedScrollingEnabled(false);
    }

    /**
     * The null checks keep one adapter per list even if this runs more than once. Both adapters
     * wrap the field lists directly, so the later adds in getLocalOrderData and getLocalToolData
     * go into the same lists the adapters read.
     */
    private void initAdapter() {
        if (adapter_order == null) {
            adapter_order = new CommonAdapter<ImgTvBean>(getContext(), data_order, R.layout.item_my_order) {
                @Override
                public void convert(BaseViewHolder holder, ImgTvBean imgTvBean) {
                    // Each order cell shows the entry's label and a local drawable resource, so no
                    // image loading is involved.
                    holder.setText(R.id.tv1, imgTvBean.getName());

                    ImageView imageView = (ImageView) holder.getView(R.id.iv1);
                    imageView.setImageResource(imgTvBean.getImageResource());
                }
            };
            gv_order.setAdapter(adapter_order);
        }

        if (adapter_tool == null) {
            adapter_tool = new MyToolAdapter(R.layout.item_my_tool, datas_tool);
            // Four columns, so the eight tool entries from getLocalToolData lay out as two rows of
            // four.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
            rv_tool.setLayoutManager(gridLayoutManager);
            rv_tool.setAdapter(adapter_tool);
        }
    }

    private void initListener() {
        ivSetting.setOnClickListener(this);
        ivNews.setOnClickListener(this);
        ivTouxiang.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        ivTixian.setOnClickListener(this);
        tv_tixian.setOnClickListener(this);
        ll_myshouyi.setOnClickListener(this);
        ll_myorder.setOnClickListener(this);
        ll_myfensi.setOnClickListener(this);
        ll_yaoqingzuan.setOnClickListener(this);
        ll_xinshoujiaocheng.setOnClickListener(this);
        ll_renzheng.setOnClickListener(this);
        ll_kefuzhongxin.setOnClickListener(this);
        ll_myshoucang.setOnClickListener(this);
        ll_haoping.setOnClickListener(this);
        tv_order_all.setOnClickListener(this);

        iv_oil.setOnClickListener(this);
        rl_balance_detail.setOnClickListener(this);

        gv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a token the tap stops here and no order page is opened.
                if (!Util.isToken(getContext())) {
                    showMsg401();
                    return;
                }
                MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                // The grid position indexes data_order, and the entry's id becomes the order
                // filter. For example, tapping the third cell (待收货) passes id 3 to
                // OrderOwnDelegate. Pages are pushed through the parent MainDelegate, so this
                // delegate must sit inside a MainDelegate.
                mainDelegate.getSupportDelegate().start(OrderOwnDelegate.newInstance(data_order.get(i).getId()));
            }
        });

        adapter_tool.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (!Util.isToken(getContext())) {
                    showMsg401();
                    return;
                }
                // Dispatches on the entry's id, not on its position, so reordering datas_tool
                // keeps each label tied to its page. An id outside 0 to 7 falls through every
                // branch and does nothing.
                if (datas_tool.get(i).getId() == 0) {
                    MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                    mainDelegate.getSupportDelegate().start(OrderThirdDelegate.newInstance(0));
                } else if (datas_tool.get(i).getId() == 1) {
                    MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                    mainDelegate.getSupportDelegate().start(new MyTeamDelegate());
                } else if (datas_tool.get(i).getId() == 2) {
                    MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                    mainDelegate.getSupportDelegate().start(new SharePicNewDelegate());
                } else if (datas_tool.get(i).getId() == 3) {
                    MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                    mainDelegate.getSupportDelegate().start(new MyXinShouDelegate());
                } else if (datas_tool.get(i).getId() == 4) {
                    // Ids 4 (收藏夹) and 6 (订单找回) open no page and only show the please_waiting
                    // string.
                    show(getResources().getString(R.string.please_waiting));
                } else if (datas_tool.get(i).getId() == 5) {
                    MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                    mainDelegate.getSupportDelegate().start(new MyAddressDelegate());
                } else if (datas_tool.get(i).getId() == 6) {
                    show(getResources().getString(R.string.please_waiting));
                } else if (datas_tool.get(i).getId() == 7) {
                    // Id 7, labelled 客服中心, starts YiJianActivity as a separate activity instead of
                    // pushing a delegate.
                    goToNextAty(YiJianActivity.class);
                }
            }
        });

        // 轮播图
        banner1.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (!Util.isToken(getContext())) {
                    showMsg401();
                    return;
                }

                // The handler treats position as one-based, so position 1 reads bannerListData
                // index 0. A null, empty or literal "null" url makes the click do nothing.
                if (bannerListData.get(position - 1).getUrl()!=null && !bannerListData.get(position - 1).getUrl().equals("") && !bannerListData.get(position - 1).getUrl().equals("null")) {
                    if (!bannerListData.get(position - 1).getUrl().contains("http://") && !bannerListData.get(position - 1).getUrl().contains("https://")) {
                        MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                        mainDelegate.getSupportDelegate().start(WebRootDelegate.newInstance("http://" + bannerListData.get(position - 1).getUrl()));
                    } else {
                        MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                        mainDelegate.getSupportDelegate().start(WebH5Delegate.newInstance(bannerListData.get(position - 1).getUrl()));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This check comes before the view dispatch, so even the settings icon needs a login.
        if (!Util.isToken(_mActivity)) {
            showMsg401();
            return;
        }
        if (v == ivSetting) {
            // 设置
            Intent intent = new Intent(_mActivity, SettingActivity.class);
            startActivity(intent);
        } else if (v == ivNews) {
            // 消息
            Intent intent = new Intent(getContext(), NewsActivity.class);
            // Passes the last unread state, 1 or 0. Before the unread-count response arrives,
            // newsKey keeps its initial value of 1.
            intent.putExtra("news", newsKey);
            getContext().startActivity(intent);
        } else if (v == ivTouxiang) {
            // 头像
            ivSetting.performClick();
        } else if (v == tvName) {
            // 昵称
            ivSetting.performClick();
        } else if (v == tvCopy) {
            // 复制
            Util.copy(_mActivity, tvYaoqingid.getText().toString());
            // The toast repeats the copied text, which is whatever tvYaoqingid shows at that
            // moment. After a 401 response that text has been set to an empty string.
            Toast.makeText(_mActivity, "已复制：" + tvYaoqingid.getText().toString(), Toast.LENGTH_SHORT).show();
        } else if (v == ivTixian) {
            // 提现
            MainDelegate mainDelegate = (MainDelegate) getParentFragment();
            mainDelegate.getSupportDelegate().start(new TiXianRhbDelegate());
        } else if (v == ll_myshouyi) {
            // 我的收益
            if (balance != null) {
                MainDelegate mainDelegate = (MainDelegate) getParentFragment();
                mainDelegate.getSupportDelegate().start(MyShouYiDelegate.newInstance(balance));
            }
        } else if (v == tv_order_all) {
            MainDelegate mainDelegate = (MainDelegate) getParentFragment();
            // Id 0 asks OrderOwnDelegate for every order; the status cells use ids 1 to 4.
            mainDelegate.getSupportDelegate().start(OrderOwnDelegate.newInstance(0));
        } else if (v == iv_oil) {
            MainDelegate mainDelegate = (MainDelegate) getParentFragment();
            mainDelegate.getSupportDelegate().start(new MyVipDelegate());
        } else if (v == rl_balance_detail) {
            MainDelegate mainDelegate = (MainDelegate) getParentFragment();
            // The "balance" argument selects which account detail AccountDetailDelegate shows.
            mainDelegate.getSupportDelegate().start(AccountDetailDelegate.newInstance("balance"));
        } else if (v == tv_tixian) {
            MainDelegate mainDelegate = (MainDelegate) getParentFragment();
            // Both the withdraw icon and this text open the same TiXianRhbDelegate page.
            mainDelegate.getSupportDelegate().start(new TiXianRhbDelegate());
        }
    }

    /**
     * Runs on every return to this page, not only the first time, so all four requests are sent
     * again each time and their results overwrite what is on screen.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        Util.setStatusBarMode(_mActivity, true);

        getDashboardData();
        getCalculatePromotionsData();

        getNoReadNotificationsData();

        getBannerDataFromNet();
    }

    /**
     * 查看当前用户的预估收益  接口
     * <p>
     * 进入时 获取最新数据
     */
    private void getCalculatePromotionsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        headers.put("Accept", "application/json");
        // The stored token is sent as-is as the Authorization value.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The millisecond timestamp changes on every call, so no two requests send identical
        // parameters.
        params.put("time", "" + System.currentTimeMillis());

        NetConnectionNew.get("查看当前用户的预估收益", getContext(), "https://app.shop.example/api/v1/calculate_promotions", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processCalculatePromotionsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // A failure is treated as a login expiry only when the exception message contains
                // "401". The header then shows the login prompt, the invitation code is cleared
                // and the saved login is removed. Other failures change nothing on screen.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    tvName.setText("立即登录");
                    tvYaoqingid.setText("");
                    SharedPreferencesUtil.clearlogin(getContext());
                }
            }
        });
    }

    private void processCalculatePromotionsData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A response with a top-level "error" key is shown to the user and none of the
            // earnings fields change.
            if (jsonObject.has("error")) {
                String error = jsonObject.getString("error");
                show(error);

                return;
            }

            JSONObject jsonObjData = jsonObject.optJSONObject("data");
            // getString throws JSONException when a key is missing. The catch then skips every
            // field after it, while the fields set before it keep their new values.
            String today_amounts = jsonObjData.getString("today_amounts");
            // An empty amount leaves the earlier text in place. A value such as "12.50" is shown
            // as "¥12.50".
            if (!TextUtils.isEmpty(today_amounts)) {
                tvJinrishouyi.setText("¥" + today_amounts);
            }

            String yesterday_amounts = jsonObjData.getString("yesterday_amounts");
            if (!TextUtils.isEmpty(yesterday_amounts)) {
                tvZuorishouyi.setText("¥" + yesterday_amounts);
            }

            String current_month_amounts = jsonObjData.getString("current_month_amounts");
            if (!TextUtils.isEmpty(current_month_amounts)) {
                tvBenyueshouyi.setText("¥" + current_month_amounts);
            }

            String last_month_amounts = jsonObjData.getString("last_month_amounts");
            if (!TextUtils.isEmpty(last_month_amounts)) {
                tvShangyueshouyi.setText("¥" + last_month_amounts);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 个人中心接口
     */
    private void getDashboardData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("time", "" + System.currentTimeMillis());

        NetConnectionNew.get("个人中心接口", getContext(), "https://app.shop.example/api/v1/dashboard", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processDashboardData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Besides the changes made by the earnings request, a 401 here also hides the
                // level badge.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    tvName.setText("立即登录");
                    tv_level.setVisibility(View.GONE);
                    tvYaoqingid.setText("");
                    SharedPreferencesUtil.clearlogin(getContext());
                }
            }
        });
    }

    private void processDashboardData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("error")) {
                String error = jsonObject.getString("error");
                show(error);

                return;
            }

            // 解析 出数据 对象
            DashboardEntity entity = parseDashboardData(response);

            // The response is parsed twice: JSONObject for the error check, then Gson into
            // DashboardEntity for the fields. The member data is kept in a field.
            memeberData = entity.getData();
            String username = memeberData.getName();
            String mobile = memeberData.getMobile();
            // The mobile number and invitation code are saved to shared preferences so that other
            // screens can read them without asking the server again.
            SharedPreferencesUtil.putString(getContext(), "mobile_noall", mobile);
            String invitation_code = memeberData.getInvitation_code();
            SharedPreferencesUtil.putString("invitation_code", invitation_code);
            // A missing avatar object gives a null url instead of a dereference.
            String url = memeberData.getAvatar() == null ? null : memeberData.getAvatar().getUrl();
            balance = memeberData.getBalance();
            String current_level_name = memeberData.getCurrent_level_name();

            String total_outstanding_achievement_amount = memeberData.getTotal_outstanding_achievement_amount();

            // Glide uses the application context, so the load is not tied to this fragment's
            // lifecycle. When the load fails, touxiang_gray is shown, cropped to a circle by
            // GlideCircleTransform.
            Glide.with(Latte.getApplicationContext())
                    .load(url)
                    .error(R.mipmap.touxiang_gray)
                    .transform(new GlideCircleTransform(getContext()))
                    .into(ivTouxiang);

            // The name falls back to the mobile number. When both are null, the label keeps its
            // previous text, which may be the login prompt set after a 401.
            if (username != null) {
                tvName.setText(username);
            } else if (mobile != null) {
                tvName.setText(mobile);
            }
            // The level badge is shown only when the server sends a level name.
            if (current_level_name != null) {
                tv_level.setText(current_level_name);
                tv_level.setVisibility(View.VISIBLE);
            } else {
                tv_level.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(invitation_code)) {
                tvYaoqingid.setText(invitation_code);
            }
            // An empty balance leaves tvYue unchanged, even though the balance field still takes
            // the empty value.
            if (!TextUtils.isEmpty(balance)) {
                tvYue.setText(balance);
            }

            if (!TextUtils.isEmpty(total_outstanding_achievement_amount)) {
                tv_total_yeji.setText(total_outstanding_achievement_amount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson maps the whole response onto DashboardEntity, whose getData holds the member fields.
     */
    private DashboardEntity parseDashboardData(String response) {
        Gson gson = new Gson();
        DashboardEntity entity = gson.fromJson(response, DashboardEntity.class);
        return entity;
    }

    /**
     * 轮播图
     */
    private void initBanner() {
        //设置样式
        banner1.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //加载器
        banner1.setImageLoader(new GlideImageLoader());

        banner1.setBannerAnimation(Transformer.Default);
        //自动播放及间隔时间
        banner1.isAutoPlay(true);
        // Slides advance every 3000 ms while autoplay is on. The images come later, from
        // porcessBannerData.
        banner1.setDelayTime(3000);
        //指示器位置
        banner1.setIndicatorGravity(BannerConfig.CENTER);
    }

    /**
     * 当前用户未读通知数
     */
    private void getNoReadNotificationsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Same timestamp parameter as the other authenticated requests.
        params.put("time", "" + System.currentTimeMillis());

        NetConnectionNew.get("未读通知数接口", getContext(), "https://app.shop.example/api/v1/notifications/unread_count", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processNoReadNotificationsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // A 401 here only clears the saved login. The header text is left to the dashboard
                // request.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    SharedPreferencesUtil.clearlogin(getContext());
                }
            }
        });
    }

    private void processNoReadNotificationsData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("error")) {
                String error = jsonObject.getString("error");
                show(error);

                return;
            }

            JSONObject jsonObjData = jsonObject.optJSONObject("data");

            // 有无 消息
            if (jsonObjData.optInt("count") > 0) {
                ivNews.setImageResource(R.mipmap.xiaoxi_on_gray);
                newsKey = 1;
            } else {
                ivNews.setImageResource(R.mipmap.xiaoxi_gray);
                newsKey = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getLocalOrderData() {
        // The list is filled only once. Later calls return early, so entries are never duplicated.
        if (data_order.size() > 0) {
            return;
        }

        // Ids 1 to 4 are the status filters passed to OrderOwnDelegate when a cell is tapped.
        data_order.add(new ImgTvBean(R.mipmap.daifukuan_icon, "待付款", 1));
        data_order.add(new ImgTvBean(R.mipmap.daifahuo_icon, "待发货", 2));
        data_order.add(new ImgTvBean(R.mipmap.ydaishouhuo_icon, "待收货", 3));
        data_order.add(new ImgTvBean(R.mipmap.yiwancheng_icon, "已完成", 4));

        adapter_order.refreshDatas(data_order);
    }

    private void getLocalToolData() {
        // Same once-only guard as the order list.
        if (datas_tool.size() > 0) {
            return;
        }

        // Each id from 0 to 7 matches one branch of the tool grid click handler.
        datas_tool.add(new ImgTvBean(R.mipmap.dingdan_icon, "其他订单", 0));
        datas_tool.add(new ImgTvBean(R.mipmap.tuandui_icon, "我的团队", 1));
        datas_tool.add(new ImgTvBean(R.mipmap.yaoqing_icon, "邀请赚", 2));
        datas_tool.add(new ImgTvBean(R.mipmap.jiaocheng_icon, "新手教程", 3));
        datas_tool.add(new ImgTvBean(R.mipmap.shoucang_icon, "收藏夹", 4));
        datas_tool.add(new ImgTvBean(R.mipmap.dizhi_icon, "我的地址", 5));
        datas_tool.add(new ImgTvBean(R.mipmap.zhaohui_icon, "订单找回", 6));
        datas_tool.add(new ImgTvBean(R.mipmap.kefu_icon, "客服中心", 7));

        adapter_tool.refreshDatas(datas_tool);
    }

    /**
     * 获取轮播图 数据--网络
     */
    private void getBannerDataFromNet() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        headers.put("Accept", "application/json");
        // This request sends no Authorization header. It asks for the first page of up to 10
        // pictures tagged dashboard.
        params.put("tag", "dashboard");
        params.put("page", "1");
        params.put("size", "10");

        NetConnectionNew.get("轮播图接口", getContext(), "https://app.shop.example/api/v1/ad_pictures", headers, params, new NetConnectionNew.SuccessCallback() {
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

    private void porcessBannerData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("error")) {
                String error = jsonObject.optString("error", "");
                show(error);

                return;
            }

            BannerBean bannerBean = parcessBannerJson(response);
            // When the response has no data list, the previous banners and lists stay as they
            // were.
            if (bannerBean.getData() != null) {
                // Both lists are cleared together, so a refresh replaces the banners instead of
                // appending to them.
                bannerListData.clear();
                bannerDatas.clear();
                bannerListData.addAll(parcessBannerJson(response).getData());

                // Builds the image list in the same order as bannerListData, so slide k and link k
                // belong to the same entry.
                for (int i = 0; i < bannerListData.size(); i++) {
                    bannerDatas.add(bannerListData.get(i).getImage_url());
                }

                // An empty list hides the banner and does not start it.
                if (bannerDatas.size() > 0) {
                    banner1.setVisibility(View.VISIBLE);
                    //设置图片
                    banner1.setImages(bannerDatas);
                    //banner设置方法全部调用完毕时最后调用
                    banner1.start();
                } else {
                    banner1.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Unlike the other parsers, this catches every exception and only logs the message.
            LatteLogger.e("轮播图接口", e.getMessage());
        }
    }

    /**
     * Gson maps the response onto BannerBean, whose getData gives the entries with image_url and
     * url.
     */
    private BannerBean parcessBannerJson(String response) {
        Gson gson = new Gson();
        BannerBean bannerBean = gson.fromJson(response, BannerBean.class);
        return bannerBean;
    }
}
