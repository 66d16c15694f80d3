package com.brinebex.app.delegates.main.my.adapter;

import android.support.annotation.LayoutRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinebex.app.R;
import com.brinebex.app.entity.MyTeamBean;
import com.brinebex.app.utils.GlideCircleTransform;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的团队成员列表：round avatar, name (or the mobile when there is no name), mobile, level and
 * joining time; row layout item_myteam (iv_avatar, tv_name, tv_mobile, tv_level, tv_time).
 */
public class MyTeamAdapter extends BaseQuickAdapter<MyTeamBean.DataBean, BaseViewHolder> {

    public MyTeamAdapter(@LayoutRes int layoutResId, List<MyTeamBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyTeamBean.DataBean item) {
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        String url = item.getAvatar() == null ? null : item.getAvatar().getUrl();
        // A null url falls back to the gray avatar.
        Glide.with(helper.itemView.getContext())
                .load(url)
                .error(R.mipmap.touxiang_gray)
                .transform(new GlideCircleTransform(helper.itemView.getContext()))
                .into(iv_avatar);
        helper.setText(R.id.tv_name, item.getName() != null ? item.getName() : item.getMobile());
        helper.setText(R.id.tv_mobile, item.getMobile());
        helper.setText(R.id.tv_level, item.getCurrent_level_name());
        helper.setText(R.id.tv_time, item.getCreated_at());
    }

    /**
     * 替换数据并刷新
     */
    public void refreshDatas(List<MyTeamBean.DataBean> datas) {
        setNewData(datas);
    }
}
