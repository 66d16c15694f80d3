package com.brinebex.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter. It is kept as the tag of the row view, so a recycled row reuses
 * the views it has already looked up. position is the row that getView is binding right now.
 */
public class BaseViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Holder of a new row when convertView is null, otherwise the holder kept in its tag. Either
     * way it now stands at position.
     */
    static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = new BaseViewHolder(context, parent, layoutId);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.mPosition = position;
        return holder;
    }

    View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id找到控件，找过的控件缓存起来
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 当前绑定的行位置
     */
    public int getPosition() {
        return mPosition;
    }
}
