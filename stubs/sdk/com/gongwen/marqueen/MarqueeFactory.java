// Stand-in for the marquee view library (com.gongwen.marqueen): makes one item view per data entry for a MarqueeView.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {

    protected Context mContext;
    private final List<E> datas = new ArrayList<>();
    private final List<T> views = new ArrayList<>();

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    public abstract T generateMarqueeItemView(E data);

    /** 按数据重建条目 View (数据被复制, 之后改原列表不影响已建的条目) */
    public void setData(List<E> datas) {
        this.datas.clear();
        this.views.clear();
        if (datas == null) {
            return;
        }
        for (E data : datas) {
            this.datas.add(data);
            this.views.add(generateMarqueeItemView(data));
        }
    }

    public List<E> getData() {
        return datas;
    }

    public List<T> getMarqueeViews() {
        return views;
    }
}
