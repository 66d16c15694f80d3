/*
 * Shows the order hub screen as two grids of icon-and-label tiles: one holds a single own-order
 * tile and the other holds three third-party tiles, and tapping a tile opens a detail screen.
 * onBindView finds the views, sizes the status bar spacer, attaches one adapter per grid and wires
 * the listeners. onLazyInitView later fills the two backing lists and pushes them into those
 * adapters. Each grid's list is shared by its adapter and its click listener, so a tapped position
 * indexes the same list the tiles were drawn from.
 */
package com.brinebex.app.delegates.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {

    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;

    private View status_bar;
    private MyGridView gv_own_order;
    private MyGridView gv_third_order;

    /**
     * Backing list for the own-order grid; the same instance is handed to the adapter and read by
     * the item click listener.
     */
    private List<ImgTvBean> datas_gv_own_order = new ArrayList<>();
    private CommonAdapter<ImgTvBean> adapter_gv_own_order;

    private List<ImgTvBean> datas_gv_third_order = new ArrayList<>();
    private CommonAdapter<ImgTvBean> adapter_gv_third_order;

    //返回布局资源ID
    @Override
    public Object setLayout() {
        return R.layout.delegate_order_all;
    }

    //实现初始化
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // The order matters: initAdapter and initListener both use the grids that initViews finds,
        // and the adapters must exist before onLazyInitView fills the data.
        initViews(view);
        initViewsParams();
        initAdapter();
        initListener();
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Both loaders call refreshDatas on the adapters, so they rely on initAdapter having
        // already run in onBindView.
        getOwnDatas();
        getThirdDatas();
    }

    private void initViews(View view) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView)rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView)view.findViewById(R.id.tv_title);
        gv_own_order = (MyGridView)view.findViewById(R.id.gv_own_order);
        gv_third_order = (MyGridView)view.findViewById(R.id.gv_third_order);
    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.order_main_title));
        // A full-width spacer whose height is set to the system status bar height, so it takes up
        // exactly the bar's space at the top of the layout.
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        //获取系统状态栏高度
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);
    }

    private void initAdapter() {
        // The null check keeps an adapter that already exists, so if the view is rebuilt the old
        // adapter and its list are reattached to the new grid instead of being recreated.
        if(adapter_gv_own_order == null) {
            adapter_gv_own_order = new CommonAdapter<ImgTvBean>(getContext(), datas_gv_own_order, R.layout.item_myorders) {
                @Override
                public void convert(BaseViewHolder holder,  ImgTvBean bean) {
                    // Each tile shows the bean's name in tv1 and its drawable in iv1; the
                    // third-party grid below binds the same way.
                    holder.setText(R.id.tv1, bean.getName());
                    holder.<ImageView>getView(R.id.iv1).setImageResource(bean.getImageResource());
                }
            };
        }
        gv_own_order.setAdapter(adapter_gv_own_order);
        if(adapter_gv_third_order == null) {
            adapter_gv_third_order = new CommonAdapter<ImgTvBean>(getContext(), datas_gv_third_order, R.layout.item_myorders) {
                @Override
                public void convert(BaseViewHolder holder,  ImgTvBean bean) {
                    holder.setText(R.id.tv1, bean.getName());
                    holder.<ImageView>getView(R.id.iv1).setImageResource(bean.getImageResource());
                }
            };
        }
        gv_third_order.setAdapter(adapter_gv_third_order);
    }


    private void initListener() {
        iv_back.setOnClickListener(this);
        gv_own_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tile whose id is 0 opens a screen, and the single own-order tile is
                // created with id 0, so it opens OrderOwnDelegate with argument 0; any other id
                // does nothing.
                if(datas_gv_own_order.get(position).getId() == 0){
                    MyOrderDelegate.this.getSupportDelegate().start(OrderOwnDelegate.newInstance(0));
                }
            }
        });
        gv_third_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position, not the bean id, becomes the starting tab index; for
                // example, the second tile at position 1 opens OrderThirdDelegate on pager page 1.
                MyOrderDelegate.this.getSupportDelegate().start(OrderThirdDelegate.newInstance(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == iv_back){
            pop();
        }
    }

    private void getOwnDatas() {
        // Clearing first stops repeated lazy loads from piling up duplicate tiles.
        datas_gv_own_order.clear();
        datas_gv_own_order.add(new ImgTvBean(R.drawable.dd22,getResources().getString(R.string.order_own_title),0));
        adapter_gv_own_order.refreshDatas(datas_gv_own_order);
    }

    private void getThirdDatas() {
        datas_gv_third_order.clear();
        // The three tiles are added in the same order as the three tabs built in
        // OrderThirdDelegate, so positions 0 to 2 line up with tab indices 0 to 2.
        datas_gv_third_order.add(new ImgTvBean(R.drawable.dd22,getResources().getString(R.string.taobao),0));
        datas_gv_third_order.add(new ImgTvBean(R.drawable.dd22,getResources().getString(R.string.jingdong),1));
        datas_gv_third_order.add(new ImgTvBean(R.drawable.dd22,getResources().getString(R.string.pinduoduo),2));
        adapter_gv_third_order.refreshDatas(datas_gv_third_order);
    }
    @Override
    public boolean setIsDark() {
        return true;
    }
}
