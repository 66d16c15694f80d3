/*
 * Binds a grid of tool entries, each showing a name over a local image, and replaces the whole
 * list through refreshDatas. Gets no data of its own: the caller passes the list to the
 * constructor and may swap it later.
 */
package com.brinebex.app.delegates.main.my.adapter;

import android.support.annotation.LayoutRes;
import android.widget.ImageView;

import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的页面的工具格子：icon (local resource) above its name, row layout item_my_tool (iv1, tv1).
 */
public class MyToolAdapter extends BaseQuickAdapter<ImgTvBean, BaseViewHolder> {

    public MyToolAdapter(@LayoutRes int layoutResId, List<ImgTvBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImgTvBean item) {
        helper.setText(R.id.tv1, item.getName());
        ImageView iv1 = helper.getView(R.id.iv1);
        // getImageResource() is used directly as a drawable resource id, so each ImgTvBean must
        // carry a real resource id rather than a URL or a file path.
        iv1.setImageResource(item.getImageResource());
    }

    /**
     * 替换数据并刷新
     */
    public void refreshDatas(List<ImgTvBean> datas) {
        // setNewData swaps in the given list instead of appending to the one shown, so callers
        // pass the complete set each time.
        setNewData(datas);
    }
}
