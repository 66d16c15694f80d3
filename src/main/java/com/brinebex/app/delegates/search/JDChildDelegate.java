/*
 * Lists search results from a second product source for one keyword in a two-column grid with
 * pull-to-refresh and load-more. setKeyword resets paging and fires the first request, pull-down
 * restarts at page 1, and load-more advances pageNo before calling getGoodsData. Its callbacks
 * close the loading indicator and refresh animations, then processJDGoodsData reads the body as a
 * JSON array, builds one JDBankuanBean per element and appends it to gv_goodsDatas. An empty array
 * sets isNoMore, which keeps later load-more calls from requesting until setKeyword or pull-down
 * clears it.
 */
package com.brinebex.app.delegates.search;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.JingDongDetailDelegate;
import com.brinebex.app.entity.JDBankuanBean;
import com.brinebex.app.entity.TaoBaoGoodsBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlideRoundTransform;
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

public class JDChildDelegate extends LatterDelegate {

    private MyGridView gv_goods;
    private SmartRefreshLayout refresh;
    /**
     * List given to the adapter at construction; it is cleared and appended in place, so the
     * adapter and this class work on one list.
     */
    private List<JDBankuanBean> gv_goodsDatas = new ArrayList<>();
    private CommonAdapter<JDBankuanBean> gv_goodsAdapter;
    /**
     * Null until the first setKeyword; while null, pull-down and load-more just end their
     * animations.
     */
    private String keyword = null;
    /**
     * 1-based page number; each request asks for 10 items.
     */
    private int pageNo = 1;
    /**
     * True after an empty page; load-more then shows the no-data message instead of requesting.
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
     * Needs onBindView to have run first, since it refreshes the adapter built there, and a
     * non-null keyword, since equals is called on it. The same keyword again is ignored, keeping
     * the pages already loaded.
     */
    public void setKeyword(String keyword) {
        if(keyword.equals(this.keyword)){
            return;
        }
        this.keyword = keyword;
        pageNo = 1;
        isNoMore = false;
        gv_goodsDatas.clear();
        // Empties the grid on screen before the new search answers.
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
            gv_goodsAdapter = new CommonAdapter<JDBankuanBean>(getContext(), gv_goodsDatas, R.layout.item_shouye_goods) {
                @Override
                public void convert(BaseViewHolder holder, JDBankuanBean s) {
                    //设置gridview_item 高宽
                    LinearLayoutCompat ll_gridview_item = holder.getView(R.id.ll_gridview_item);
                    // The cell is half the screen width less a 24 dp margin and 113 dp taller than
                    // wide. Example: screenWidth 1080 with dp2px returning 72 for 24 and 339 for
                    // 113 gives a cell (1080 - 72) / 2 = 504 wide and 504 + 339 = 843 high.
                    ll_gridview_item.setLayoutParams(new LinearLayoutCompat.LayoutParams((screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2, (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2 + DensityUtil.dp2px(getContext(), 113)));
                    AppCompatImageView iv = holder.getView(R.id.iv_goods);
                    //设置图片控件的宽高
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT
                    );
                    // The image is a square as wide as the cell, and FIT_XY stretches the picture
                    // to fill it.
                    layoutParams.width = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    layoutParams.height = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    iv.setLayoutParams(layoutParams);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    AppCompatTextView tv_OldPrice = holder.getView(R.id.tv_oldprice);
                    // Draws the old price struck through.
                    tv_OldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.setText(R.id.tv_name, s.getWareName());
                    holder.setText(R.id.tv_price, s.getPrice());
                    holder.setText(R.id.tv_fan, getResources().getString(R.string.yugusheng)+s.getEstimated_commission());
                    // An image request is made only when imageUrl is non-null and non-empty; the
                    // value is appended to a fixed host path to form the full address.
                    if (s.getImageUrl()!=null && !s.getImageUrl().equals("")) {
                        Glide.with(getContext()).load("http://img10.360buyimg.com/n1/" + s.getImageUrl()).transform(new GlideRoundTransform(getContext(), 5)).into((ImageView) holder.getView(R.id.iv_goods));
                    }
                    // The tv_quan view is hidden on every item.
                    holder.getView(R.id.tv_quan).setVisibility(View.GONE);
                }
            };
            gv_goods.setAdapter(gv_goodsAdapter);
        }
    }

    private void initListener() {
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchAllDelegate)getParentFragment()).getSupportDelegate().start(JingDongDetailDelegate.newInstance1(gv_goodsDatas.get(position)));
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down drops all loaded pages and requests page 1 again for the current
                // keyword.
                if (keyword != null) {
                    gv_goodsDatas.clear();
                    gv_goodsAdapter.refreshDatas(gv_goodsDatas);
                    pageNo = 1;
                    isNoMore = false;
                    getGoodsData();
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
                    getGoodsData();
                }else{
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
    /**
     * 获取商品搜索数据
     */
    private void getGoodsData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // Sends the token stored under Token in shared preferences as the Authorization header.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("keyword", keyword);
        params.put("page", ""+pageNo);
        params.put("page_size", "10");
        // The millisecond clock is added so each request's query string differs.
        params.put("time", "" + System.currentTimeMillis());
        NetConnectionNew.get("京东商品搜索接口", getContext(), "https://api.shop.example/api/v1/jingdong/products", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                // Whichever action started the request, success ends the loading dialog and both
                // refresh animations before parsing.
                dismissLoadProcess();
                refresh.finishLoadMore();
                refresh.finishRefresh();
                processJDGoodsData(result);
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
                // Only a 401 message gets a response; any other failure, or one without a message,
                // ends silently.
                if(e.getMessage()!=null&&e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }
    /**
     * 处理商品查询
     */
    private void processJDGoodsData(String jsonData) {
        // The body is parsed as an object only when its raw text contains error; if that object
        // has an error key, its value is shown and nothing is added.
        if (jsonData != null && jsonData.contains("error")) {
            JSONObject jo = JSON.parseObject(jsonData);
            if (jo != null) {
                if (jo.containsKey("error")) {
                    show(jo.getString("error"));
                    return;
                }
            }
        }
        // Otherwise the body is read as a JSON array of product objects.
        JSONArray ja = JSON.parseArray(jsonData);
        // An empty array ends paging. The adapter is still refreshed, so a list just cleared by
        // setKeyword or pull-down shows as empty.
        if (ja.size() == 0) {
            show(getResources().getString(R.string.no_data));
            refresh.finishLoadMore();
            isNoMore = true;
            gv_goodsAdapter.refreshDatas(gv_goodsDatas);
            return;
        }
        // Each element's five string fields are copied into a new JDBankuanBean; fastjson's
        // getString gives null for a missing field.
        for (int i = 0; i < ja.size(); i++) {
            JDBankuanBean jdBankuanBean = new JDBankuanBean();
            JSONObject jo = ja.getJSONObject(i);
            jdBankuanBean.setSkuId(jo.getString("skuId"));
            jdBankuanBean.setImageUrl(jo.getString("imageUrl"));
            jdBankuanBean.setWareName(jo.getString("wareName"));
            jdBankuanBean.setPrice(jo.getString("price"));
            jdBankuanBean.setEstimated_commission(jo.getString("estimated_commission"));
            gv_goodsDatas.add(jdBankuanBean);
        }
        // One redraw after all elements are appended.
        gv_goodsAdapter.refreshDatas(gv_goodsDatas);
    }
    /**
     * 解析商品JSON
     */
    public TaoBaoGoodsBean parcessGoodsSearchJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TaoBaoGoodsBean.class);
    }
}
