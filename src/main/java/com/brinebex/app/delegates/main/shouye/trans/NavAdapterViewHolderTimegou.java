/*
 * Binds one daily deal cell for the transformers layout. initView finds the views and fixes their
 * sizes: a 109×164dp cell and a 108×108dp image. onBind then sets the product name, a price with a
 * yen sign in front, and an image with rounded corners. Sizes are converted with Latte's
 * application context, not the item view's context, so the pixel values depend only on the app's
 * display density. Images bypass both Glide caches, so each bind fetches again.
 */
package com.brinebex.app.delegates.main.shouye.trans;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinebex.app.R;
import com.brinebex.app.delegates.main.shouye.bean.PromotionsBean1;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;
import com.zaaach.transformerslayout.holder.Holder;

import java.util.List;

/**
 * 每日必抢
 */
public class NavAdapterViewHolderTimegou extends Holder<PromotionsBean1.DataBean> {

    /**
     * The fields are public, so code outside this class can reach them after initView has assigned
     * them.
     */
    public ImageView iv1;
    public TextView tv1;
    public TextView tv2;
    public LinearLayout ll_gridview_item;

    public NavAdapterViewHolderTimegou(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        //初始化布局
        ll_gridview_item = itemView.findViewById(R.id.ll_gridview_item);
        // The cell is fixed at 109dp wide and 164dp tall, leaving 56dp below the 108dp image for
        // the two text rows.
        LinearLayout.LayoutParams params_fm = new LinearLayout.LayoutParams(DensityUtil.dp2px(Latte.getApplicationContext(),109),DensityUtil.dp2px(Latte.getApplicationContext(),164));
        ll_gridview_item.setLayoutParams(params_fm);
        iv1 = itemView.findViewById(R.id.iv1);
        tv1 = itemView.findViewById(R.id.tv1);
        tv2 = itemView.findViewById(R.id.tv2);
        // The image is 108dp square, 1dp narrower than its cell.
        LinearLayout.LayoutParams params_iv = new LinearLayout.LayoutParams(DensityUtil.dp2px(Latte.getApplicationContext(),108),DensityUtil.dp2px(Latte.getApplicationContext(),108));
        iv1.setLayoutParams(params_iv);
    }

    @Override
    public void onBind(Context context, List<PromotionsBean1.DataBean> data, @Nullable PromotionsBean1.DataBean bean, int position) {
        //防止空数据
        if (bean == null) {
            // For a null bean, nothing is reset, so a reused cell keeps the old item's content.
            return;
        }
        tv1.setText(bean.getProduct_name());
        // The price is shown exactly as getPrice returns it, with a yen sign in front and no
        // formatting.
        tv2.setText("￥"+bean.getPrice());
        // 用Glide加载图片，裁剪圆角
        GlidePartCornerTransform transform = new GlidePartCornerTransform(Latte.getApplicationContext(), DensityUtil.dp2px(Latte.getApplicationContext(), 5));
        // These four flags choose which corners are rounded. MyReMenGridViewAdpter uses the same
        // flags.
        transform.setExceptCorner(false, false, true, true);
        // Glide is tied to the application context here, so the request is not bound to any
        // fragment's lifecycle, and with caching off the image is downloaded on every bind.
        Glide.with(Latte.getApplicationContext()).load(bean.getImage_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(transform).into(iv1);
    }
}
