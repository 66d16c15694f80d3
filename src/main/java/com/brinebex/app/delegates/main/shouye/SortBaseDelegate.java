/*
 * Shows one tab of a category-based shopping screen: a secondary-category icon header, a category
 * header image and a paged two-column goods grid. The position passed to newInstance selects one
 * entry of the category JSON. onLazyInitView reads that JSON from the SharedPreferences cache, or
 * getSortData fetches and caches it. processSortData then fills the shared icon list, sizes the
 * header, loads the image, builds the TransformersLayout and stores the category name as keyword,
 * which drives getGoodsData. The load-more listener and the request callbacks share three fields:
 * pageNo, isNoMore and keyword.
 */
package com.brinebex.app.delegates.main.shouye;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.adapter.IconVPGVAdpter;
import com.brinebex.app.adapter.MyViewPagerAdapter;
import com.brinebex.app.adapter.RvIconAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.GoodsDetailDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.shouye.trans.NavAdapterViewHolderOther;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.entity.CategoryBean;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.entity.PinduoduoGoodsBean;
import com.brinebex.app.recycler.MultipleItemEntity;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
 * Must be hosted two fragment levels below a MainDelegate, because every navigation click casts
 * getParentFragment().getParentFragment() to that type before starting the next delegate.
 */
public class SortBaseDelegate extends LatterDelegate {

    private SmartRefreshLayout refresh;

    private Banner banner1;
    private AppCompatImageView iv_banner;
    private ViewPager vp_icon;
    private LinearLayout ll_vp_shouye_iconpoint;
    private RecyclerView rv_icon;
    private MyGridView gv_goods_tab;
    private MyGridView gv_goods;

    private RvIconAdapter rv_iconAdapter;
    private CommonAdapter<String> gv_goodsTabAdapter;
    private CommonAdapter<PinduoduoGoodsBean.DataBean.GoodsListBean> gv_goodsAdapter;

    /**
     * One list is shared by RvIconAdapter, the TransformersLayout header and the IconVPGVAdpter
     * pages, so items appended in processSortData reach all of them.
     */
    private ArrayList<ImgTvBean> rv_IconDatas = new ArrayList<ImgTvBean>();
    private List<String> bannerDatas = new ArrayList<String>();
    private List<String> gv_goodsTabDatas = new ArrayList<String>();
    /**
     * Accumulates every loaded goods page, and the grid click indexes into it, so grid positions
     * must match list positions.
     */
    private List<PinduoduoGoodsBean.DataBean.GoodsListBean> gv_GoodsDatas = new ArrayList<PinduoduoGoodsBean.DataBean.GoodsListBean>();
    private List<MultipleItemEntity> rv_GoodsDatas = new ArrayList<MultipleItemEntity>();

    /**
     * Parsed top-level categories; the entry at mCurrentPosition supplies the icons, the header
     * image and the search keyword.
     */
    private List<CategoryBean.DataBean> dataBean;
    private List<CategoryBean.DataBean.SecondaryCategoriesBean> secondaryDatas;

    /**
     * The position is stored under the key "TAB_TITLE" and read back as an index into the category
     * list.
     */
    public static SortBaseDelegate newInstance(int position) {
        SortBaseDelegate fragment = new SortBaseDelegate();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String ARG_POSITION = "TAB_TITLE";

    /**
     * Index into dataBean, read from the arguments in onCreate; it stays 0 when no arguments were
     * set.
     */
    private int mCurrentPosition = 0;
    /**
     * icon ViewPager
     **/
    private int iconNum;    //分类数量/10  取整
    /**
     * Pages needed for the icon ViewPager, always iconNum + 1, so the count is at least one even
     * with no icons.
     */
    private int iconPagerNum; //page总数
    private List<View> iconViewPagerList;
    private ImageView[] iconIvPoints;
    /**
     * Icons per ViewPager page, which is why iconNum divides by 10.1.
     */
    private int iconMPageSize = 10;

    private TransformersOptions options;
    private TransformersLayout<ImgTvBean> header;

    /**
     * page
     */
    private int pageNo=1;
    /**
     * Set when a goods page comes back empty; nothing in this class resets it, so later load-more
     * gestures send no request.
     */
    private boolean isNoMore=false;

    /**
     * Category name used as the search keyword; the load-more listener treats null as "categories
     * not ready".
     */
    private String keyword=null;

    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_shouye_other;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCurrentPosition = args.getInt(ARG_POSITION);
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Views must be looked up first, because initAdapter and initListener attach to them.
        initViews(rootView);
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //有缓存走缓存，没缓存请求网络
        String value = SharedPreferencesUtil.getString(getContext(), "https://app.shop.example/api/v1/product_categories");
        // An empty or missing cache entry triggers the network request, whose success handler
        // caches and processes the same JSON.
        if (TextUtils.isEmpty(value)) {
            getSortData();

        } else {
            processSortData(value);

        }
    }

