/*
 * Builds a screen for sharing an invitation as a WeChat link or as a poster image, with a further
 * branch that shares a mini-program path. On lazy init it fills the share buttons, shows a loading
 * indicator and requests the invitation URL. The poster-background request starts only from that
 * request's success callback, so each ShareBasePage1 receives whatever shareUrl holds at that
 * moment. Poster pages go into a ViewPager that starts on the middle page, uses overlapping
 * margins and has a row of indicator dots. current_position follows page selection and picks the
 * page whose rl_img is captured when a poster is shared.
 */
package com.brinebex.app.delegates.main.my;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.adapter.MyViewPagerAdapter1;
import com.brinebex.app.adapter.MyViewPagerWithDataAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.entity.SharePicBean;
import com.brinebex.app.page.ShareBasePage1;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.ui.gallery.ViewPager.MySharePicTransformation;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.WXShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SharePicNewDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {


    private AppCompatImageView iv_back;
    private View status_bar;
    private AppCompatTextView tv_title;
    private MyGridView gv_share;
    private ClipboardManager cm;

    private LinearLayout ll_point;
    private ViewPager viewPager;
    private MyViewPagerAdapter1 adapter_image;

    /**
     * One dot per poster page, with the same index as data_pagers. The dots are rebuilt in
     * setViewPagerData and restyled in onPageSelected.
     */
    public ImageView[] iconIvPoints;


    /**
     * Poster pages in the order of the server's data list, so a list index equals a ViewPager
     * position.
     */
    private List<ShareBasePage1> data_pagers = new ArrayList<>();
    private List<ImgTvBean> shareDatas = new ArrayList<>();

    private CommonAdapter<ImgTvBean> shareAdapter;

    /**
     * Index into data_pagers of the visible page. It is set to the middle page when the pager is
     * filled and then follows onPageSelected. The share callback reads it to choose which page to
     * capture.
     */
    private int current_position = 0;

    private WXShareUtil wxShare;

    /**
     * Stays null until parseShareUrlData finds data.url. Link sharing refuses to run while it is
     * null, and it is also passed to every poster page when that page is built.
     */
    private String shareUrl = null;

    private int pagerWidth;


    @Override
    public Object setLayout() {
        return R.layout.delegate_share_pic_new;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Created before the views and listeners are wired, so the grid click handlers always have
        // a sharer.
        wxShare = new WXShareUtil(getContext());
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();

    }
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The icons are added first so the grid is filled before any network reply. The loading
        // indicator shown next is dismissed by the poster request's callbacks, or by the
        // invitation request's failure callback.
        getSharaIconData();
        loadProcess();
        getYaoQingUrl();
    }

    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) this.rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) rootView.findViewById(R.id.tv_title);
        gv_share = (MyGridView) rootView.findViewById(R.id.gv_share);
        ll_point = (LinearLayout) rootView.findViewById(R.id.ll_point);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);

    }


    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.yaoqingzhuan));
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // The spacer view is given the system status bar height so the title row sits below the
        // status bar.
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
    }

    private void initAdapter() {
        // The null check lets a second call reuse the adapter, which is already bound to the
        // shareDatas list.
        if (shareAdapter == null) {
            shareAdapter = new CommonAdapter<ImgTvBean>(getContext(), shareDatas, R.layout.item_share_icon) {
                @Override
                public void convert(BaseViewHolder helper, final ImgTvBean items) {
                    final ImageView iv_icon = (ImageView) helper.getView(R.id.iv_icon);

                    helper.setText(R.id.tv_iconname, items.getName());
                    // The icon is a drawable resource id loaded through Glide. The image view is
                    // set by hand once the drawable is ready.
                    Glide.with(SharePicNewDelegate.this.getContext()).load(items.getImageResource()).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iv_icon.setImageDrawable(resource);
                        }
                    });

                }
            };
            gv_share.setAdapter(shareAdapter);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);

        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The click is dispatched on the item's id, not on its grid position. Id 2 shares
                // a mini-program path instead of an image or a link.
                if (shareDatas.get(position).getId() == 2){
                     /*
                    分享到小程序，参数invitation_code
                     */
                    if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(),"invitation_code"))) {
                        String path = "/pages/zydetail/share/index?invitation_code="+SharedPreferencesUtil.getString(getContext(),"invitation_code");
                        Util.shareMinWeChat("YOUR_MINIPROGRAM_ID",path);
                    }else{
                        show(getResources().getString(R.string.data_error));
                        pop();
                    }
                }else{
                    // The loading indicator stays up while the capture waits 500 ms on the main
                    // looper. position is final so the delayed task can still read it.
                    loadProcess();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bp = null;
                            // bp stays null when no poster pages have loaded. The id-1 branch
                            // reports this with a message instead of sharing.
                            if (data_pagers != null && data_pagers.size() > 0){
                                bp = Util.getCacheBitmapFromView(data_pagers.get(current_position).rl_img);
                            }
                            dismissLoadProcess();
                            if (shareDatas.get(position).getId() == 0) {
                                if (shareUrl == null) {
                                    show(getResources().getString(R.string.data_error));
                                    return;
                                }
                                // The link share sends the logo resource, shareUrl and two fixed
                                // strings as the title and the description.
                                wxShare.shareUrl(getContext(), 0, R.mipmap.logo216, shareUrl, "邀请加油","全国海量油站，加油折上折");
                            } else if (shareDatas.get(position).getId() == 1) {
                                if (bp == null) {
                                    show("暂无海报可分享");
                                    return;
                                }
                                wxShare.sharePicWithBitmap(1, bp);
                            }
                        }
                    }, 500);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            pop();
        }

    }

    /**
     * Adds two entries with ids 0 and 1. The column count equals the entry count, so they sit in
     * one row. Each call appends, so calling it again would duplicate the buttons.
     */
    private void getSharaIconData() {
        shareDatas.add(new ImgTvBean(R.mipmap.sharewxhy, getResources().getString(R.string.wxhy1), 0));
        shareDatas.add(new ImgTvBean(R.mipmap.sharewxpyq, getResources().getString(R.string.sharehaibao), 1));
        gv_share.setNumColumns(shareDatas.size());
        shareAdapter.refreshDatas(shareDatas);
    }

    /**
     * 获取分享图片的背景地址
     */
    private void getSharePicData() {
        Map<String, String> headMap = new HashMap<>();
        HashMap<String, String> paramsMap = new HashMap<>();
        headMap.put("Accept", "application/json");
        // Unlike the invitation request, this one sends no Authorization header and no query
        // parameters. Both callbacks dismiss the loading indicator.
        NetConnectionNew.get("二维码分享背景图接口",
                getContext(),
                "https://app.backend.example/api/v1/share_pictures",
                headMap,
                paramsMap,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String result, int flag) {
                        dismissLoadProcess();
                        processSharePicData(result);

                    }
                },
                new NetConnectionNew.FailCallback() {

                    @Override
                    public void onFail(Call call, Exception e, int flag) {
                        dismissLoadProcess();
                        // A 401 is detected only by searching for the substring in the exception
                        // message.
                        if (e.getMessage() != null && e.getMessage().contains("401")) {
                            showMsg401();
                        }
                    }
                });

    }

    /**
     * A body with a top-level "error" key has its message shown, and no pages are built. Otherwise
     * the same text is parsed again with Gson, one page is added per data entry, and the pager is
     * set up only if at least one entry exists.
     */
    private void processSharePicData(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }
            List<SharePicBean.DataBean> dataBeans = parseSharePicData(result).getData();
            if (dataBeans != null && dataBeans.size() > 0) {
                for (int i = 0; i < dataBeans.size(); i++) {
                    data_pagers.add(new ShareBasePage1(_mActivity,dataBeans.get(i).getImage_url(),shareUrl));
                }
                setViewPagerData();
            }
        }
    }

    private SharePicBean parseSharePicData(String result) {
        Gson gson = new Gson();
        SharePicBean dataBean = gson.fromJson(result, SharePicBean.class);
        return dataBean;
    }

    private void setViewPagerData() {
        // The pager is forced to the full screen width, whether its layout params already exist or
        // have to be created.
        pagerWidth = Util.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = pagerWidth;
        }
        // Keeping three pages on each side attached lets neighbouring posters stay drawn while
        // they peek in beside the current one.
        viewPager.setOffscreenPageLimit(3);//左右显示三个页面
        viewPager.setLayoutParams(layoutParams);
        // A negative margin of 350 pixels makes adjacent pages overlap, so the side pages show at
        // the edges.
        viewPager.setPageMargin(-350);
        // Touches on the surrounding gallery container are forwarded to the pager. A swipe that
        // starts outside the pager's own bounds still turns pages.
        rootView.findViewById(R.id.ll_gallery).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        //自定义动画切换视图
        viewPager.setPageTransformer(true, new MySharePicTransformation());
        viewPager.setAdapter(new MyViewPagerWithDataAdapter(data_pagers));

        // Integer halving picks the middle page: 5 pages give index 2, 4 pages give 2, and 1 page
        // gives 0. initData is called here only on that page.
        int current_page = data_pagers.size() / 2;
        data_pagers.get(current_page).initData();
        current_position = current_page;
        // With a single page the pager is already at index 0, so the current item is set only when
        // there are several pages.
        if (data_pagers.size() > 1) {
            viewPager.setCurrentItem(current_position,false);
        }

        iconIvPoints = new ImageView[data_pagers.size()];

        // Old dots are removed before new ones are added, so the number of dots matches the number
        // of pages.
        ll_point.removeAllViews();
        for (int i = 0; i < data_pagers.size(); i++) {
            iconIvPoints[i] = new ImageView(getContext());
            if (i == current_page) {
                iconIvPoints[i].setImageResource(R.mipmap.page_choice);
            } else {
                iconIvPoints[i].setImageResource(R.mipmap.page_unchoice);
            }

            iconIvPoints[i].setPadding(8,8,8,8);
            ll_point.addView(iconIvPoints[i]);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updating current_position here is what makes a poster share capture the page
                // that is visible.
                current_position = position;
                for (int i = 0; i < data_pagers.size(); i++) {
                    if (i == position) {
                        iconIvPoints[i].setImageResource(R.mipmap.page_choice);
                    } else {
                        iconIvPoints[i].setImageResource(R.mipmap.page_unchoice);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getYaoQingUrl() {
        Map<String, String> headMap = new HashMap<>();
        Map<String, String> paramsMap = new HashMap();
        headMap.put("Accept", "application/json");
        // The stored Token is sent as the Authorization header. The time parameter carries the
        // current milliseconds, so the query string changes on every request.
        headMap.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        paramsMap.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("邀请注册接口",
                getContext(),
                "https://app.backend.example/api/v1/invitation_url",
                headMap,
                paramsMap,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String result, int flag) {
                        // The poster request is started even when parsing returned early on an
                        // error body. In that case the poster pages are built while shareUrl is
                        // still null.
                        parseShareUrlData(result);
                        getSharePicData();
                    }
                },
                new NetConnectionNew.FailCallback() {

                    @Override
                    public void onFail(Call call, Exception e, int flag) {
                        // On failure the loading indicator is dismissed, and the poster request is
                        // never sent.
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            }
                        }
                    }
                });

    }

    private void parseShareUrlData(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            if (jsonObject.containsKey("error")) {
                show(jsonObject.getString("error"));
                return;
            }

            // The URL is read from the nested data object's url field.
            shareUrl = jsonObject.getJSONObject("data")
                    .getString("url");
        }
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
