package com.brinebex.app.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Icon grid (RecyclerView) of the category pages: icon above its name.
 */
public class RvIconAdapter extends BaseQuickAdapter<ImgTvBean, BaseViewHolder> {

    public RvIconAdapter(List<ImgTvBean> data) {
        super(R.layout.item_adapter_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImgTvBean item) {
        helper.setText(R.id.tv_icon_name, item.getName());
        ImageView iv_icon = helper.getView(R.id.iv_icon);
        // An icon comes either from a url or from a local resource.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(helper.itemView.getContext()).load(item.getImageUrl()).into(iv_icon);
        } else {
            iv_icon.setImageResource(item.getImageResource());
        }
    }
}
