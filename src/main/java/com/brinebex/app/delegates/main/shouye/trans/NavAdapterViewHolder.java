/*
 * Binds one navigation cell for the transformers layout. It shows a Nav entry's text and loads its
 * icon with Glide, with all versions kept in the disk cache. The views are found in initView and
 * reused on each onBind.
 */
package com.brinebex.app.delegates.main.shouye.trans;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinebex.app.R;
import com.zaaach.transformerslayout.holder.Holder;

import java.util.List;

/**
 * 网址导航 适配器
 */
public class NavAdapterViewHolder extends Holder<Nav> {

    /**
     * These are set in initView and must exist before onBind runs.
     */
    private ImageView icon; // 图标
    private TextView text; // 底部文字

    public NavAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        //初始化布局
        icon = itemView.findViewById(R.id.iv_menu_icon);
        text = itemView.findViewById(R.id.tv_menu_text);
    }

    @Override
    public void onBind(Context context, List<Nav> data, @Nullable Nav bean, int position) {
        //防止空数据
        if (bean == null) {
            // A null bean leaves the cell showing whatever it showed before.
            return;
        }
        // Labels come from the entries built in DataFactory.loadData.
        text.setText(bean.getText());
        // 用Glide加载图标
        Glide.with(context).load(bean.getIcon())
                .asBitmap()
                .fitCenter()
                //缓存所有版本
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(icon);
    }
}
