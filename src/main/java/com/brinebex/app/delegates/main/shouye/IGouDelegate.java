/*
 * Builds the shopping home page: a banner carousel, a scrolling notice line, a paged grid of round
 * navigation icons, a flash-sale strip with a per-second countdown, a paged hot-products row, a
 * recommended grid, a promotion image, and an endlessly paged product grid. onBindView finds the
 * views, sizes them from the screen width, and installs adapters and click listeners.
 * onLazyInitView then fires independent HTTP GETs through NetConnectionNew, and each callback
 * parses its JSON with Gson and refreshes its section. The parsers append to list fields that
 * pull-to-refresh and countdown expiry clear before refetching, and pageNo with isNoMore drive
 * product paging. Every click that opens a page starts it from the grandparent fragment, cast to
 * MainDelegate.
 */
package com.brinebex.app.delegates.main.shouye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.adapter.IconVPGVAdpter;
import com.brinebex.app.adapter.MyViewPagerAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.my.MyXinShouDelegate;
import com.brinebex.app.delegates.main.my.SharePicDelegate;
import com.brinebex.app.delegates.main.my.SharePicNewDelegate;
import com.brinebex.app.delegates.main.shouye.adapter.MyReMenGridViewAdpter;
import com.brinebex.app.delegates.main.shouye.adapter.MyReMenViewPagerAdapter;
import com.brinebex.app.delegates.main.shouye.bean.PromotionsBean1;
import com.brinebex.app.delegates.main.shouye.bean.RollingMessageBean;
import com.brinebex.app.delegates.main.shouye.trans.DataFactory;
import com.brinebex.app.delegates.main.shouye.trans.Nav;
import com.brinebex.app.delegates.main.shouye.trans.NavAdapterViewHolder;
import com.brinebex.app.delegates.main.shouye.trans.NavAdapterViewHolderTimegou;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.owngoods.GoodsInfoDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.delegates.tuanyou.h5.X5WebView;
import com.brinebex.app.entity.BannerBean;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.entity.NewShouYeProListBean;
import com.brinebex.app.entity.YouImageBean;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zaaach.transformerslayout.TransformersLayout;
import com.zaaach.transformerslayout.TransformersOptions;
import com.zaaach.transformerslayout.holder.Holder;
import com.zaaach.transformerslayout.holder.TransformersHolderCreator;
import com.zaaach.transformerslayout.listener.OnTransformersItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 首页(新版)
 */
public class IGouDelegate extends LatterDelegate implements View.OnClickListener {
    /**
     * Pull-to-refresh clears the promotion and product lists and refetches them, while load-more
     * asks for the next product page; getGoodsSearchData finishes both states in every callback.
     */
    private SmartRefreshLayout refresh;
    private Banner banner1;
    private ViewPager vp_icon;
    private ImageView iv_you;
    private LinearLayout ll_vp_shouye_iconpoint;
    private LinearLayoutCompat ll_news;
    private LinearLayout ll_vp_point;//remen的vp的指示器
    /**
     * Rebuilt by setReMenData with one dot per hot page; the page listener indexes it by page
     * position, so its length must equal pagerNum.
     */
    public ImageView[] ivPoints;//remen的vp的指示器
    /**
     * num is the truncated result of reMenDatas.size() / 3.1 and pagerNum = num + 1 is the hot
     * page count; with 7 items, 7 / 3.1 = 2.26 gives num 2 and 3 pages.
     */
    public int num, pagerNum;
    private SimpleMarqueeView<String> marqueeview;
    private MyGridView gv_local, gv_goods, gv_timegou, gv_tuijian;
    private LinearLayout part_timegou, part_remen, part_tuijian;//限时购、热门、推荐
    private TextView tv_xianshi_time;
    private ViewPager vp_remen;
    private CommonAdapter<Integer> adapter_local;
    private CommonAdapter<PromotionsBean1.DataBean> tuiJianAdapter;
    private CommonAdapter<NewShouYeProListBean.DataBean> proAdapter;
    private TransformersLayout<Nav> header;
    private TransformersLayout<PromotionsBean1.DataBean> trans_timegou;
    private TransformersOptions options, options_timegou;
    private X5WebView x5webview;
    /**
     * Feeds the round icon header; its click listener dispatches on each Nav's id, not on its
     * position.
     */
    private List<Nav> navList = DataFactory.loadData();
    private List<RollingMessageBean.DataBean> newsDatas = new ArrayList<>();      //滚动消息
    private List<BannerBean.DataBean> bannerListData = new ArrayList<>();
    private List<String> bannerDatas = new ArrayList<>();
    private ArrayList<ImgTvBean> rv_IconDatas = new ArrayList<>();
    private ArrayList<ImgTvBean> iconDatas = new ArrayList<>();
    private List<Integer> data_local = new ArrayList<>();
    private List<PromotionsBean1.DataBean> timeDatas = new ArrayList<>();//限时抢购
    private List<PromotionsBean1.DataBean> reMenDatas = new ArrayList<>();//热门
    private List<PromotionsBean1.DataBean> tuiJianDatas = new ArrayList<>();//推荐
    private List<NewShouYeProListBean.DataBean> productsDatas = new ArrayList<>();//自营商品
    /**
     * Replaced by each promotions response and then split by type into timeDatas, tuiJianDatas and
     * reMenDatas.
     */
    private List<PromotionsBean1.DataBean> promotionsDatas;//促销品数据(含限时购、热门和推荐)
    /**
     * Passed with a page index to IconVPGVAdpter, so each icon page shows up to 10 items of
     * iconDatas.
     */
    private int iconMPageSize = 10;// 每页显示的最大的数量
    private int iconNum, iconPagerNum;//有多少页面、小红点数量
    private ImageView[] iconIvPoints;//图标的点点
    private List<View> iconViewPagerList;
    private List<View> viewPagerList;//remen的vp
    /**
     * Hot items per pager page; it matches the 3.1 divisor used to count pages in setReMenData.
     */
    public int mPageSize = 3;// 每页显示的最大的数量length
    /**
     * Product page to request next; it starts at 1, load-more adds one, a failed load-more gives
     * it back, and refresh resets it.
     */
    private int pageNo = 1;
    /**
     * Set once a product page comes back empty; while true, load-more shows the no-data message
     * without a request. Only refresh clears it.
     */
    private boolean isNoMore = false;
    /**
     * End time of the last FlashSaleProduct in the newest promotions response, turned into seconds
     * by Util.getCountdownDt.
     */
    public String end_time;
    /**
     * Seconds left in the flash sale; processPromotionsData sets it and the handler counts it down
     * once per tick.
     */
    public int dt;

