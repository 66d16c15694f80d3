/*
 * Fills one page of a paged hot-items grid from a list that all pages share. Each page's adapter
 * gets a page index and a page size, and it maps grid positions to list indexes by adding index ×
 * pageSize. Item cells are sized to a third of the screen width, minus a fixed margin. Views are
 * reused through a ViewHolder. Images are loaded with Glide, with both caches turned off.
 */
package com.brinebex.app.delegates.main.shouye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinebex.app.R;
import com.brinebex.app.delegates.main.shouye.bean.PromotionsBean1;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlidePartCornerTransform;

import java.util.List;

public class MyReMenGridViewAdpter extends BaseAdapter {
	private Context context;
	private List<PromotionsBean1.DataBean> reMenDatas;
	private int screenWidth;
	/**
	 * The list reference is stored as given, so every page's adapter reads the same list.
	 */
	public MyReMenGridViewAdpter(Context context, List<PromotionsBean1.DataBean> gridDatas, int currentPagerIndex, int pagerSize, int screenWidth) {
		this.context = context;
		this.reMenDatas = gridDatas;
		this.mIndex = currentPagerIndex;
		this.mPargerSize = pagerSize;
		this.screenWidth = screenWidth;
	}

	/**
	 * mIndex 当前页码
	 * mPargerSize 每页显示的商品个数
	 **/
	private int mIndex;
	private int mPargerSize;
	@Override
	public int getCount() {
		// Example with 10 items and a page size of 6: page 0 gets 6, because 10 is more than 6,
		// and page 1 gets 10 − 6 = 4, because 10 is at most 12.
		return reMenDatas.size()<=(mIndex+1)*mPargerSize?reMenDatas.size()-mIndex*mPargerSize:mPargerSize;
	}
	@Override
	public PromotionsBean1.DataBean getItem(int position) {
		// Example: position 2 on page 1 with a page size of 6 reads list index 8.
		return reMenDatas.get(position+mIndex * mPargerSize);
	}
	@Override
	public long getItemId(int position) {
		// The id is the item's index in the whole list, not its position on the page.
		return position+mIndex* mPargerSize;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Sizes are set only when a view is first inflated. Recycled views keep the sizes they
		// already have.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_shouye_remengoods, null);
			holder.ll_gridview_item = (LinearLayout) convertView.findViewById(R.id.ll_gridview_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv2);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv1);
			convertView.setTag(holder);
			AbsListView.LayoutParams params0 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// Example: with a width of 1080 and 52dp equal to 156px, each cell is 308px wide, and
			// its height adds 55dp for the name and price rows.
			params0.width = (screenWidth-DensityUtil.dp2px(context,52))/3;
			params0.height = (screenWidth-DensityUtil.dp2px(context,52))/3+DensityUtil.dp2px(context,55);
			holder.ll_gridview_item.setLayoutParams(params0);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			params1.width = (screenWidth-DensityUtil.dp2px(context,52))/3;
			params1.height = (screenWidth-DensityUtil.dp2px(context,52))/3;
			holder.iv_image.setLayoutParams(params1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(reMenDatas.get(position+mIndex * mPargerSize).getProduct_name());
		holder.tv_price.setText("￥"+reMenDatas.get(position+mIndex * mPargerSize).getPrice());
        // A new transform is built on each bind. The same corner flags are used in
        // NavAdapterViewHolderTimegou.
        GlidePartCornerTransform transform = new GlidePartCornerTransform(context, DensityUtil.dp2px(context, 5));
        transform.setExceptCorner(false, false, true, true);
		// With the memory cache skipped and disk caching set to NONE, the image is fetched again
		// every time a row is bound.
		Glide.with(context).load(reMenDatas.get(position+mIndex * mPargerSize).getImage_url()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(transform).into(holder.iv_image);
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_image;
		private LinearLayout ll_gridview_item;
		private TextView tv_name;
		private TextView tv_price;
	}
}
