/*
 * ViewHolder for the multi-layout adapter; it adds nothing to BaseViewHolder except a static
 * factory.
 */
package com.brinebex.app.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * MultipleRecyclerAdapter 的 ViewHolder.
 */
public class MultipleViewHolder extends BaseViewHolder {

    public MultipleViewHolder(View view) {
        super(view);
    }

    public static MultipleViewHolder create(View view) {
        return new MultipleViewHolder(view);
    }
}