    @Override
    public Object setLayout() {
        return R.layout.delegate_shouye_igou;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // initViews must run first because every later step dereferences the view fields;
        // initAdapter must run before onLazyInitView, whose getLocalData calls refreshDatas on
        // adapter_local.
        initViews(rootView);
        initViewsParams();
        initBanner();
        initTransformersLayout();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // One loading indicator covers all the requests below; the banner, product, promotion
        // image and promotions callbacks each dismiss it, so it closes on whichever of them
        // returns first.
        loadProcess();
        // These requests run independently and their callbacks can arrive in any order, so each
        // one updates only its own section and list.
        getBannerData();
        getLocalData();
        getSystemNotificationsData();
        getPromotionsData();
        getGoodsSearchData();
        getYouImageData();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Stops the notice line from flipping while the page is hidden; onSupportVisible starts it
        // again.
        if (marqueeview != null) {
            marqueeview.stopFlipping();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (marqueeview != null) {
            marqueeview.startFlipping();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending countdown tick would keep this page alive and go on touching its views.
        handler.removeMessages(300);
    }

    private void initViews(View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        banner1 = rootView.findViewById(R.id.banner1);
        vp_icon = rootView.findViewById(R.id.vp_icon);
        iv_you = rootView.findViewById(R.id.iv_you);
        ll_vp_shouye_iconpoint = rootView.findViewById(R.id.ll_vp_shouye_iconpoint);
        ll_news = rootView.findViewById(R.id.ll_news);
        marqueeview = rootView.findViewById(R.id.marqueeview);
        gv_goods = rootView.findViewById(R.id.gv_goods);
        part_timegou = rootView.findViewById(R.id.part_timegou);
        gv_timegou = rootView.findViewById(R.id.gv_timegou);
        tv_xianshi_time = rootView.findViewById(R.id.tv_xianshi_time);
        part_remen = rootView.findViewById(R.id.part_remen);
        vp_remen = rootView.findViewById(R.id.vp_remen);
        ll_vp_point = rootView.findViewById(R.id.ll_vp_point);
        part_tuijian = rootView.findViewById(R.id.part_tuijian);
        gv_tuijian = rootView.findViewById(R.id.gv_tuijian);
        gv_local = rootView.findViewById(R.id.gv_local);
        header = rootView.findViewById(R.id.transformersLayout);
        trans_timegou = rootView.findViewById(R.id.trans_timegou);
        x5webview = rootView.findViewById(R.id.x5webview);
    }

    private void initViewsParams() {
        //设置banner窗口大小为 375:149
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(Util.getScreenWidth(getContext()), Util.getScreenWidth(getContext()) * 149 / 375);
        banner1.setLayoutParams(params);
        //加油窗口大小为：750:240
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width with a 750:240 ratio; at 1080 px the height is 259200 / 750 = 345 px.
        params1.width = Util.getScreenWidth();
        params1.height = Util.getScreenWidth() * 240 / 750;
        iv_you.setLayoutParams(params1);
        //热门部分
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3 + DensityUtil.dp2px(getContext(), 190));
        params2.topMargin = DensityUtil.dp2px(getContext(),10);
        vp_remen.setLayoutParams(params2);
    }

    private void initAdapter() {
        //localGridview的adapter
        if (adapter_local == null) {
            adapter_local = new CommonAdapter<Integer>(getContext(), data_local, R.layout.item_shouye_local) {
                @Override
                public void convert(BaseViewHolder holder, Integer integer) {
                    final ImageView view = (ImageView) holder.getView(R.id.iv1);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Three cells share the width less 36dp of gaps; at 3 px per dp on a 1080 px
                    // screen, (1080 - 108) / 3 = 324 px.
                    params.width = (Util.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 36)) / 3;
                    // Division by 3 runs before the 155/113 scale, so the example width of 324 px
                    // gives 324 * 155 / 113 = 444 px.
                    params.height = (Util.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 36)) / 3 * 155 / 113;
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(params);
                    // The item is a drawable resource id, loaded through Glide with both the
                    // memory and disk caches skipped.
                    Glide.with(getContext()).load(integer).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
                }
            };
            gv_local.setAdapter(adapter_local);
        }

