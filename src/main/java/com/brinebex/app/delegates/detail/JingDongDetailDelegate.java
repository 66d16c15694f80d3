/*
 * Shows a product that a list screen already loaded and passed in whole as a serializable bean, so
 * this page sends no request. onCreate restores the bean from the arguments. onBindView fills the
 * shared goods-detail layout from the bean and hides the fields it lacks. The buy button passes
 * the SKU to the Kepler SDK's web view, with the user's token attached.
 */
package com.brinebex.app.delegates.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.JDBankuanBean;
import com.brinebex.app.ui.GlideImageLoader;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 京东商品详情：显示搜索列表给的商品（图片、名称、价格、预估省）；"去京东购买"用开普勒打开商品页，
 * 带上用户（Token）以便算返现。
 */
public class JingDongDetailDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Bundle key shared by newInstance1 and onCreate.
     */
    private static final String BEAN = "BEAN";
    private JDBankuanBean bean;

    private View iv_back;
    private Button btn_buy;

    public static JingDongDetailDelegate newInstance1(JDBankuanBean bean) {
        JingDongDetailDelegate delegate = new JingDongDetailDelegate();
        Bundle bundle = new Bundle();
        // The bean travels through the bundle by Java serialization, so JDBankuanBean has to stay
        // Serializable.
        bundle.putSerializable(BEAN, bean);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bean = (JDBankuanBean) bundle.getSerializable(BEAN);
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
        // Sets the status bar spacer to the system bar height, as on the other detail pages.
        rootView.findViewById(R.id.status_bar).setLayoutParams(params);
        iv_back = rootView.findViewById(R.id.iv_back);
        btn_buy = rootView.findViewById(R.id.btn_buy);
        btn_buy.setText("去京东购买");
        iv_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);

        // 列表里没有原价、券、店铺和描述
        rootView.findViewById(R.id.tv_oldprice).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_quan).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_shop).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_desc).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(bean.getWareName());
        ((TextView) rootView.findViewById(R.id.tv_price)).setText(bean.getPrice());
        ((TextView) rootView.findViewById(R.id.tv_fan)).setText(getResources().getString(R.string.yugusheng) + bean.getEstimated_commission());
        Banner banner1 = rootView.findViewById(R.id.banner1);
        // Makes the banner square by setting its height to the screen width.
        banner1.getLayoutParams().height = screenWidth;
        List<String> images = new ArrayList<>();
        // 接口只给图片路径，拼上京东的图片地址（同搜索列表）
        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            // A path such as "a/b.jpg" is appended to the fixed image base. An empty path leaves
            // the list empty, and the banner starts with no pages.
            images.add("http://img10.360buyimg.com/n1/" + bean.getImageUrl());
        }
        banner1.setImageLoader(new GlideImageLoader()).setImages(images).start();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == btn_buy) {
            // The same stored token goes into both the customer info and the subUnionId attach
            // parameter.
            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
            try {
                keplerAttachParameter.setCustomerInfo(SharedPreferencesUtil.getString(getContext(), "Token"));
                keplerAttachParameter.putKeplerAttachParameter("subUnionId", SharedPreferencesUtil.getString(getContext(), "Token"));
                KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(bean.getSkuId(), keplerAttachParameter);
            } catch (Exception e) {
                // Any exception from the SDK call is only logged; the user sees no message.
                LatteLogger.e("京东商品详情", e.getMessage());
            }
        }
    }
}
