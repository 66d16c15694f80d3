/*
 * Shows one tab of goods search results in a two-column grid, fetching them page by page from a
 * remote material-search API. A parent search screen calls setKeyword, which clears the list and
 * requests page 1. Pull-to-refresh also restarts at page 1, and load-more moves to the next page.
 * getGoodsData has initSign fill the shared params map and sign it, then posts those params with
 * the signature. processTaoBaoGoodsData parses each reply with Gson and appends the items to
 * gv_goodsDatas, which the adapter renders.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.detail.TaoBaoDetailDelegate;
import com.brinebex.app.entity.TaoBaoGoodsBean1;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A child fragment of SearchAllDelegate. Its keyword, page number and end-of-results flag decide
 * what each request asks for and whether load-more goes to the network.
 */
public class TBChildDelegate extends LatterDelegate {

    private static final String KEY = "KEY";

    private static final String IS_TMALL = "IS_TMALL";

    /**
     * Per instance: the taobao and tianmao tabs each send their own is_tmall value.
     */
    public boolean is_tmall;

    private SmartRefreshLayout refresh;

    private MyGridView gv_goods;


    /**
     * 1-based page sent as page_no. Reset to 1 by a new keyword or a refresh, and raised by
     * load-more.
     */
    private int pageNo = 1;

    /**
     * Set once a page comes back with no items, so later load-more gestures only show a message
     * and stop the spinner.
     */
    private boolean isNoMore = false;

    /**
     * Stays null until setKeyword is first called. While it is null, refresh and load-more just
     * end their spinners without a request.
     */
    private String keyword = null;

    private boolean isFirst = true; //是否是第一次获取数据

    /**
     * Request fields reused across calls. initSign overwrites the same keys each time, so the map
     * always holds the values for the latest request.
     */
    public Map<String,String> params = new HashMap<>();
    public String content = null;

    /**
     * Two decimal places for the estimate text, so 8.4 shows as 8.40.
     */
    public DecimalFormat df = new DecimalFormat("#.00");

    @Nullable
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
     * Called by the parent search screen. Repeating the current keyword returns early and does
     * nothing, and in that case a different tmall flag is also ignored.
     */
    public void setKeyword(String key, boolean tmall) {

        if(key.equals(keyword)){
            return;
        }

        keyword = key;
        is_tmall = tmall;
        // A new keyword starts a fresh result set: page 1, more allowed, empty grid. The grid is
        // cleared before the request so old results never mix with new ones.
        pageNo = 1;
        isNoMore = false;
        gv_goodsDatas.clear();
        gv_goodsAdapter.refreshDatas(gv_goodsDatas);
        loadProcess();
        getGoodsData();


    }


    private void initViews(View rootView) {

        refresh = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        gv_goods = (MyGridView) rootView.findViewById(R.id.gv_goods);

    }

