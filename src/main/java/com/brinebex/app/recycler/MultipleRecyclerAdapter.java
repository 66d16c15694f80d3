/*
 * Builds a multi-type list adapter from entities passed in directly or produced by a
 * DataConverter. It registers itself as the span size lookup, so in a grid each item's SPAN_SIZE
 * field decides how many columns it fills. It also turns on a load animation that replays each
 * time an item appears. No view data is bound in convert.
 */
package com.brinebex.app.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MultipleRecyclerAdapter extends BaseMultiItemQuickAdapter<MultipleItemEntity, MultipleViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {

    //Adapter传入的数据源
    protected MultipleRecyclerAdapter(List<MultipleItemEntity> data){
        super(data);
        init();
    }

    public static MultipleRecyclerAdapter create( List<MultipleItemEntity> data){
        return new MultipleRecyclerAdapter(data);
    }

    public static MultipleRecyclerAdapter create(DataConverter converter){
        // convert() runs at once, so the converter needs its JSON set first, because getJsonData
        // throws on null or empty.
        return new MultipleRecyclerAdapter(converter.convert());
    }

    private void init(){
        //设置每个种类item的size
        setSpanSizeLookup(this);
        //开启加载动画
        openLoadAnimation();
        //设置之后每次都有动画效果
        isFirstOnly(false);
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        //获取到这个item在数据源中所占的大小,不同种类的数据在网格中有不同的size
        return getData().get(position).getField(MultipleFields.SPAN_SIZE);
    }
    //创建自定义的ViewHolder
    @Override
    protected MultipleViewHolder createBaseViewHolder(View view) {
        return MultipleViewHolder.create(view);
    }

    //此处不填充数据
    @Override
    protected void convert(MultipleViewHolder multipleViewHolder, MultipleItemEntity multipleItemEntity) {

    }
}