        //推荐的gridview的adapter
        if (tuiJianAdapter == null) {
            // Recommended items use the flash-sale cell layout and the shared
            // setPromotionsAdapterData binder, so both sections size and fill cells the same way.
            tuiJianAdapter = new CommonAdapter<PromotionsBean1.DataBean>(getContext(), tuiJianDatas, R.layout.item_shouye_timegou) {//复用上面的item布局
                @Override
                public void convert(BaseViewHolder holder, PromotionsBean1.DataBean dataBean) {
                    setPromotionsAdapterData(holder, dataBean);
                }
            };
            gv_tuijian.setAdapter(tuiJianAdapter);
        }

        //自营商品数据的gridview的adapter
        if (proAdapter == null) {
            proAdapter = new CommonAdapter<NewShouYeProListBean.DataBean>(getContext(), productsDatas, R.layout.item_shouye_pro) {
                @Override
                public void convert(BaseViewHolder holder, NewShouYeProListBean.DataBean dataBean) {
                    LinearLayout ll = (LinearLayout) holder.getView(R.id.ll_gridview_item);
                    // Two columns with 28dp of gaps, and the cell is 80dp taller than it is wide
                    // to fit the name and price lines.
                    ll.setLayoutParams(new LinearLayout.LayoutParams((screenWidth - DensityUtil.dp2px(getContext(), 28)) / 2,
                            ((screenWidth - DensityUtil.dp2px(getContext(), 28)) / 2) + DensityUtil.dp2px(getContext(), 80)));

                    ImageView view = (ImageView) holder.getView(R.id.iv1);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The image square uses a 30dp allowance, slightly narrower than the 28dp
                    // cell, so it sits inside the cell with a margin.
                    params.width = (screenWidth - DensityUtil.dp2px(getContext(), 30)) / 2;
                    params.height = (screenWidth - DensityUtil.dp2px(getContext(), 30)) / 2;
                    view.setLayoutParams(params);
                    holder.setText(R.id.tv1, dataBean.getName());
                    // The price is shown as returned by the server, after a yuan sign; no
                    // formatting or rounding is applied here.
                    holder.setText(R.id.tv2, "￥" + dataBean.getPrice());

                    GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(getContext(), DensityUtil.dp2px(getContext(), 5));
                    glidePartCornerTransform.setExceptCorner(false, false, true, true);
                    Glide.with(getContext()).load(dataBean.getImage_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(view);
                }
            };
            gv_goods.setAdapter(proAdapter);
        }
    }

