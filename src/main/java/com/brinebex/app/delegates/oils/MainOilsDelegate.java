/*
 * Hosts three child pages under a bottom grid tab bar and shows one at a time. onBindView runs
 * setup in a fixed order: find views, fill the tab list, create the child delegates and load them
 * into the container, size the status bar spacer, build the adapter, then attach listeners. A tab
 * tap passes a token check and then reaches switchContentFragment, which stores the chosen index
 * in prePosition for the adapter's highlight and swaps the visible child using delegatePosition. A
 * fragment result with request code REQ_SS_FRAGMENT carries lat, lng and address, which go to the
 * oil-list child.
 */
package com.brinebex.app.delegates.oils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.order.OrderMenuDelegate;
import com.brinebex.app.delegates.oils.pay.PayRHBDelegate;
import com.brinebex.app.entity.MainBottomBarBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 加油主页面
 */

public class MainOilsDelegate extends LatterDelegate implements View.OnClickListener {

    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private View status_bar;

    private MyGridView mMyGridView;

    /**
     * Tab entries read by the adapter; entry i matches delegateArray[i] because both lists are
     * filled in the same 0, 1, 2 order.
     */
    private ArrayList<MainBottomBarBean> gv_data = new ArrayList<MainBottomBarBean>();
    private CommonAdapter<MainBottomBarBean> gv_adapter;
    /**
     * Child pages in tab order; the order must match gv_data, or a tab index would show the wrong
     * page.
     */
    private final ArrayList<LatterDelegate> ITEM_DELEGATES = new ArrayList<LatterDelegate>();
    /**
     * Array form is what loadMultipleRootFragment takes, and switchContentFragment indexes it by
     * tab position.
     */
    private SupportFragment[] delegateArray;//底部tabbar 每个item对应的delegate数组
    /**
     * Highlighted tab index read inside convert; it is set before the refresh so the redraw picks
     * up the new choice.
     */
    private int prePosition = 0;
    /**
     * Used as the fragment to hide on the next switch; it starts at 0 to match the page loaded as
     * visible at index 0.
     */
    private int delegatePosition = 0;//当前fragment的位置
    /**
     * Compared against requestCode in onFragmentResult.
     */
    public static final int REQ_SS_FRAGMENT = 2323;//选择位置

    public MainOilsDelegate() {

    }

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static MainOilsDelegate newInstance() {

        Bundle args = new Bundle();

        MainOilsDelegate fragment = new MainOilsDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_main_oils;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The order matters: initDelegatesData sets columns on the grid found by initViews,
        // initAdapter binds the list filled by initTabbarData, and initListener needs iv_back and
        // the grid.
        initViews(rootView);
        initTabbarData();
        initDelegatesData();
        initViewsParams();
        initAdapter();
        initListener();

    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        mMyGridView = rootView.findViewById(R.id.gv_bottomBar);
    }

    private void initViewsParams() {
        tv_title.setText("I购加油");

        LinearLayoutCompat.LayoutParams lyParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes the spacer view to the status bar height returned by Util.
        lyParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lyParams);
    }

    private void initAdapter() {
        // Guard so a repeat bind keeps the existing adapter instead of building a second one over
        // the same gv_data list.
        if (gv_adapter == null) {
            gv_adapter = new CommonAdapter<MainBottomBarBean>(_mActivity, gv_data, R.layout.item_main_bottombar) {
                @Override
                public void convert(BaseViewHolder holder, MainBottomBarBean bean) {
                    TextView tvName = holder.getView(R.id.tv1);
                    ImageView ivIcon = holder.getView(R.id.iv1);
                    tvName.setText(bean.getName());
                    // Only the item whose position equals prePosition gets the theme color and
                    // image_on; every other item gets gray and image_non. After tapping tab 2,
                    // prePosition is 2, so item 2 alone is highlighted.
                    if (holder.getPosition() == prePosition) {
                        tvName.setTextColor(getResources().getColor(R.color.app_theme_color));
                        ivIcon.setImageResource(bean.getImage_on());
                        ivIcon.setColorFilter(_mActivity.getResources().getColor(R.color.app_theme_color));
                    } else {
                        tvName.setTextColor(getResources().getColor(R.color.text_color_gray));
                        ivIcon.setImageResource(bean.getImage_non());
                        ivIcon.setColorFilter(_mActivity.getResources().getColor(R.color.text_color_gray));
                    }
                }
            };
            mMyGridView.setAdapter(gv_adapter);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The orders (id 1) and recharge (id 2) tabs need a stored token. Without one, the
                // 401 message shows and the page does not switch.
                if ((gv_data.get(i).getId() == 1 || gv_data.get(i).getId() == 2) && !Util.isToken(_mActivity)) {
                    //需要登录的tab
                    showMsg401();
                } else {
                    switchContentFragment(i);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back arrow pops this delegate off the fragment stack.
        if (view == iv_back) {
            pop();
        }
    }

    private void initTabbarData() {
        gv_data.clear();
        // Each tab uses the same image for on and off. The ids 0 to 2 match list indexes, and the
        // listener checks ids 1 and 2 for login.
        gv_data.add(new MainBottomBarBean(R.mipmap.shouye_bar, R.mipmap.shouye_bar, getResources().getString(R.string.oil_bar1), 0));
        gv_data.add(new MainBottomBarBean(R.mipmap.dingdan_bar, R.mipmap.dingdan_bar, getResources().getString(R.string.oil_bar2), 1));
        gv_data.add(new MainBottomBarBean(R.mipmap.chongzhi_bar, R.mipmap.chongzhi_bar, getResources().getString(R.string.oil_bar3), 2));
    }

    private void initDelegatesData() {
        ITEM_DELEGATES.clear();
        ITEM_DELEGATES.add(new OilListDelegate1());
        ITEM_DELEGATES.add(new OrderMenuDelegate());
        ITEM_DELEGATES.add(new PayRHBDelegate());
        delegateArray = ITEM_DELEGATES.toArray(new SupportFragment[ITEM_DELEGATES.size()]);
        // One column per delegate, so the three tabs sit in a single row.
        mMyGridView.setNumColumns(ITEM_DELEGATES.size());

        // Loads all three children into the container at once, shows index 0 and keeps the others
        // hidden for showHideFragment to toggle.
        loadMultipleRootFragment(R.id.fl_tab_container, 0,
                delegateArray);
    }

    public void switchContentFragment(int position) {
        // From tab 0, tapping tab 1 sets prePosition to 1, redraws so item 1 is highlighted, shows
        // delegateArray[1], hides delegateArray[0] and sets delegatePosition to 1.
        prePosition = position;
        gv_adapter.refreshDatas(gv_data);
        showHideFragment(delegateArray[position],
                delegateArray[delegatePosition]);
        delegatePosition = position;
    }


    /**
     * fragment之间的跳转 请求码  结果码
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Acts only when the request code matches, the result is OK and a Bundle came back.
        // Missing lat or lng read as 0.0 from Bundle.getDouble, and a null address skips the
        // update entirely.
        if (requestCode == REQ_SS_FRAGMENT && resultCode == RESULT_OK && data != null) {
            // Looks up the oil-list page among this delegate's child fragments to receive the
            // chosen location.
            OilListDelegate1 oilListDelegate = findChildFragment(OilListDelegate1.class);
            //获取结果
            double lat = data.getDouble("lat");
            double lng = data.getDouble("lng");
            String address = data.getString("address");
            if (address != null) {
                oilListDelegate.setLocationData(lat, lng, address);
            }
        }
    }
}