    public CommonAdapter<TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean> gv_goodsAdapter;
    public List<TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean> gv_goodsDatas = new ArrayList<>();
    private void initAdapter() {

        // The adapter and its binding to the grid are created only once and keep reusing the same
        // gv_goodsDatas list.
        if (gv_goodsAdapter == null) {
            gv_goodsAdapter = new CommonAdapter<TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean>(getContext(), gv_goodsDatas, R.layout.item_shouye_goods) {
                @Override
                public void convert(BaseViewHolder holder, TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean bean) {

                    LinearLayoutCompat ll_gridview_item = (LinearLayoutCompat) holder.getView(R.id.ll_gridview_item);
                    // Each cell is half of the screen width minus 24dp, and 113dp is added to its
                    // height for the text below the image. Example: width 1080px at density 3
                    // gives (1080 − 72) / 2 = 504px wide and 504 + 339 = 843px tall.
                    ll_gridview_item.setLayoutParams(new LinearLayoutCompat.LayoutParams((screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2, (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2 + DensityUtil.dp2px(getContext(), 113)));

                    AppCompatImageView iv_goods = (AppCompatImageView) holder.getView(R.id.iv_goods);
                    LinearLayoutCompat.LayoutParams iv_goods_layoutparams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    // The image is a square of the cell's width.
                    iv_goods_layoutparams.width = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    iv_goods_layoutparams.height = (screenWidth - DensityUtil.dp2px(getContext(), 24)) / 2;
                    iv_goods.setLayoutParams(iv_goods_layoutparams);
                    iv_goods.setScaleType(ImageView.ScaleType.FIT_XY);

                    AppCompatTextView tv_oldprice = (AppCompatTextView) holder.getView(R.id.tv_oldprice);
                    // Strikes through the original price so it reads as the price before discount.
                    tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.setText(R.id.tv_name, bean.getTitle());
                    holder.setText(R.id.tv_price, bean.getZk_final_price());
                    holder.setText(R.id.tv_oldprice, "¥" + bean.getReserve_price());

                    // The coupon label is shown only when the bean has a coupon amount, and is
                    // hidden otherwise so a recycled cell does not keep an old coupon.
                    if (!TextUtils.isEmpty(bean.getCoupon_amount())) {
                        holder.getView(R.id.tv_quan).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_quan, bean.getCoupon_amount() + "元券");
                    } else {
                        holder.getView(R.id.tv_quan).setVisibility(View.GONE);
                    }

                    // Empty or missing numeric fields count as 0 in the estimate below.
                    double zk_final_price = !TextUtils.isEmpty(bean.getZk_final_price()) ? Double.valueOf(bean.getZk_final_price()) : 0;
                    double coupon_amount = !TextUtils.isEmpty(bean.getCoupon_amount()) ? Double.valueOf(bean.getCoupon_amount()) : 0;
                    double real_post_fee = !TextUtils.isEmpty(bean.getReal_post_fee()) ? Double.valueOf(bean.getReal_post_fee()) : 0;
                    double commission_rate = !TextUtils.isEmpty(bean.getCommission_rate()) ? Double.valueOf(bean.getCommission_rate()) : 0;

                    // Example: final price 100, coupon 20, post fee 0, rate 1500 gives (100 - 20 +
                    // 0) * 1500 / 10000 * 0.7 = 8.4, shown as 8.40.
                    double estimatePrice = (zk_final_price - coupon_amount + real_post_fee) * commission_rate / 10000.0 * 0.7;

                    holder.setText(R.id.tv_fan, getResources().getString(R.string.yugusheng) + df.format(estimatePrice));

                    if (bean.getPict_url() != null) {
                        GlidePartCornerTransform glidePartCornerTransform = new GlidePartCornerTransform(_mActivity,
                                DensityUtil.dp2px(_mActivity, 5));
                        //只有上方两个圆角
                        glidePartCornerTransform.setExceptCorner(false, false, true, true);

                        // A picture URL without a scheme gets "http:" put in front of it, while
                        // full http or https URLs load as given. Memory and disk caching are both
                        // turned off for these loads.
                        if (!bean.getPict_url().contains("http://") && !bean.getPict_url().contains("https://")) {
                            Glide.with(getContext()).load(("http:" + bean.getPict_url())).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(iv_goods);
                        } else {
                            Glide.with(getContext()).load((bean.getPict_url())).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(glidePartCornerTransform).into(iv_goods);
                        }
                    }
                }
            };
            gv_goods.setAdapter(gv_goodsAdapter);
        }
    }

    private void initListener() {

        // Opens the detail screen for the tapped item through the parent fragment's navigation.
        // This relies on the parent being a SearchAllDelegate.
        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((SearchAllDelegate) getParentFragment()).getSupportDelegate().
                        start(TaoBaoDetailDelegate.newInstance1(gv_goodsDatas.get(position)));
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // A refresh throws away every loaded page and asks for page 1 again with the
                // current keyword.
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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Once a page has come back empty, no further request is sent.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    if (keyword != null) {
                        // The page number moves forward before the request, and initSign reads it
                        // as page_no; a failed request steps it back.
                        pageNo++;
                        getGoodsData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
    }

    private void getGoodsData() {
        try{
            // The signature is made first, because initSign is also what fills params with the
            // fields being signed. The loop below then sends exactly those fields. The sign value
            // itself goes on as a separate field and is not part of params.
            PostFormBuilder tbChildBuilder = OkHttpUtils.post().url("https://gw.api.taobao.com/router/rest")
                    .addHeader("Host",new URL("https://gw.api.taobao.com/router/rest").getHost())
                    .addHeader("Accept", "text/xml,text/javascript")
                    .addHeader("User-Agent", Util.getUserAgent())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                    .addParams("sign",initSign());

            if(params != null && params.size() > 0){
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Writes each outgoing field to standard output.
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    tbChildBuilder = tbChildBuilder.addParams(entry.getKey(),entry.getValue());
                }
            }

            // Network callbacks run after the request finishes. Both callbacks close the loading
            // dialog and both spinners, whichever gesture started the request.
            tbChildBuilder.build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);

                    LatteLogger.e("淘宝页面商品列表接口url===", request.url().toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    // The indicators are stopped before parsing, so they close even if the reply
                    // holds no items.
                    dismissLoadProcess();
                    refresh.finishLoadMore();
                    refresh.finishRefresh();
                    LatteLogger.e("淘宝页面商品列表接口成功===", response);
                    processTaoBaoGoodsData(response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoadProcess();
                    refresh.finishRefresh();
                    refresh.finishLoadMore();
                    // Only a load-more has moved past page 1, so the same page is asked for next
                    // time.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            });
        }catch (IOException e){

        }

    }


    String method = "taobao.tbk.dg.material.optional";  //API接口名称

    String format = "json"; //返回的格式
    String v = "2.0"; //API协议版本
    String sign_method = "hmac"; //应用级签名method


    /**
     * Puts the fixed API fields plus a fresh second-resolution timestamp, the keyword, the tmall
     * flag and the page into params. It then returns the HMAC signature of the whole map, computed
     * with the app secret. Each request asks for 10 items.
     */
    public String initSign() throws IOException {

        params.put("method",method);
        params.put("app_key", Util.getAppKey(getContext()));
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("timestamp",format.format(new Date()));
        params.put("format",this.format);
        params.put("v",v);
        params.put("sign_method",sign_method);
        params.put("adzone_id",Util.getAdzoneId(getContext()));
        params.put("start_tk_rate","3");
        params.put("q",keyword);
        params.put("is_tmall",(is_tmall + ""));
        params.put("page_no",(pageNo + ""));
        params.put("page_size","10");
        return Util.signTopRequest(params,Util.getAppSecret(getContext()),"hmac");
    }


    /**
     * Handles one reply. A parsed response with an empty item list marks the end of results. A
     * non-empty list is appended to whatever earlier pages are already shown. When the reply has
     * no parsed response body, it is read again as raw JSON, and an error's sub_msg is shown if
     * there is one.
     */
    public void processTaoBaoGoodsData(String data) {

        if (parcessGoodsSearchJson(data).getTbk_dg_material_optional_response() != null) {

            if (parcessGoodsSearchJson(data).getTbk_dg_material_optional_response().getResult_list().getMap_data().size() == 0) {

                show(getResources().getString(R.string.no_data));

                isNoMore = true;
                gv_goodsAdapter.refreshDatas(gv_goodsDatas);

            } else {

                // Only the first non-empty reply in this fragment's life is saved under
                // "taobao_search". Later keywords do not replace it.
                if (isFirst) {

                    isFirst = false;
                    SharedPreferencesUtil.putString(getContext(), "taobao_search", data);

                }

                gv_goodsDatas.addAll(parcessGoodsSearchJson(data).getTbk_dg_material_optional_response().getResult_list().getMap_data());
                gv_goodsAdapter.refreshDatas(gv_goodsDatas);

            }
        }else{
            // A reply without the expected response object is checked for an error_response whose
            // sub_msg can be shown to the user. Any other shape shows nothing.
            JSONObject jsonObject = JSON.parseObject(data);
            if(jsonObject.containsKey("error_response")){
                JSONObject error_response = jsonObject.getJSONObject("error_response");
                if(error_response.containsKey("sub_msg")){
                    show(error_response.getString("sub_msg"));
                }
            }
        }

    }

    /**
     * Turns the raw JSON reply into a TaoBaoGoodsBean1 with a new Gson instance on each call.
     */
    public TaoBaoGoodsBean1 parcessGoodsSearchJson(String data) {

        Gson gson = new Gson();

        return gson.fromJson(data, TaoBaoGoodsBean1.class);
    }




}
