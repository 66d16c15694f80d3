/*
 * Shows paged product search results for one keyword in a two-column grid with pull-to-refresh and
 * load-more. A parent search screen pushes the keyword through setKeyword, which resets paging
 * state and fires the first request; pull-down restarts at page 1 and load-more asks for the next
 * page. All requests go through getGoodsSearchData, whose callbacks close the loading indicator
 * and refresh animations, then hand the body to processGoodsSearchData, which appends items to
 * gv_goodsDatas and redraws the adapter. pageNo, isNoMore and keyword are shared by these paths,
 * so an empty page sets isNoMore and stops further load-more requests until a reset.
 */
package com.brinebex.app.delegates.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.owngoods.GoodsInfoDelegate;
import com.brinebex.app.entity.NewShouYeProListBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class IGoChildDelegate extends LatterDelegate {

    private MyGridView gv_goods;
    private SmartRefreshLayout refresh;
    /**
     * Backing list handed to the adapter at construction; it is cleared and appended in place, and
     * refreshDatas is passed this same list each time.
     */
    private List<NewShouYeProListBean.DataBean> gv_goodsDatas = new ArrayList<>();
    private CommonAdapter<NewShouYeProListBean.DataBean> gv_goodsAdapter;
    /**
     * Stays null until setKeyword runs; while null, pull-down and load-more only stop their
     * animations without requesting.
     */
    private String keyword = null;
    /**
     * 1-based page sent as the page parameter; each request asks for 20 items.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty; load-more then only shows the no-data message. Reset to
     * false by setKeyword and by pull-down.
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
     * Must be called after onBindView, because it uses the adapter created there, and with a
     * non-null keyword, since equals is called on it. Passing the current keyword again does
     * nothing, so the pages already loaded are kept.
     */
    public void setKeyword(String keyword) {
        if(keyword.equals(this.keyword)){
            return;
        }
        this.keyword = keyword;
        pageNo = 1;
        isNoMore = false;
        gv_goodsDatas.clear();
        // Redraws the emptied grid before the request so old results vanish at once.
        gv_goodsAdapter.refreshDatas(gv_goodsDatas);
        loadProcess();
        getGoodsSearchData();
    }
    private void initViews(View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        gv_goods = rootView.findViewById(R.id.gv_goods);
    }
    /**
     * The null check builds the adapter only once per instance.
     */
    private void initAdapter() {
        if (gv_goodsAdapter == null) {
            gv_goodsAdapter = new CommonAdapter<NewShouYeProListBean.DataBean>(getContext(), gv_goodsDatas, R.layout.item_shouye_pro) {
                @Override
                public void convert(BaseViewHolder holder, NewShouYeProListBean.DataBean s) {
                    //设置gridview_item 高宽
                    LinearLayout ll_gridview_item = holder.getView(R.id.ll_gridview_item);
                    // The cell is half the screen width less a 28 dp margin, and 80 dp taller than
                    // wide. Example: if screenWidth is 1080 and dp2px gives 84 for 28 and 240 for
                    // 80, the cell is (1080 - 84) / 2 = 498 wide and 498 + 240 = 738 high.
                    ll_gridview_item.setLayoutParams(new LinearLayout.LayoutParams((screenWidth - DensityUtil.dp2px(getContext(), 28)) / 2, (screenWidth - DensityUtil.dp2px(getContext(), 28)) / 2 + DensityUtil.dp2px(getContext(), 80)));
                    ImageView iv = holder.getView(R.id.iv1);
                    //设置图片控件的宽高
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    // The image is square and uses a 30 dp margin, so it comes out slightly
                    // narrower than its 28 dp cell.
                    layoutParams.width = (screenWidth - DensityUtil.dp2px(getContext(), 30)) / 2;
                    layoutParams.height = (screenWidth - DensityUtil.dp2px(getContext(), 30)) / 2;
                    iv.setLayoutParams(layoutParams);
                    holder.setText(R.id.tv1, s.getName());
                    holder.setText(R.id.tv2, "￥" + s.getPrice());
                    GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(getContext(), DensityUtil.dp2px(getContext(), 5));
                    glidePartCornerTransform.setExceptCorner(false, false, true, true);
                    // Memory and disk caches are both bypassed, so the image is fetched again on
                    // every bind.
                    Glide.with(getContext()).load(s.getImage_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(iv);
                }
            };
            gv_goods.setAdapter(gv_goodsAdapter);
        }
    }

    private void initListener() {
        // Opens the detail screen for the tapped item's id, converted to a string; the parent
        // fragment must be a SearchAllDelegate or the cast fails.
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchAllDelegate)getParentFragment()).getSupportDelegate().start(GoodsInfoDelegate.newInstances("" + gv_goodsDatas.get(position).getId()));
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down throws away all pages and starts over at page 1 for the current
                // keyword.
                if (keyword != null) {
                    gv_goodsDatas.clear();
                    gv_goodsAdapter.refreshDatas(gv_goodsDatas);
                    pageNo = 1;
                    isNoMore = false;
                    getGoodsSearchData();
                }else{
                    refresh.finishRefresh();
                }
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (keyword != null) {
                    // The page number is advanced before the request is sent; a failed request
                    // steps it back.
                    pageNo++;
                    getGoodsSearchData();
                }else{
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
    public void getGoodsSearchData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The Authorization header is the token saved under the Token key in shared preferences.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // page, size and key carry the paging state and keyword; time adds the current clock in
        // milliseconds, so each request's query differs.
        params.put("page", "" + pageNo);
        params.put("size", "20");
        params.put("key", keyword);
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.get("自营商品搜索接口", getContext(), "https://api.shop.example/api/v1/products/search", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                // Each callback first dismisses the loading dialog and ends both refresh
                // animations, whichever action started the request.
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processGoodsSearchData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                // Only a load-more has moved past page 1, so the same page is asked for next time.
                if (pageNo > 1) {
                    pageNo--;
                }
                // Without a message neither status can be matched; failures other than 401 and 404
                // show nothing.
                if (e.getMessage() == null) {
                    return;
                }
                if(e.getMessage().contains("401")){
                    showMsg401();
                }else if (e.getMessage().contains("404")){
                    show("Not Found");
                }
            }
        });
    }
    private void processGoodsSearchData(String result) {
        // fastjson reads the body first only to detect an error object; the item list is then read
        // with Gson. A body that parses to null is ignored.
        JSONObject jo = JSON.parseObject(result);
        if (jo!=null) {
            if(jo.containsKey("error")){
                show(jo.getString("error"));
                return;
            }
            // An empty data array marks the end of results; the adapter is still redrawn so a
            // freshly cleared list shows as empty.
            if (parseProductsData(result).getData().size() == 0) {
                show(getResources().getString(R.string.no_data));
                isNoMore = true;
                gv_goodsAdapter.refreshDatas(gv_goodsDatas);
                return;
            }
            // Appends rather than replaces, so pages accumulate until setKeyword or pull-down
            // clears the list.
            gv_goodsDatas.addAll(parseProductsData(result).getData());
            gv_goodsAdapter.refreshDatas(gv_goodsDatas);
        }
    }
    /**
     * 解析商品json数据
     */
    private NewShouYeProListBean parseProductsData(String json) {
        // Gson maps the whole body onto NewShouYeProListBean, whose data field holds the items.
        Gson gson = new Gson();
        return gson.fromJson(json, NewShouYeProListBean.class);
    }
}
