/*
 * Shows search results for a keyword as a two-column grid of goods, fetched in pages of 10 from a
 * remote search endpoint. setKeyword resets the paging state and asks for page 1, the refresh
 * listener does the same for the current keyword, and the load-more listener asks for the next
 * page. getGoodsData sends the request, and processGoodsData parses the JSON with Gson and appends
 * the goods to the list the adapter shows. The fields keyword, pageNo and isNoMore are shared by
 * these listeners and network callbacks. setKeyword needs onBindView to have run first, because it
 * uses the adapter.
 */
package com.brinebex.app.delegates.search;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.GoodsDetailDelegate;
import com.brinebex.app.entity.PinduoduoGoodsBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.NetConnectionNew;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PDDChildDelegate extends LatterDelegate {
    private SmartRefreshLayout refresh;
    private MyGridView gv_goods;
    /**
     * The backing list is handed to the adapter and refreshed in place, so clearing or appending
     * here changes what the grid shows after refreshDatas.
     */
    private List<PinduoduoGoodsBean.DataBean.GoodsListBean> gv_goodsDatas = new ArrayList<>();
    private CommonAdapter<PinduoduoGoodsBean.DataBean.GoodsListBean> gv_goodsAdapter;
    private String keyword = null;
    /**
     * The page number starts at 1 and is sent as the page parameter.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty, and cleared only by a refresh or a new keyword.
     */
    private boolean isNoMore = false;

    @Override
    public Object setLayout() {
        return R.layout.delegate_search_child;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initAdapter();
        initListener();

    }

    /**
     * Calling this again with the current keyword does nothing, so no duplicate request is sent.
     * Any other keyword clears the grid and requests page 1 while the loading indicator shows.
     */
    public void setKeyword(String keyword) {
        if (keyword.equals(this.keyword)) {
            return;
        }
        this.keyword = keyword;
        pageNo = 1;
        isNoMore = false;
        gv_goodsDatas.clear();
        gv_goodsAdapter.refreshDatas(gv_goodsDatas);
        loadProcess();
        getGoodsData();
    }

    private void initViews(View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        gv_goods = rootView.findViewById(R.id.gv_goods);
    }

    private void initAdapter() {
        if (gv_goodsAdapter == null) {
            // Each cell is sized from screenWidth. For example, if screenWidth is 1080 and
            // dp2px(24) returns 72, the cell is (1080 - 72) / 2 = 504 wide and 504 plus dp2px(113)
            // tall. That makes room for a square image above the text rows.
            gv_goodsAdapter = new CommonAdapter<PinduoduoGoodsBean.DataBean.GoodsListBean>(getContext(), gv_goodsDatas, R.layout.item_shouye_goods) {
                @Override
                public void convert(BaseViewHolder holder, PinduoduoGoodsBean.DataBean.GoodsListBean itemData) {
                    LinearLayoutCompat linearLayoutCompat = holder.getView(R.id.ll_gridview_item);
                    linearLayoutCompat.setLayoutParams(new LinearLayoutCompat.LayoutParams((screenWidth
                            - DensityUtil.dp2px(getContext(), 24))
                            / 2,
                            (screenWidth
                                    - DensityUtil.dp2px(getContext(), 24))
                                    / 2
                                    + DensityUtil.dp2px(getContext(), 113)));

                    final AppCompatImageView iv_goods = holder.getView(R.id.iv_goods);
                    LinearLayoutCompat.LayoutParams linearParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                    // The image is a square with the cell's width, and FIT_XY stretches the
                    // thumbnail to fill it.
                    linearParams.width = (screenWidth
                            - DensityUtil.dp2px(getContext(), 24))
                            / 2;
                    linearParams.height = (screenWidth
                            - DensityUtil.dp2px(getContext(), 24))
                            / 2;
                    iv_goods.setLayoutParams(linearParams);
                    iv_goods.setScaleType(ImageView.ScaleType.FIT_XY);
                    AppCompatTextView tv_oldprice = holder.getView(R.id.tv_oldprice);
                    tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.setText(R.id.tv_name, itemData.getGoods_name());
                    // Prices and the coupon amount are divided by 100 as doubles, so 1990 shows as
                    // 19.9.
                    holder.setText(R.id.tv_price, (itemData.getMin_group_price() / 100d) + "");
                    holder.setText(R.id.tv_oldprice, "¥" + (itemData.getMin_normal_price() / 100d));
                    holder.setText(R.id.tv_quan, (itemData.getCoupon_discount() / 100d) + "元券");
                    holder.setText(R.id.tv_fan, getResources().getString(R.string.fanli_text) + itemData.getEstimated_commission());
                    GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(_mActivity, DensityUtil.dp2px(_mActivity, 5));
                    glidePartCornerTransform.setExceptCorner(false, false, true, true);
                    // Caching is turned off in memory and on disk, so the thumbnail is downloaded
                    // again each time a cell is bound.
                    Glide.with(getContext()).load(itemData.getGoods_thumbnail_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(iv_goods);
                }
            };
            gv_goods.setAdapter(gv_goodsAdapter);
        }
    }

    private void initListener() {
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchAllDelegate) getParentFragment()).getSupportDelegate().start(GoodsDetailDelegate.newInstance(gv_goodsDatas.get(position).getGoods_id(), keyword));
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Without a keyword there is nothing to reload, so the refresh indicator is only
                // stopped.
                if (keyword != null) {
                    gv_goodsDatas.clear();
                    gv_goodsAdapter.refreshDatas(gv_goodsDatas);
                    pageNo = 1;
                    isNoMore = false;
                    getGoodsData();
                } else {
                    refresh.finishRefresh();
                }
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Once an empty page has been received, further load-more gestures show a message
                // and stop the indicator without sending a request.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshlayout.finishLoadMore();
                    return;
                }
                if (keyword != null) {
                    // The page advances before the request; a failed request steps it back.
                    pageNo++;
                    getGoodsData();
                } else {
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    private void getGoodsData() {
        Map<String, String> addHeads = new HashMap<>();
        Map<String, String> addParams = new HashMap<>();
        addHeads.put("Accept", "application/json");
        // An empty keyword sends no keyword parameter at all.
        if (!TextUtils.isEmpty(keyword)) {
            addParams.put("keyword", keyword);
        }
        addParams.put("page", pageNo + "");
        // The page size of 10 is fixed, so page n covers results from (n - 1) * 10 onward.
        addParams.put("size", "10");
        NetConnectionNew.get("拼多多商品搜索接口", getContext(), "https://app.shop.example/api/v1/pinduoduo/goods_search", addHeads, addParams, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // Both indicators are stopped whichever gesture started the request, and the
                // loading dialog from setKeyword is dismissed.
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processGoodsData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                refresh.finishLoadMore();
                refresh.finishRefresh();
                dismissLoadProcess();
                // Only a load-more has moved past page 1, so the same page is asked for next time.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });

    }

    private void processGoodsData(String response) {
        // Each check parses the response again with a new Gson instance. A missing data or
        // goods_list object shows an error and leaves the list and page unchanged.
        if (parseGoodsData(response).getData() == null
                || parseGoodsData(response).getData().getGoods_list() == null) {
            show("数据异常");
            return;
        }
        // An empty page marks the end of the results, so the load-more listener stops requesting.
        if (parseGoodsData(response).getData().getGoods_list().size() == 0) {
            show("没有更多数据了");
            isNoMore = true;
            gv_goodsAdapter.refreshDatas(gv_goodsDatas);
            return;
        }
        // Pages are appended, so the list grows across load-more calls until a refresh or a new
        // keyword clears it.
        gv_goodsDatas.addAll(parseGoodsData(response).getData().getGoods_list());
        gv_goodsAdapter.refreshDatas(gv_goodsDatas);
    }

    private PinduoduoGoodsBean parseGoodsData(String response) {
        return new Gson().fromJson(response, PinduoduoGoodsBean.class);
    }
}
