/*
 * Builds the app's main screen: a bottom bar grid of four tabs, where each tab switches a
 * container between four child fragments by showing one and hiding the one shown before.
 * onBindView fills the tab data and adapter first, then creates or recovers the fragments, because
 * the fragment step sets the grid's column count. Tab position i in gv_data maps to
 * delegateArray[i], so both lists must keep the same order. Taps on the last two tabs switch only
 * when Util.isToken passes; otherwise showMsg401 is called and nothing changes.
 */
package com.brinebex.app.delegates.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.shequ.SortDelegate1;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;
import com.brinebex.app.delegates.main.shouye.ShouyeDelegate;
import com.brinebex.app.entity.MainBottomBarBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

public class MainDelegate extends LatterDelegate {
    // ==================视图控件==================
    MyGridView mMyGridView;

    // ==================数据、适配器==================
    ArrayList<MainBottomBarBean> gv_data = new ArrayList<>();
    /**
     * Its convert draws the tab at prePosition in the theme color with the "on" image and every
     * other tab in gray, so calling refreshDatas after changing prePosition moves the highlight.
     */
    CommonAdapter<MainBottomBarBean> gv_adapter;
    // ==================记录position==================
    int prePosition = 0;
    /**
     * Index into delegateArray of the fragment currently shown, which is the one hidden when
     * another tab is picked; prePosition only drives the highlight.
     */
    int delegatePosition = 0;

    @Override
    public Object setLayout() {
        return R.layout.delegate_main;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // initViews must run first: initDelegates calls setNumColumns on mMyGridView, which stays
        // null until initViews assigns it.
        initViews(rootView);
        initDelegates();
    }

