/*
 * Shows a Taobao or Tmall product that a search list passed in whole as a serializable bean, so
 * this page sends no request. onCreate restores the bean. onBindView fills the shared goods-detail
 * layout, computes the estimated saving from the bean's price fields, and shows a single picture.
 * isTmall drives both the button label and the platform name that AlibcUtil gets together with the
 * item id.
 */
package com.brinebex.app.delegates.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.TaoBaoGoodsBean1;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.utils.AlibcUtil;
import com.brinebex.app.utils.Util;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 淘宝/天猫商品详情：显示搜索列表给的商品（图片、券后信息、预估省、店铺和销量）；"去淘宝/天猫购买"
 * 用百川按商品id打开（user_type 1 是天猫）。
 */
public class TaoBaoDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private static final String BEAN = "BEAN";
    /**
     * Nested search-result bean restored from the arguments. onBindView, isTmall and onClick all
     * read it without a null check.
     */
    private TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean bean;

    private View iv_back;
    private Button btn_buy;

    public static TaoBaoDetailDelegate newInstance1(TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean bean) {
        TaoBaoDetailDelegate delegate = new TaoBaoDetailDelegate();
        Bundle bundle = new Bundle();
        // The bean has to stay Serializable to pass through the bundle.
        bundle.putSerializable(BEAN, bean);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bean = (TaoBaoGoodsBean1.TbkDgMaterialOptionalResponseBean.ResultListBean.MapDataBean) bundle.getSerializable(BEAN);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_goods_detail;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        rootView.findViewById(R.id.status_bar).setLayoutParams(params);
        iv_back = rootView.findViewById(R.id.iv_back);
        btn_buy = rootView.findViewById(R.id.btn_buy);
        iv_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        // This page has no description, so that field is hidden.
        rootView.findViewById(R.id.tv_desc).setVisibility(View.GONE);
        // The label and the platform passed in onClick both come from isTmall, so they always
        // match.
        btn_buy.setText(isTmall() ? "去天猫购买" : "去淘宝购买");
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(bean.getTitle());
        ((TextView) rootView.findViewById(R.id.tv_price)).setText(bean.getZk_final_price());
        TextView tv_oldprice = rootView.findViewById(R.id.tv_oldprice);
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_oldprice.setText("¥" + bean.getReserve_price());
        TextView tv_quan = rootView.findViewById(R.id.tv_quan);
        // An empty or missing coupon amount hides the coupon label; otherwise the text reads as,
        // for example, "5元券".
        if (!TextUtils.isEmpty(bean.getCoupon_amount())) {
            tv_quan.setText(bean.getCoupon_amount() + "元券");
        } else {
            tv_quan.setVisibility(View.GONE);
        }
        // 预估省 = (折扣价 - 券 + 邮费) × 佣金率(万分比) × 0.7，同搜索列表
        double zk_final_price = !TextUtils.isEmpty(bean.getZk_final_price()) ? Double.valueOf(bean.getZk_final_price()) : 0;
        double coupon_amount = !TextUtils.isEmpty(bean.getCoupon_amount()) ? Double.valueOf(bean.getCoupon_amount()) : 0;
        double real_post_fee = !TextUtils.isEmpty(bean.getReal_post_fee()) ? Double.valueOf(bean.getReal_post_fee()) : 0;
        double commission_rate = !TextUtils.isEmpty(bean.getCommission_rate()) ? Double.valueOf(bean.getCommission_rate()) : 0;
        double estimatePrice = (zk_final_price - coupon_amount + real_post_fee) * commission_rate / 10000.0 * 0.7;
        ((TextView) rootView.findViewById(R.id.tv_fan)).setText(getResources().getString(R.string.yugusheng) + Util.doubleToString(estimatePrice));
        ((TextView) rootView.findViewById(R.id.tv_shop)).setText((bean.getShop_title() == null ? "" : bean.getShop_title()) + "  月销" + bean.getVolume());

        Banner banner1 = rootView.findViewById(R.id.banner1);
        banner1.getLayoutParams().height = screenWidth;
        List<String> images = new ArrayList<>();
        // A null picture URL leaves the list empty, and the banner starts with no pages.
        if (bean.getPict_url() != null) {
            // "//img..." 这样不带协议的地址补上 http:
            if (!bean.getPict_url().contains("http://") && !bean.getPict_url().contains("https://")) {
                images.add("http:" + bean.getPict_url());
            } else {
                images.add(bean.getPict_url());
            }
        }
        banner1.setImageLoader(new GlideImageLoader()).setImages(images).start();
    }

    private boolean isTmall() {
        // Only a user_type of 1 counts as Tmall; every other value is treated as Taobao.
        return bean.getUser_type() == 1;
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == btn_buy) {
            // Opens the item through AlibcUtil by its id, on the platform chosen by isTmall.
            AlibcUtil.openByItemId(_mActivity, isTmall() ? "tmall" : "taobao", bean.getItem_id());
        }
    }
}
