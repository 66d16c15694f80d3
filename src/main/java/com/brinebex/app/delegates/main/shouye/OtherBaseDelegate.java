/*
 * Abstract fragment for a home-page category tab, built from delegate_shouye_other: an
 * auto-playing banner, a five-column icon grid, a row of goods tabs and a goods grid. onBindView
 * finds the views and attaches the banner settings, the adapters and the click listeners.
 * onLazyInitView then calls initData, which runs the three abstract fills from the subclass plus
 * the shared tab fill. The four data lists are fields created with the object, so each adapter
 * wraps the same list its click listener indexes, and the lists keep their content when the views
 * are made again.
 */
package com.brinebex.app.delegates.main.shouye;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.adapter.RvIconAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.Util;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public abstract class OtherBaseDelegate extends LatterDelegate {

    /**
     * View references, reassigned by initViews on every bind.
     */
    SwipeRefreshLayout refresh;
    Banner banner1;
    RecyclerView rv_icon;
    MyGridView gv_goods_tab;
    MyGridView gv_goods;

    /**
     * Created once per object by initAdapter and reused on later binds.
     */
    RvIconAdapter rv_iconAdapter;
    CommonAdapter<String> gv_goodsTabAdapter;
    CommonAdapter<String> gv_goodsAdapter;

    /**
     * Screen width read by initViews on each bind; the goods adapter uses it to size every tile.
     */
    int screenWidth;

    //banner数据
    public List<String> bannerDatas = new ArrayList<>();
    //rv_Icon数据集合
    public List<ImgTvBean> rv_IconDatas = new ArrayList<>();
    //GoodsTag
    public List<String> gv_goodsTabDatas = new ArrayList<>();
    //商品数据
    public List<String> gv_GoodsDatas = new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.delegate_shouye_other;
    }

    /**
     * initViews must come first, since the later steps dereference the views it finds.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initBanner();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // initData dereferences banner1 and the adapters, so onBindView must have run before it.
        initData();
    }

    private void initViews(View rootView) {
        screenWidth = Util.getScreenWidth(getContext());
        refresh = rootView.findViewById(R.id.refresh);
        banner1 = rootView.findViewById(R.id.banner1);
        rv_icon = rootView.findViewById(R.id.rv_icon);
        gv_goods_tab = rootView.findViewById(R.id.gv_goods_tab);
        gv_goods = rootView.findViewById(R.id.gv_goods);
    }

    /**
     * Runs banner, icons, tabs, then goods; each step fills its list and hands it to the view or
     * adapter that shows it.
     */
    public void initData() {
        initBannerData();
        initIconData();
        initGoodsTabData();
        initGoodsData();
    }

    public abstract void initBannerData();

    public abstract void initIconData();

    public abstract void initGoodsData();

    /**
     * Configures the banner. Images are first set and playback is started by each subclass in
     * initBannerData; a view made again gets the images already loaded here.
     */
    public void initBanner() {
        banner1.setBannerStyle(BannerConfig.CIRCLE_INDICATOR); //设置样式
        banner1.setImageLoader(new GlideImageLoader());//设置图片加载器
        banner1.setBannerAnimation(Transformer.Default);//设置动画效果
        banner1.isAutoPlay(true);//设置自动轮播
        banner1.setDelayTime(3000);//设置轮播时间
        banner1.setIndicatorGravity(BannerConfig.CENTER);//设置指示器位置
        if (bannerDatas.size() > 0) {
            banner1.setImages(bannerDatas);
            banner1.start();
        }
    }

    private void initAdapter() {
        // Adapters are kept in fields. The null checks stop a repeated bind from replacing an
        // adapter that already wraps the data lists; the views made by that bind are given them.
        if (rv_iconAdapter == null) {
            rv_iconAdapter = new RvIconAdapter(rv_IconDatas);
        }
        // Five spans per row: 3 icons fill part of one row, while 10 icons make two full rows.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
        rv_icon.setLayoutManager(manager);
        rv_icon.setAdapter(rv_iconAdapter);
        if (gv_goodsTabAdapter == null) {
            gv_goodsTabAdapter = new CommonAdapter<String>(getContext(), gv_goodsTabDatas, R.layout.item_shouye_goodstab) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                }
            };
        }
        gv_goods_tab.setAdapter(gv_goodsTabAdapter);
        if (gv_goodsAdapter == null) {
            gv_goodsAdapter = new CommonAdapter<String>(getContext(), gv_GoodsDatas, R.layout.item_shouye_goods) {
                @Override
                public void convert(BaseViewHolder holder, String s) {

                    LinearLayoutCompat ll = holder.getView(R.id.ll_gridview_item);
                    // Each tile is half of the screen width less 24dp, and 113dp taller than it is
                    // wide. With screenWidth 1080, 24dp = 72px and 113dp = 339px: (1080 - 72) / 2
                    // = 504px wide and 504 + 339 = 843px high.
                    ll.setLayoutParams(new LinearLayoutCompat.LayoutParams((screenWidth - DensityUtil.dp2px(OtherBaseDelegate.this.getContext(), 24)) / 2, (screenWidth - DensityUtil.dp2px(OtherBaseDelegate.this.getContext(), 24)) / 2 + DensityUtil.dp2px(OtherBaseDelegate.this.getContext(), 113)));
                    AppCompatImageView iv = holder.getView(R.id.iv_goods);
                    LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                    // The image is a square of the tile width, 504px by 504px in the example
                    // above.
                    params.width = (screenWidth - DensityUtil.dp2px(OtherBaseDelegate.this.getContext(), 24)) / 2;
                    params.height = (screenWidth - DensityUtil.dp2px(OtherBaseDelegate.this.getContext(), 24)) / 2;
                    iv.setLayoutParams(params);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    AppCompatTextView tv = holder.getView(R.id.tv_oldprice);
                    // The old price is drawn struck through.
                    tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // Only the image depends on s; all five text fields are set empty for every
                    // item.
                    holder.setText(R.id.tv_name, "");
                    holder.setText(R.id.tv_price, "");
                    holder.setText(R.id.tv_oldprice, "");
                    holder.setText(R.id.tv_quan, "");
                    holder.setText(R.id.tv_fan, "");
                    // The corner radius is 5dp converted to pixels; the call below keeps some of
                    // the corners square.
                    GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(_mActivity, DensityUtil.dp2px(_mActivity, 5));
                    //设置不做圆角的角
                    glidePartCornerTransform.setExceptCorner(false, false, true, true);
                    // With memory and disk caching turned off, every bind of a tile loads the
                    // image from s again.
                    Glide.with(_mActivity)
                            .load(s)
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(glidePartCornerTransform)
                            .into(iv);
                }
            };
        }
        gv_goods.setAdapter(gv_goodsAdapter);
    }

    /**
     * Each handler shows a toast. The list handlers read the field list at the clicked position,
     * which matches because each adapter was built on that same list.
     */
    private void initListener() {
        banner1.setOnBannerListener(new OnBannerListener() {//设置监听
            @Override
            public void OnBannerClick(int position) {
                // Shows the zero-based page index, e.g. "图片0" for the first image.
                Toast.makeText(getContext(), "图片" + position, Toast.LENGTH_SHORT).show();
            }
        });
        // This listener works through touch events on the RecyclerView and reports the tapped
        // item's adapter position.
        rv_icon.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Toast.makeText(getContext(), rv_IconDatas.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });
        gv_goods_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getContext(), gv_goodsTabDatas.get(position), Toast.LENGTH_SHORT).show();
            }
        });
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getContext(), gv_GoodsDatas.get(position), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only while the list is empty, so the four tabs are added once per object.
     */
    private void initGoodsTabData() {
        if (gv_goodsTabDatas.size() == 0) {
            gv_goodsTabDatas.add("综合");
            gv_goodsTabDatas.add("最新");
            gv_goodsTabDatas.add("销量");
            gv_goodsTabDatas.add("到手价");
            // The column count equals the tab count, 4, so all tabs sit in a single row.
            gv_goods_tab.setNumColumns(gv_goodsTabDatas.size());
            // Passes back the same list the adapter was built with, now filled.
            gv_goodsTabAdapter.refreshDatas(gv_goodsTabDatas);
        }
    }
}
