/*
 * Feeds one page of a paged icon grid from one list that all pages share. Each page-local position
 * becomes a global index by adding mIndex * mPageSize. getCount sizes the page, getItem and
 * getItemId apply the offset, and getView fills a recycled cell with the icon's name and its
 * image, loaded by Glide from a url or set from a local drawable.
 */
package com.brinebex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;

import java.util.List;

/**
 * One page of the paged icon grid. All pages share one list; this page's icons start at
 * mIndex * mPageSize.
 */
public class IconVPGVAdpter extends BaseAdapter {
    private Context context;
    private List<ImgTvBean> iconDatas;
    /**
     * mIndex 当前页码，mPageSize 每页显示的图标个数
     */
    private int mIndex;
    private int mPageSize;

    public IconVPGVAdpter(Context context, List<ImgTvBean> iconDatas, int currentPageIndex, int pageSize) {
        this.context = context;
        this.iconDatas = iconDatas;
        this.mIndex = currentPageIndex;
        this.mPageSize = pageSize;
    }

    /**
     * Example with 10 icons and mPageSize 8: page 0 tests 10 <= 8, which is false, so it holds 8;
     * page 1 tests 10 <= 16, which is true, so it holds 10 - 8 = 2. mIndex must name a page that
     * starts inside the list, or the count drops to zero or below.
     */
    @Override
    public int getCount() {
        // Full pages hold mPageSize icons, the last page holds the rest.
        return iconDatas.size() <= (mIndex + 1) * mPageSize ? iconDatas.size() - mIndex * mPageSize : mPageSize;
    }

    @Override
    public ImgTvBean getItem(int position) {
        return iconDatas.get(position + mIndex * mPageSize);
    }

    /**
     * The id is the icon's index in the shared list, so ids stay unique across all pages.
     */
    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its two views are cached in a tagged ViewHolder. A recycled
        // cell reuses that holder, so both the text and the image must be set each time to
        // overwrite the previous icon.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_adapter_icon, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_icon_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImgTvBean bean = getItem(position);
        holder.tv_name.setText(bean.getName());
        // An icon comes either from a url or from a local resource.
        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            Glide.with(context).load(bean.getImageUrl()).into(holder.iv_icon);
        } else {
            holder.iv_icon.setImageResource(bean.getImageResource());
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
    }
}