    private void initViews(View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        //header
        banner1 = rootView.findViewById(R.id.banner1);
        iv_banner = rootView.findViewById(R.id.iv_banner);
        vp_icon = rootView.findViewById(R.id.vp_icon);
        ll_vp_shouye_iconpoint = rootView.findViewById(R.id.ll_vp_shouye_iconpoint);
        rv_icon = rootView.findViewById(R.id.rv_icon);

        gv_goods_tab = rootView.findViewById(R.id.gv_goods_tab);
        gv_goods = rootView.findViewById(R.id.gv_goods);

        // Raw cast because findViewById cannot infer the generic type ImgTvBean.
        header = (TransformersLayout) rootView.findViewById(R.id.transformersLayout);
    }

    /**
     * Style, loader and timing must be set before setImages and start are called; the delay of
     * 3000 means three seconds per slide.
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

    private void initAdapter() {

        // Null checks keep each adapter and its backing list when the view is bound again, instead
        // of creating a second adapter.
        if (rv_iconAdapter == null) {
            rv_iconAdapter = new RvIconAdapter(rv_IconDatas);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5,
                    RecyclerView.VERTICAL, false);
            rv_icon.setLayoutManager(gridLayoutManager);
            rv_icon.setAdapter(rv_iconAdapter);

        }
        if (gv_goodsTabAdapter == null) {
            gv_goodsTabAdapter = new CommonAdapter<String>(getContext(), gv_goodsTabDatas, R.layout.item_shouye_goodstab) {
                @Override
                public void convert(BaseViewHolder holder, String item) {
                    holder.setText(R.id.tv1, item);
                }
            };
            gv_goods_tab.setAdapter(gv_goodsTabAdapter);
        }

        if (gv_goodsAdapter == null) {
            gv_goodsAdapter = new CommonAdapter<PinduoduoGoodsBean.DataBean.GoodsListBean>(getContext(), gv_GoodsDatas, R.layout.item_shouye_goods) {
                @Override
                public void convert(BaseViewHolder holder, PinduoduoGoodsBean.DataBean.GoodsListBean item) {
                    LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) holder.getView(R.id.ll_gridview_item);
                    // Two columns split the screen width minus 24dp. For example, 1080px wide at
                    // density 3 gives (1080-72)/2 = 504px wide and 504+339 = 843px tall, the extra
                    // 113dp being room for the text below the image.
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                            (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2,
                            (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2 + DensityUtil.dp2px(getContext(), 113));
                    linearLayoutCompat.setLayoutParams(layoutParams);

                    AppCompatImageView iv_goods = (AppCompatImageView) holder.getView(R.id.iv_goods);
                    LinearLayoutCompat.LayoutParams layoutParams_iv_goods = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                    layoutParams_iv_goods.width = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    layoutParams_iv_goods.height = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    iv_goods.setLayoutParams(layoutParams_iv_goods);

                    // The image box is square, so FIT_XY stretches each thumbnail to fill it.
                    iv_goods.setScaleType(ImageView.ScaleType.FIT_XY);

                    AppCompatTextView tv_oldprice = (AppCompatTextView) holder.getView(R.id.tv_oldprice);
                    tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线

                    holder.setText(R.id.tv_name, item.getGoods_name());
                    // Prices arrive as integers in hundredths and are divided by 100.0, so 1990
                    // shows as 19.9.
                    holder.setText(R.id.tv_price, item.getMin_group_price() / 100.0 + "");
                    holder.setText(R.id.tv_oldprice, "¥" + item.getMin_normal_price() / 100.0);
                    holder.setText(R.id.tv_quan, item.getCoupon_discount() / 100.0 + "元券");
                    // The commission is appended as received, without the hundredths scaling used
                    // for prices.
                    holder.setText(R.id.tv_fan, getResources().getString(R.string.fanli_text) + item.getEstimated_commission());
                    //glide圆角
                    GlidePartCornerTransform transformation = new GlidePartCornerTransform(_mActivity, DensityUtil.dp2px(_mActivity, 5));
                    transformation.setExceptCorner(false, false, true, true);

                    // Memory and disk caching are both turned off, so each bind downloads the
                    // thumbnail again.
                    Glide.with(getContext()).load(item.getGoods_thumbnail_url())
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(transformation)
                            .into(iv_goods);
                }
            };

            gv_goods.setAdapter(gv_goodsAdapter);
        }
    }


    private void initListener() {
        //banner图片点击事件，Toast一下
        banner1.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Banner clicks only show a toast with the slide index.
                Toast.makeText(getContext(), "图片" + position, Toast.LENGTH_SHORT).show();
            }
        });

        //rv上icon点击事件，不做处理
        rv_icon.addOnItemTouchListener(new OnItemClickListener() {

            // Icon clicks in the RecyclerView are deliberately ignored.
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        //商品tab点击事件
        gv_goods_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getContext(), gv_goodsTabDatas.get(position), Toast.LENGTH_SHORT).show();
            }
        });
        //商品点击事件
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goods detail is pushed on the grandparent MainDelegate, with the current keyword
                // passed along with the goods id.
                MainDelegate parentDelegate = (MainDelegate) getParentFragment().getParentFragment();
                parentDelegate.getSupportDelegate().start(GoodsDetailDelegate.newInstance(gv_GoodsDatas.get(position).getGoods_id(),keyword));
            }
        });
        //加载更多
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Once a page has come back empty, the footer is closed without any request.
                if (isNoMore){
                    show("没有更多数据了");
                    refreshLayout.finishLoadMore();
                    return;
                }
                // keyword stays null until the categories have been processed, so load-more before
                // that sends no request and only ends the footer.
                if (keyword!=null){
                    // pageNo is increased before the request; the failure callback takes it back
                    // so the same page is requested again.
                    pageNo++;
                    getGoodsData(keyword);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    /**
     * 请求分类
     */
    private void getSortData() {

        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> parmasMap = new HashMap<>();
        // No query parameters are sent for the category list.
        headerMap.put("Accept", "application/json");

        NetConnectionNew.get("商品分类接口", getContext(), "https://app.shop.example/api/v1/product_categories", headerMap, parmasMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int flag) {
                // On success the raw JSON is cached under the request URL as key, so the next lazy
                // init skips the network.
                dismissLoadProcess();
                //缓存数据
                SharedPreferencesUtil.putString(getContext(), "https://app.shop.example/api/v1/product_categories", response);

                //解析加载
                processSortData(response);

            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int flag) {
                dismissLoadProcess();
            }
        });

    }

    /**
     * 处理分类数据
     *
     * @param value
     */
    private void processSortData(String value) {
        // Gson maps the whole response into CategoryBean; an empty category list leaves keyword
        // null and loads no goods.
        dataBean = parseSortRightData(value).getData();
        if (dataBean != null && dataBean.size() > 0) {
            // mCurrentPosition picks which top-level category this tab shows.
            secondaryDatas = dataBean.get(mCurrentPosition).getSecondary_categories();
            for (int i = 0; i < secondaryDatas.size(); i++) {
                String image_url = secondaryDatas.get(i).getImage_url();
                String name = secondaryDatas.get(i).getName();
                int id = secondaryDatas.get(i).getId();
                rv_IconDatas.add(new ImgTvBean(image_url, name, id));
            }
            LinearLayoutCompat.LayoutParams VPParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
            VPParams.width = screenWidth;
            // Five icons fit one row, so up to 5 gets 90dp and more gets 180dp for two rows.
            if (secondaryDatas.size() <= 5) {
                VPParams.height = DensityUtil.dp2px(getContext(), 90);
            } else {
                VPParams.height = DensityUtil.dp2px(getContext(), 180);
            }
            vp_icon.setLayoutParams(VPParams);
            setImageViewBannerData(dataBean.get(mCurrentPosition).getMain_image_url());
            initTransformersLayout();
            // keyword is set before the first goods request, which also enables load-more.
            keyword=dataBean.get(mCurrentPosition).getName();
            // The progress indicator shown here is dismissed by either goods callback.
            loadProcess();
            //请求对应分类的商品
            getGoodsData(keyword);

        }
    }

    private void initTransformersLayout() {
        // The header lays icons out as 2 rows of 5 per page with paging, which matches the 10-icon
        // page size used elsewhere.
        options = new TransformersOptions.Builder()
                .lines(2)       //数据的行数
                .spanCount(5)   //每行可创建view的数量
                .pagingMode(true)   //是否使用分页
                .scrollBarWidth(DensityUtil.dp2px(getContext(), 40))   //底部滚动条的宽
                .scrollBarHeight(DensityUtil.dp2px(getContext(), 3))   //底部滚动条的高
                .scrollBarRadius(DensityUtil.dp2px(getContext(), 3) / 2f)   //底部滚动条的圆角半径，为高的一半
                .scrollBarTopMargin(DensityUtil.dp2px(getContext(), 6))     //底部滚动条顶部距离
                .scrollBarTrackColor(ContextCompat.getColor(getContext(), R.color.delegate_bg_ebebeb))   //底部滚动条背景色
                .scrollBarThumbColor(ContextCompat.getColor(getContext(), R.color.app_theme_color)) //底部滚动条颜色
                .build();
        header.apply(options)
                .addOnTransformersItemClickListener(new OnTransformersItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // The clicked icon's name is read from the layout's own data list and
                        // opened as a search.
                        String name = header.getDataList().get(i).getName();
                        MainDelegate parentDelegate = (MainDelegate) getParentFragment().getParentFragment();
                        parentDelegate.getSupportDelegate().start(SearchAllDelegate.newInstance(name));
                    }
                })
                .load(rv_IconDatas, new TransformersHolderCreator<ImgTvBean>() {
                    @Override
                    public Holder<ImgTvBean> createHolder(View itemView) {
                        return new NavAdapterViewHolderOther(itemView);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_trans;
                    }
                });
    }

    /**
     * 用glide设置imageview图片适应宽高
     *
     * @param main_image_url 图片路径
     */
    private void setImageViewBannerData(String main_image_url) {
        Glide.with(getContext())
                .load(main_image_url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //按屏幕宽度等比缩放高度
                int imgWidth = resource.getWidth();
                int imgHeight = resource.getHeight();
                LinearLayoutCompat.LayoutParams BannerImageParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                BannerImageParams.width = screenWidth;
                // Height keeps the image ratio at full screen width; for example, a 750x500 image
                // on a 1080px screen gives 1080*500/750 = 720px. The multiplication comes first so
                // integer division does not lose precision.
                BannerImageParams.height = screenWidth * imgHeight / imgWidth;
                iv_banner.setLayoutParams(BannerImageParams);
                //直接设置
                iv_banner.setImageBitmap(resource);
            }
        });
    }

    private CategoryBean parseSortRightData(String value) {
        //json格式化
        Gson gson = new Gson();
        // Gson fills CategoryBean directly from the JSON text.
        CategoryBean categoryBean = gson.fromJson(value, CategoryBean.class);
        return categoryBean;
    }

    private void initBannerData() {
        // The image list is filled only on the first call; later calls return here.
        if (bannerDatas.size() > 0) {
            return;
        } else {
            bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
            bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170420_1hcbb7h5b58ihilkdec43bd6c2ll6_750x500.jpg");
            bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        }

        if (bannerDatas.size() > 0) {
            banner1.setVisibility(View.VISIBLE);
            //设置图片集合
            banner1.setImages(bannerDatas);
            //banner设置方法全部调用完毕时最后调用
            banner1.start();
        } else {
            banner1.setVisibility(View.GONE);
        }
    }

    private void setShouYeIconVPData() {
        // Dividing by 10.1 makes exact multiples of ten stay on their own page count. For example,
        // 10 icons gives 0 (one page), 11 gives 1 (two pages), 20 gives 1 (two pages) and 21 gives
        // 2 (three pages).
        iconNum = (int) (secondaryDatas.size() / 10.1);
        iconPagerNum = iconNum + 1;
        iconViewPagerList = new ArrayList<>();
        for (int i = 0; i < iconPagerNum; i++) {
            // Each page inflates its own grid, and the adapter gets page index i and the page size
            // to pick its slice of rv_IconDatas.
            MyGridView myGridView = (MyGridView) View.inflate(getContext(), R.layout.item_shouye_icon_vp, null);
            //第i页，每页iconMPageSize条数据
            myGridView.setAdapter(new IconVPGVAdpter(getContext(), rv_IconDatas, i, iconMPageSize));
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //得到点击的position的数据
                    Object iconObject = myGridView.getItemAtPosition(position);
                    // A null item means the clicked cell has no data, so nothing is opened.
                    if (iconObject == null) {
                        return;
                    }
                    if (iconObject instanceof ImgTvBean) {
                        ImgTvBean icon = (ImgTvBean) iconObject;
                        String name = icon.getName();
                        MainDelegate parentDelegate = (MainDelegate) getParentFragment().getParentFragment();
                        parentDelegate.getSupportDelegate().start(SearchAllDelegate.newInstance(name));
                    }
                }
            });
            iconViewPagerList.add(myGridView);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(iconViewPagerList);
        vp_icon.setAdapter(myViewPagerAdapter);


        //初始化指示点
        iconIvPoints = new ImageView[iconPagerNum];
        // Old dots are removed so that a rebuild does not add a second set.
        ll_vp_shouye_iconpoint.removeAllViews();
        for (int i = 0; i < iconPagerNum; i++) {
            iconIvPoints[i] = new ImageView(getContext());
            if (i == 0) {
                //选中
                iconIvPoints[i].setImageResource(R.mipmap.page_choice);
            } else {
                iconIvPoints[i].setImageResource(R.mipmap.page_unchoice);
            }
            // Padding is in raw pixels, not dp.
            iconIvPoints[i].setPadding(8, 8, 8, 8);
            ll_vp_shouye_iconpoint.addView(iconIvPoints[i]);
        }


        vp_icon.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the dot for the selected page gets the chosen image; every other dot is
                // reset.
                for (int i = 0; i < iconPagerNum; i++) {
                    if (i == position) {
                        //选中
                        iconIvPoints[i].setImageResource(R.mipmap.page_choice);
                    } else {
                        iconIvPoints[i].setImageResource(R.mipmap.page_unchoice);
                    }
                }
            }
        });
    }

    private void initGoodsTabData() {
        // Tabs are added once; the column count equals the tab count, so all four sit in one row.
        if (gv_goodsTabDatas.size() == 0) {
            gv_goodsTabDatas.add("综合");
            gv_goodsTabDatas.add("最新");
            gv_goodsTabDatas.add("销量");
            gv_goodsTabDatas.add("到手价");
            gv_goods_tab.setNumColumns(gv_goodsTabDatas.size());
            gv_goodsTabAdapter.refreshDatas(gv_goodsTabDatas);
        }
    }

    /**
     * 请求商品数据
     *
     * @param name
     */
    private void getGoodsData(String name) {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> parmasMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        if (!TextUtils.isEmpty(name)) {
            parmasMap.put("keyword", name);
        }

        // The page comes from pageNo, with 10 goods per page; the current time is sent as the time
        // parameter.
        parmasMap.put("page", pageNo+"");
        parmasMap.put("size", 10+"");
        parmasMap.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("拼多多商品搜索接口", getContext(), "https://app.shop.example/api/v1/pinduoduo/goods_search", headerMap, parmasMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int flag) {
                dismissLoadProcess();
                // Both callbacks close the load-more footer, so the refresh layout never stays in
                // loading state.
                refresh.finishLoadMore();
                processGoodsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int flag) {
                // Failure leaves gv_GoodsDatas unchanged, so no goods are lost.
                refresh.finishLoadMore();
                dismissLoadProcess();
                // A failed load-more page is asked for again by the next load-more.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    private void processGoodsData(String response) {
        // The response is parsed again by every parseGoodsData call; missing data or a missing
        // goods list shows a message and changes nothing.
        if (parseGoodsData(response).getData()==null ||  parseGoodsData(response).getData().getGoods_list()==null){
            show("数据异常");
            return;
        }
        // An empty page marks the end of results for every later load-more.
        if (parseGoodsData(response).getData().getGoods_list().size()==0){
            isNoMore=true;
            show(getResources().getString(R.string.no_data));
            gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
            return;
        }else {
            // New goods are appended after the earlier pages and the adapter is refreshed with the
            // same list.
            gv_GoodsDatas.addAll(parseGoodsData(response).getData().getGoods_list());
            gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
        }

    }

    private PinduoduoGoodsBean parseGoodsData(String response) {
        // Gson maps the response into PinduoduoGoodsBean for the checks in processGoodsData.
        Gson gson = new Gson();
        PinduoduoGoodsBean bean = gson.fromJson(response, PinduoduoGoodsBean.class);
        return bean;
    }


}
