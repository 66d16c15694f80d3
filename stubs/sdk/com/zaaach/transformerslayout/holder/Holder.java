// Stand-in for TransformersLayout (com.zaaach.transformerslayout.holder): the view holder of one grid cell.
package com.zaaach.transformerslayout.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    /** bean 为 null 表示分页补齐的空格子 */
    public abstract void onBind(Context context, List<T> data, T bean, int position);
}