    private void initListener() {
        ll_news.setOnClickListener(this);
        iv_you.setOnClickListener(this);

        gv_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of data_local in getLocalData: 0 and 1 convert fixed
                // promotion links, and 2 opens the share-picture page.
                if (position == 0) {
                    // Shows the loading indicator, which the link-conversion callbacks dismiss
                    // whether the request succeeds or fails.
                    loadProcess();//loading圈圈戳加载
                    //jingdong，info
                    getJingDongUrlData("https://wqs.jd.com/portal/wx/seckill_m/specialprice.shtml?st=1");
                } else if (position == 1) {
                    loadProcess();
                    getJingDongUrlData("https://wqs.jd.com/pingou/tuan99v2.shtml?sceneval=2&jxsid=15897867793262449013&ptag=138946.8.3");
                } else if (position == 2) {
                    // The share page requires a saved login token; without one the 401 prompt is
                    // shown instead.
                    if (!Util.isToken(getContext())) {
                        showMsg401();
                    } else {
                        ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new SharePicNewDelegate());
                    }
                } else{
                    // Any further position looks up the header's Nav at the same index and shows
                    // the please-wait message when that Nav's id is 5.
                    if (header.getDataList().get(position).getId() == 5) {
                        show(getResources().getString(R.string.please_waiting));
                    }
                }
            }
        });

        banner1.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                //首页Banner图的点击跳转
                if (bannerListData.get(position).getUrl() != null) {
                    if (!bannerListData.get(position).getUrl().equals("") && !bannerListData.get(position).getUrl().equals("null")) {
                        if (!bannerListData.get(position).getUrl().contains("http://") && !bannerListData.get(position).getUrl().contains("https://")) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance("http://" + bannerListData.get(position).getUrl()));
                        } else {//包含http://或https://
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(bannerListData.get(position).getUrl()));
                        }
                    }
                }
            }
        });

        marqueeview.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView mView, String mData, int mPosition) {

            }
        });

        gv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tuiJianDatas directly, because that list backs
                // tuiJianAdapter.
                String product_id = tuiJianDatas.get(position).getProduct_id() + "";
                ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(GoodsInfoDelegate.newInstances(product_id));
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The promotion parser appends to these lists, so they must be emptied before
                // refetching or the items would appear twice.
                timeDatas.clear();
                reMenDatas.clear();
                tuiJianDatas.clear();
                productsDatas.clear();
                // Product paging restarts from page 1 with more pages allowed; the product list
                // was emptied above, so the next response repopulates it.
                pageNo = 1;
                isNoMore = false;

                // Notifications and the local grid are not refetched here; only the banner,
                // promotions, promotion image and products are.
                getBannerData();
                getPromotionsData();
                getYouImageData();
                getGoodsSearchData();
                x5webview.reload();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After an empty page, load-more ends at once with a message; only pull-to-refresh
                // allows further pages.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    // The page number is raised before the request, and the failure callback
                    // lowers it again so the same page is retried.
                    pageNo += 1;
                    getGoodsSearchData();
                }
            }
        });

        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(GoodsInfoDelegate.newInstances(productsDatas.get(position).getId() + ""));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the promotion image opens a page; a click on ll_news goes through this listener
        // without any action.
        if (v != ll_news && v == iv_you) {
            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new MainOilsDelegate());
        }
    }

    //圆形的header
    private void initTransformersLayout() {
        // Two rows of five icons with paging on, so each page of the header holds 10 Nav items,
        // with a thin scroll bar beneath.
        options = new TransformersOptions.Builder()
                .lines(2)
                .spanCount(5)
                .pagingMode(true)
                .scrollBarWidth(DensityUtil.dp2px(getContext(), 40))
                .scrollBarHeight(DensityUtil.dp2px(getContext(), 3))
                .scrollBarRadius(DensityUtil.dp2px(getContext(), 3) / 2F)
                .scrollBarTopMargin(DensityUtil.dp2px(getContext(), 6))
                .scrollBarTrackColor(ContextCompat.getColor(getContext(), R.color.delegate_bg_ebebeb))
                .scrollBarThumbColor(ContextCompat.getColor(getContext(), R.color.app_theme_color))
                .build();
        header.apply(options).
                addOnTransformersItemClickListener(new OnTransformersItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Ids 0 to 3 open SearchAllDelegate on the matching tab, 4, 5 and 8
                        // convert promotion links, 6 opens the oil page, 7 shows please-wait and 9
                        // opens the beginner guide.
                        if (header.getDataList().get(position).getId() == 0) {
                            //新版本九宫格
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(0));
                        } else if (header.getDataList().get(position).getId() == 1) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(1));
                        } else if (header.getDataList().get(position).getId() == 2) {
                            // Tab 2 requires a saved login token; without one the 401 prompt is
                            // shown instead.
                            if (!Util.isToken(getContext())) {
                                showMsg401();
                            } else {
                                ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(2));
                            }
                        } else if (header.getDataList().get(position).getId() == 3) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(3));
                        } else if (header.getDataList().get(position).getId() == 4) {
                            // Shows the loading indicator before the link-conversion request,
                            // whose callbacks dismiss it.
                            loadProcess();
                            getJingDongUrlData("https://h5.m.jd.com/babelDiy/Zeus/4JkCVz6z5RB4dBL7bZBwtGRiBLLw/index.html");
                        } else if (header.getDataList().get(position).getId() == 5) {
                            loadProcess();
                            //充值拼团
                            getJingDongUrlData("https://wqs.jd.com/wxsq_project/recharge/pingou/pingou.html?ptag=138631.77.5&sceneval=2");
                        } else if (header.getDataList().get(position).getId() == 6) {
                            //加油
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new MainOilsDelegate());
                        } else if (header.getDataList().get(position).getId() == 7) {
                            show(getResources().getString(R.string.please_waiting));
                        } else if (header.getDataList().get(position).getId() == 8) {
                            loadProcess();
                            //99拼团
                            getJingDongUrlData("https://wqs.jd.com/pingou/tuan99v2.shtml?sceneval=2&jxsid=15897867793262449013&ptag=138946.8.3");
                        } else if (header.getDataList().get(position).getId() == 9) {
                            //新手必看
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new MyXinShouDelegate());
                        }
                    }
                })
                .load(navList, new TransformersHolderCreator<Nav>() {
                    @Override
                    public Holder<Nav> createHolder(View view) {
                        return new NavAdapterViewHolder(view);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_trans;
                    }
                });
    }

    private void initWebView() {
        // The start page loads inside the embedded web view; the client below decides which later
        // navigations stay there.
        x5webview.loadUrl("https://h5.shop.example/promote");

        x5webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                LatteLogger.e("I购优品加载url=", s);
                // Returning false lets the web view load its own start page; any other URL returns
                // true and opens in a new WebH5Delegate instead.
                if (s.equals("https://h5.shop.example/promote")) {
                    return false;
                } else {
                    ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(s));
                    return true;
                }
            }
        });
    }

    /**
     * ===========================================轮播图==============================================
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

    //设置促销品信息标签页面内容
    private void setPromotionsAdapterData(BaseViewHolder holder, PromotionsBean1.DataBean dataBean) {
        LinearLayout ll = (LinearLayout) holder.getView(R.id.ll_gridview_item);
        // Three cells share the width less 52dp of gaps, and each cell is 55dp taller than it is
        // wide to fit the name and price lines.
        ll.setLayoutParams(new AbsListView.LayoutParams((screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3, ((screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3) + DensityUtil.dp2px(getContext(), 55)));

        ImageView view = (ImageView) holder.getView(R.id.iv1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = (screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3;
        // The image is square, with the same side as the cell width.
        params.height = (screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3;
        view.setLayoutParams(params);
        holder.setText(R.id.tv1, dataBean.getProduct_name());
        holder.setText(R.id.tv2, "￥" + dataBean.getPrice());

        GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(getContext(), DensityUtil.dp2px(getContext(), 5));
        glidePartCornerTransform.setExceptCorner(false, false, true, true);
        Glide.with(getContext()).load(dataBean.getImage_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(view);
    }

    private void getShouYeIconVPData() {
        // iconDatas is emptied here and nothing in this method adds to it, so the size checks
        // below run on an empty list.
        iconDatas.clear();

        final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        params.width = screenWidth;
        // Up to five icons fit one 90dp row and need no page dots; more icons get two rows, 180dp,
        // with dots shown.
        if (iconDatas.size() <= 5) {
            params.height = DensityUtil.dp2px(getContext(), 90);
            ll_vp_shouye_iconpoint.setVisibility(View.GONE);
        } else {
            params.height = DensityUtil.dp2px(getContext(), 180);
            ll_vp_shouye_iconpoint.setVisibility(View.VISIBLE);
        }
        vp_icon.setLayoutParams(params);

        //总数量除以10的商数就是需要的页数
        iconNum = (int) (iconDatas.size() / 10.1);
        iconPagerNum = iconNum + 1;
        iconViewPagerList = new ArrayList<>();
        for (int i = 0; i < iconPagerNum; i++) {
            final MyGridView gv = (MyGridView) View.inflate(getContext(), R.layout.item_shouye_icon_vp, null);
            // Each page's adapter gets the whole list plus its page index and size, so it can pick
            // out its own slice.
            IconVPGVAdpter adpter = new IconVPGVAdpter(getContext(), iconDatas, i, iconMPageSize);
            gv.setAdapter(adpter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the item back from the adapter and acts only when it is an ImgTvBean;
                    // the branches dispatch on that bean's id.
                    Object object = gv.getItemAtPosition(position);
                    if (object != null && object instanceof ImgTvBean) {
                        int id_select = ((ImgTvBean) object).getId();
                        //新版本九宫格
                        if (id_select == 0) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(0));
                        } else if (id_select == 1) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(1));
                        } else if (id_select == 2) {
                            // Tab 2 requires a saved login token; without one the 401 prompt is
                            // shown instead.
                            if (!Util.isToken(getContext())) {
                                showMsg401();
                            } else {
                                ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(2));
                            }
                        } else if (id_select == 3) {
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(SearchAllDelegate.gotoTab(3));
                        } else if (id_select == 4) {
                            // The share-picture page also requires a saved login token.
                            if (!Util.isToken(getContext())) {
                                showMsg401();
                            } else {
                                ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new SharePicDelegate());
                            }
                        } else if (id_select == 5) {
                            show(getResources().getString(R.string.please_waiting));
                        }
                        else if (id_select == 6) {
                            //加油
                            ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(new MainOilsDelegate());
                        }
                    }
                }
            });
            iconViewPagerList.add(gv);
        }
        vp_icon.setAdapter(new MyViewPagerAdapter(iconViewPagerList));

        // One dot per page, with the first marked as selected; old dots are removed first so a
        // rebuild does not stack them.
        iconIvPoints = new ImageView[iconPagerNum];
        ll_vp_shouye_iconpoint.removeAllViews();
        for (int j = 0, len = iconPagerNum; j < len; j++) {
            iconIvPoints[j] = new ImageView(getContext());
            if (j == 0) {
                iconIvPoints[j].setImageResource(R.mipmap.page_choice);
            } else {
                iconIvPoints[j].setImageResource(R.mipmap.page_unchoice);
            }
            iconIvPoints[j].setPadding(8, 8, 8, 8);
            ll_vp_shouye_iconpoint.addView(iconIvPoints[j]);
        }

        // Marks the dot of the selected page and unmarks the rest; it reads iconIvPoints, so the
        // dots must exist before any page change.
        vp_icon.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < iconPagerNum; i++) {
                    if (i == position) {
                        iconIvPoints[i].setImageResource(R.mipmap.page_choice);
                    } else {
                        iconIvPoints[i].setImageResource(R.mipmap.page_unchoice);
                    }
                }
            }
        });
    }

    private void getLocalData() {
        // Three fixed drawable ids; their order sets the meaning of gv_local click positions 0, 1
        // and 2. The call needs adapter_local from initAdapter.
        data_local.clear();
        data_local.add(R.mipmap.jinritejia);
        data_local.add(R.mipmap.jiayoushengqian1);
        data_local.add(R.mipmap.yaoqingzhuaiqian);
        adapter_local.refreshDatas(data_local);
    }

    /**
     * ===============================================轮播图===========================================
     */
    //获取轮播图网络请求
    private void getBannerData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // Asks for the first five pictures tagged for the home page.
        params.put("tag", "home");//"home"，"my"
        params.put("page", "1");
        params.put("size", "5");//介绍：一页显示个数，

        NetConnectionNew.get("I购优品轮播图接口", getContext(), "https://app.shop.example/api/v1/ad_pictures", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功

                // Closes the shared loading indicator before parsing, so a parse problem cannot
                // leave it on screen.
                dismissLoadProcess();
                porcessBannerData(response);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
                dismissLoadProcess();
            }
        });
    }

    //解析bannerData
    private void porcessBannerData(String response) {
        // A top-level "error" key is shown as a message and the banner is left as it was.
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
            } else {
                // The body is parsed with Gson again for each use; a null data list leaves the
                // current banner unchanged.
                if (parcessBannerJson(response).getData() != null) {
                    bannerListData.clear();
                    bannerDatas.clear();
                    bannerListData.addAll(parcessBannerJson(response).getData());
                    for (int i = 0; i < bannerListData.size(); i++) {
                        bannerDatas.add(bannerListData.get(i).getImage_url());
                    }
                    // With no image URLs the banner is hidden rather than started empty.
                    if (bannerDatas.size() > 0) {
                        banner1.setVisibility(View.VISIBLE);
                        banner1.setImages(bannerDatas);
                        banner1.start();
                    } else {
                        banner1.setVisibility(View.GONE);

                    }
                }
            }
        }
    }

    /**
     * Gson maps the whole response onto BannerBean; the fastjson parse above only detects the
     * error key.
     */
    private BannerBean parcessBannerJson(String json) {
        return new Gson().fromJson(json, BannerBean.class);
    }


    /**
     * ===============================================滚动消息===========================================
     */
    private void getSystemNotificationsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("tag", "home");//"home"，"my"
        // Requests the first five rolling messages tagged for the home page.
        params.put("page", "1");
        params.put("size", "5");

        NetConnectionNew.get("滚动消息接口", getContext(), "https://app.shop.example/api/v1/rolling_messages", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功
                procesSystemNotificationsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
            }
        });
    }

    //解析滚动消息
    private void procesSystemNotificationsData(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
            } else {
                // Only a non-empty list replaces the messages, so an empty response leaves the
                // previous ones flipping.
                if (parseSystemNotificationsData(response).getData().size() > 0) {
                    newsDatas.clear();
                    newsDatas.addAll(parseSystemNotificationsData(response).getData());
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < newsDatas.size(); i++) {
                        stringList.add(newsDatas.get(i).getContent());
                    }
                    // A new factory is built for each response and handed to the marquee, which
                    // then restarts with only the message contents.
                    SimpleMF marqueeFactory = new SimpleMF(getContext());
                    marqueeFactory.setData(stringList);
                    marqueeview.setMarqueeFactory(marqueeFactory);
                    marqueeview.startFlipping();
                }

            }
        }
    }

    private RollingMessageBean parseSystemNotificationsData(String json) {
        return new Gson().fromJson(json, RollingMessageBean.class);
    }


    /**
     * ============================================自营商品网络请求===========================================
     */
    public void getGoodsSearchData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // Sends the stored login token; a 401 failure below shows the login prompt.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("page", pageNo + "");
        params.put("size", "20");
        // The current time in milliseconds makes each request's query string unique.
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("自营商品搜索接口", getContext(), "https://app.shop.example/api/v1/products/search", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功
                dismissLoadProcess();
                // One request serves both refresh and load-more, so both states are finished
                // regardless of which one started it.
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processGoodsSearchData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                // A failed load-more page is asked for again by the next load-more.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // The status is found by searching the exception message for "401" or "404"; other
                // failures show nothing.
                if (error.getMessage() != null) {
                    if (error.getMessage().contains("401")) {
                        showMsg401();
                    } else if (error.getMessage().contains("404")) {
                        show("Not Found");
                    }
                }
            }
        });
    }

    //解析获取自营商品数据
    private void processGoodsSearchData(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
            } else {
                // An empty page marks the end of the list; later load-more calls stop in the
                // listener until a refresh clears the flag.
                if (parseProductsData(response).getData().size() == 0) {
                    show(getResources().getString(R.string.no_data));
                    isNoMore = true;
                    proAdapter.refreshDatas(productsDatas);
                } else {
                    // New items are appended, so earlier pages stay in the grid; a refresh clears
                    // the list before page 1 comes back.
                    productsDatas.addAll(parseProductsData(response).getData());
                    proAdapter.refreshDatas(productsDatas);
                }
            }
        }
    }

    private NewShouYeProListBean parseProductsData(String json) {
        return new Gson().fromJson(json, NewShouYeProListBean.class);
    }

    /**
     * ======================================加油图片===================================================
     */
    private void getYouImageData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("加油banner接口", getContext(), "https://app.shop.example/api/v1/promotion_banner_pictures", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功
                dismissLoadProcess();
                processYouImageData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
                dismissLoadProcess();
            }
        });
    }

    private void processYouImageData(String response) {
        try {
            // org.json is used only to check for an "error" key; the data itself is read through
            // Gson.
            org.json.JSONObject joj = new org.json.JSONObject(response);
            if (joj.has("error")) {
                show(joj.optString("error", ""));
            } else {
                List<YouImageBean.DataBean> youImageBeanList = parseYouImageData(response).getData();
                // Only the first picture is used; with none, the promotion image is hidden.
                if (youImageBeanList != null && youImageBeanList.size() > 0) {
                    // Loaded as a GIF, center-cropped and without a fade, with the launcher icon
                    // on error and the source data cached on disk.
                    Glide.with(getContext()).load(youImageBeanList.get(0).getImage_url())
                            .asGif()
                            .error(R.mipmap.ic_launcher)
                            .dontAnimate()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(iv_you);
                    iv_you.setVisibility(View.VISIBLE);
                } else {
                    iv_you.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // A parse failure is only logged, and the image keeps its previous state.
            LatteLogger.e(ex.getMessage(), ex.getMessage());
        }
    }

    private YouImageBean parseYouImageData(String json) {
        return new Gson().fromJson(json, YouImageBean.class);
    }



    /**
     * ==============================================================促销信息接口(含限时购、热门和推荐)===================================================================
     */
    private void getPromotionsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The current time in milliseconds makes each request's query string unique.
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("促销品信息接口", getContext(), "https://app.shop.example/api/v1/promotions", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功
                dismissLoadProcess();
                processPromotionsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
                dismissLoadProcess();
                if (error.getMessage() != null) {
                    // Only a 404 in the exception message is reported; other failures are silent
                    // apart from closing the loading indicator.
                    if (error.getMessage().contains("404")) {
                        show("Not Found");
                    }
                }
            }
        });
    }

    //解析获取促销品数据(含限时购、热门和推荐)
    private void processPromotionsData(String response) {
        try {
            org.json.JSONObject joj = new org.json.JSONObject(response);
            if (joj.has("error")) {
                show(joj.optString("error", ""));
            } else {
                // Items are sorted by their type string, and types other than the three below are
                // dropped.
                promotionsDatas = parsePromotionsData(response).getData();
                for (int i = 0; i < promotionsDatas.size(); i++) {
                    if (promotionsDatas.get(i).getType().equals("FlashSaleProduct")) {
                        timeDatas.add(promotionsDatas.get(i));
                        // Overwritten on each flash-sale item, so the countdown uses the end time
                        // of the last one in the response.
                        end_time = promotionsDatas.get(i).getEnd_at();
                    } else if (promotionsDatas.get(i).getType().equals("FeaturedProduct")) {
                        tuiJianDatas.add(promotionsDatas.get(i));
                    } else if (promotionsDatas.get(i).getType().equals("HotProduct")) {
                        reMenDatas.add(promotionsDatas.get(i));
                    }
                }

                if (timeDatas.size() > 0) {
                    part_timegou.setVisibility(View.VISIBLE);
                    // The flash-sale strip is configured and loaded again from timeDatas on every
                    // response that has flash-sale items.
                    initTransformersLayoutTimeGou();
                    // A negative result means the sale has ended, and then no countdown is
                    // started.
                    dt = Util.getCountdownDt(end_time);
                    if (dt >= 0) {
                        String s = Util.getssToHHmmss(dt);
                        tv_xianshi_time.setText(s);
                        // Starts the one-second tick; the handler decrements dt and posts itself
                        // again until dt goes below zero.
                        handler.sendEmptyMessageDelayed(300, 1000);
                    } else {
                        // An ended sale shows a zero clock and cancels any pending tick.
                        tv_xianshi_time.setText("00 : 00 : 00");
                        handler.removeMessages(300);
                    }
                } else {
                    part_timegou.setVisibility(View.GONE);
                    // With no flash-sale items the strip is hidden and no tick may stay queued.
                    handler.removeMessages(300);
                }

                if (tuiJianDatas.size() > 0) {
                    part_tuijian.setVisibility(View.VISIBLE);
                    // The adapter already holds tuiJianDatas, so this redraws the grid with the
                    // newly appended items.
                    tuiJianAdapter.refreshDatas(tuiJianDatas);
                } else {
                    part_tuijian.setVisibility(View.GONE);
                }


                if (reMenDatas.size() > 0) {
                    part_remen.setVisibility(View.VISIBLE);
                    // Rebuilds the hot pager's pages and dots from the current reMenDatas.
                    setReMenData();
                } else {
                    part_remen.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    //圆形的限时购
    private void initTransformersLayoutTimeGou() {
        // One row of three items per page, with the same scroll bar style as the icon header.
        options_timegou = new TransformersOptions.Builder()
                .lines(1)
                .spanCount(3)
                .pagingMode(true)
                .scrollBarWidth(DensityUtil.dp2px(getContext(), 40))
                .scrollBarHeight(DensityUtil.dp2px(getContext(), 3))
                .scrollBarRadius(DensityUtil.dp2px(getContext(), 3) / 2F)
                .scrollBarTopMargin(DensityUtil.dp2px(getContext(), 6))
                .scrollBarTrackColor(ContextCompat.getColor(getContext(), R.color.delegate_bg_ebebeb))
                .scrollBarThumbColor(ContextCompat.getColor(getContext(), R.color.app_theme_color))
                .build();
        trans_timegou.apply(options_timegou).
                addOnTransformersItemClickListener(new OnTransformersItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position indexes the strip's own data list, which was loaded from
                        // timeDatas.
                        String product_id = trans_timegou.getDataList().get(position).getProduct_id() + "";
                        ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(GoodsInfoDelegate.newInstances(product_id));
                    }
                })
                .load(timeDatas, new TransformersHolderCreator<PromotionsBean1.DataBean>() {
                    @Override
                    public Holder<PromotionsBean1.DataBean> createHolder(View view) {
                        return new NavAdapterViewHolderTimegou(view);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_shouye_trans_timegou;
                    }
                });
    }

    /**
     * Gson maps the response onto PromotionsBean1; getData may be null when the body has no data
     * field.
     */
    private PromotionsBean1 parsePromotionsData(String json) {
        return new Gson().fromJson(json, PromotionsBean1.class);
    }

    //设置热门数据
    private void setReMenData() {
        //总数量除以3的商数就是需要的页数
        num = (int) (reMenDatas.size() / 3.1);
        pagerNum = num + 1;
        viewPagerList = new ArrayList<>();
        for (int i = 0; i < pagerNum; i++) {
            // Each page is a separate grid inflated from its own layout, one hot cell tall,
            // matching the height math in setPromotionsAdapterData.
            final MyGridView myGridView = View.inflate(getContext(), R.layout.item_remen_gridview, null).findViewById(R.id.gridview);
            myGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (screenWidth - DensityUtil.dp2px(getContext(), 52)) / 3 + DensityUtil.dp2px(getContext(), 55)));
            // Like the icon pages, each adapter gets the whole list and its page index and shows
            // up to mPageSize items.
            final MyReMenGridViewAdpter adpter = new MyReMenGridViewAdpter(getContext(), reMenDatas, i, mPageSize, screenWidth);
            myGridView.setAdapter(adpter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the item back from the adapter and opens its product only when it is a
                    // PromotionsBean1.DataBean.
                    Object object = myGridView.getItemAtPosition(position);
                    if (object != null && object instanceof PromotionsBean1.DataBean) {
                        String product_id = ((PromotionsBean1.DataBean) object).getProduct_id() + "";
                        ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(GoodsInfoDelegate.newInstances(product_id));
                    }
                }
            });
            viewPagerList.add(myGridView);
        }

        // The dots array is replaced with one slot per page, and the first dot starts as selected.
        ivPoints = new ImageView[pagerNum];

        //先清空
        ll_vp_point.removeAllViews();
        // Dots are added in page order, so dot j stands for page j in the listener below.
        for (int j = 0; j < pagerNum; j++) {
            ivPoints[j] = new ImageView(getContext());
            if (j == 0) {
                ivPoints[j].setImageResource(R.mipmap.page_choice);
            } else {
                ivPoints[j].setImageResource(R.mipmap.page_unchoice);
            }
            ivPoints[j].setPadding(8, 8, 8, 8);
            ll_vp_point.addView(ivPoints[j]);
        }

        vp_remen.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks the dot of the selected page and unmarks the rest.
                for (int i = 0; i < pagerNum; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.mipmap.page_choice);
                    } else {
                        ivPoints[i].setImageResource(R.mipmap.page_unchoice);
                    }
                }
            }
        });
        // The adapter is set last, after the pages and dots it depends on exist.
        vp_remen.setAdapter(new MyReMenViewPagerAdapter(viewPagerList));
    }

    /**
     * ============================================京东的优惠券链接转换===========================================
     */
    private void getJingDongUrlData(String jingdongUrl) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // Sends the promotion link as original_url together with the stored login token; the
        // server replies with a link to open.
        params.put("original_url", jingdongUrl);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("京东转换链接接口", getContext(), "https://app.shop.example/api/v1/jingdong/promotion_url", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int requestCode) {//请求成功
                dismissLoadProcess();
                processJingDongUrlData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception error, int requestCode) {//请求失败
                dismissLoadProcess();
                if (error.getMessage() != null) {
                    // Only a 401 is reported, as the login prompt; other failures just close the
                    // loading indicator.
                    if (error.getMessage().contains("401")) {
                        showMsg401();
                    }
                }
            }
        });
    }

    //解析京东转换后的链接
    private void processJingDongUrlData(String response) {
        try {
            org.json.JSONObject joj = new org.json.JSONObject(response);
            if (joj.has("error")) {
                show(joj.optString("error", ""));
            } else {
                // A missing data object makes the next line throw, which the catch below logs, and
                // no page opens.
                org.json.JSONObject data = joj.optJSONObject("data");
                String click_url = data.optString("click_url", "");
                // An empty click_url opens nothing; a non-empty one opens in WebH5Delegate.
                if (!TextUtils.isEmpty(click_url)) {
                    ((MainDelegate) getParentFragment().getParentFragment()).getSupportDelegate().start(WebH5Delegate.newInstance(click_url));
                }
            }
        } catch (Exception e) {
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Drives the flash-sale clock with message 300, posting one tick per second on the thread that
     * created it while dt stays at zero or above.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                // Clearing pending ticks before posting the next keeps at most one tick queued, so
                // an extra tick posted by a new promotions response does not make the clock run
                // faster.
                handler.removeMessages(300);
                dt--;
                // At zero the clock still shows 00 : 00 : 00 for one more second; the next tick
                // takes dt below zero.
                if (dt >= 0) {
                    String s = Util.getssToHHmmss(dt);
                    tv_xianshi_time.setText(s);
                    handler.sendEmptyMessageDelayed(300, 1000);
                } else {
                    // When the sale ends the promotion lists are emptied, because the parser
                    // appends, and then all promotion sections are fetched again.
                    timeDatas.clear();
                    reMenDatas.clear();
                    tuiJianDatas.clear();
                    getPromotionsData();
                }
            }
        }
    };
}