    public static MainDelegate newInstance() {
        Bundle args = new Bundle();
        MainDelegate fragment = new MainDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    // ==================fragment托管员==================
    // 以一个集合结构装载fragment管理对象
    private final ArrayList<OnBackDelegate> ITEM_DELEGATES = new ArrayList<>();
    /**
     * Array form of ITEM_DELEGATES handed to the fragment library and indexed by the tapped grid
     * position.
     */
    SupportFragment[] delegateArray;

    /**
     * Fills ITEM_DELEGATES in tab order, either with new fragments or with those the child manager
     * already holds, then records which one is visible.
     */
    private void initDelegates() {
        ITEM_DELEGATES.clear();
        // After a rotation or a restore the child fragment manager already holds the tabs, with
        // the one that was shown still shown; they are taken over instead of added again.
        ShouyeDelegate shouye = findChildFragment(ShouyeDelegate.class);
        if (shouye == null) {
            ITEM_DELEGATES.add(new ShouyeDelegate());
            ITEM_DELEGATES.add(new SortDelegate1());
            ITEM_DELEGATES.add(new ShoppingCarBarDedelage());
            ITEM_DELEGATES.add(new MyDelegate());
        } else {
            ITEM_DELEGATES.add(shouye);
            ITEM_DELEGATES.add(findChildFragment(SortDelegate1.class));
            ITEM_DELEGATES.add(findChildFragment(ShoppingCarBarDedelage.class));
            ITEM_DELEGATES.add(findChildFragment(MyDelegate.class));
        }

        delegateArray = ITEM_DELEGATES.toArray(new SupportFragment[ITEM_DELEGATES.size()]);
        // One column per fragment, so the four tabs share a single row.
        mMyGridView.setNumColumns(ITEM_DELEGATES.size());
        if (shouye == null) {
            // Adds all four fragments to fl_tab_container in one step, showing index 0 and hiding
            // the rest, which matches the starting value of 0 for both positions.
            loadMultipleRootFragment(R.id.fl_tab_container, 0, delegateArray);
        } else {
            // Recovers the visible tab so that the highlight and the next hide call target the
            // fragment actually on screen; if more than one is visible, the last one found wins.
            for (int i = 0; i < delegateArray.length; i++) {
                if (!delegateArray[i].isHidden()) {
                    prePosition = i;
                    delegatePosition = i;
                }
            }
        }
    }

    private void initViews(View view) {
        mMyGridView = (MyGridView) view.findViewById(R.id.gv_bottomBar);

        // gridview中的数据
        gv_data.clear();
        // getIdentifier looks the icons up by name at run time and returns 0 when a name has no
        // mipmap.
        int shouyeNot = getContext().getResources().getIdentifier("shouye_not", "mipmap", getContext().getPackageName());
        int shouyeOn = getContext().getResources().getIdentifier("shouye_on", "mipmap", getContext().getPackageName());
        int shequNot = getContext().getResources().getIdentifier("shequ_not", "mipmap", getContext().getPackageName());
        int shequOn = getContext().getResources().getIdentifier("shequ_on", "mipmap", getContext().getPackageName());
        int gouwucheNot = getContext().getResources().getIdentifier("gouwuche_not", "mipmap", getContext().getPackageName());
        int gouwucheOn = getContext().getResources().getIdentifier("gouwuche_on", "mipmap", getContext().getPackageName());
        int wodeNot = getContext().getResources().getIdentifier("wode_not", "mipmap", getContext().getPackageName());
        int wodeOn = getContext().getResources().getIdentifier("wode_on", "mipmap", getContext().getPackageName());
        gv_data.add(new MainBottomBarBean(shouyeNot, shouyeOn, getResources().getString(R.string.shouye), 0));
        gv_data.add(new MainBottomBarBean(shequNot, shequOn, getResources().getString(R.string.shequ), 1));
        // Ids run 0, 1, 3, 2 by position, so an id is not a position; the click check tests ids 2
        // and 3, which belong to the last two tabs.
        gv_data.add(new MainBottomBarBean(gouwucheNot, gouwucheOn, getResources().getString(R.string.shoppingcar), 3));
        gv_data.add(new MainBottomBarBean(wodeNot, wodeOn, getResources().getString(R.string.wode), 2));
        // 适配器
        gv_adapter = new CommonAdapter<MainBottomBarBean>(_mActivity, gv_data, R.layout.item_main_bottombar) {
            @Override
            public void convert(BaseViewHolder holder, MainBottomBarBean data) {
                TextView tv1 = (TextView) holder.getView(R.id.tv1);
                ImageView iv1 = (ImageView) holder.getView(R.id.iv1);

                tv1.setText(data.getName());
                // prePosition is read each time a row is drawn, so the highlight follows whatever
                // value it held at the last refresh.
                if (holder.getPosition() == prePosition) {
                    tv1.setTextColor(getResources().getColor(R.color.app_theme_color));
                    iv1.setImageResource(data.getImage_on());
                    iv1.setColorFilter(_mActivity.getResources().getColor(R.color.app_theme_color));
                } else {
                    tv1.setTextColor(getResources().getColor(R.color.text_color_gray));
                    iv1.setImageResource(data.getImage_non());
                    iv1.setColorFilter(_mActivity.getResources().getColor(R.color.text_color_gray));
                }
            }
        };
        mMyGridView.setAdapter(gv_adapter);
        // 设置监听
        mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the cart tab at position 2 (id 3) with no token calls
                // showMsg401 and leaves prePosition, delegatePosition and the shown fragment as
                // they were; tapping position 0 or 1 switches without any check.
                if (gv_data.get(position).getId() == 2 || gv_data.get(position).getId() == 3) {
                    if (Util.isToken(_mActivity)) {
                        prePosition = position;
                        gv_adapter.refreshDatas(gv_data);
                        // Shows the tapped fragment and hides the one shown before;
                        // delegatePosition must still hold the old index here, so it is updated
                        // only afterwards.
                        showHideFragment(delegateArray[position], delegateArray[delegatePosition]);
                        delegatePosition = position;
                    } else {
                        showMsg401();
                    }
                } else {
                    prePosition = position;
                    gv_adapter.refreshDatas(gv_data);
                    showHideFragment(delegateArray[position], delegateArray[delegatePosition]);
                    delegatePosition = position;
                }
            }
        });
    }

}
