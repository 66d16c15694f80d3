// Stand-in for TransformersLayout (com.zaaach.transformerslayout): a horizontally scrolling grid of `lines` rows
// whose cells a TransformersHolderCreator makes, paged a screen at a time in paging mode, with a scroll bar below.
package com.zaaach.transformerslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaaach.transformerslayout.holder.Holder;
import com.zaaach.transformerslayout.holder.TransformersHolderCreator;
import com.zaaach.transformerslayout.listener.OnTransformersItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TransformersLayout<T> extends LinearLayout {

    private final RecyclerView recyclerView;
    private final ScrollBar scrollBar;
    private TransformersOptions options = new TransformersOptions.Builder().build();
    private OnTransformersItemClickListener onItemClickListener;
    private List<T> dataList = new ArrayList<>();

    public TransformersLayout(Context context) {
        this(context, null);
    }

    public TransformersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollBar = new ScrollBar(context);
        addView(scrollBar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scrollBar.invalidate();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // 分页: 停下时对齐到最近的一页
                if (options.pagingMode && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pageWidth = pageWidth();
                    if (pageWidth > 0) {
                        int offset = rv.computeHorizontalScrollOffset();
                        int dxToPage = Math.round((float) offset / pageWidth) * pageWidth - offset;
                        if (dxToPage != 0) {
                            rv.smoothScrollBy(dxToPage, 0);
                        }
                    }
                }
            }
        });
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int pageWidth = pageWidth();
                if (!options.pagingMode || pageWidth == 0) {
                    return false;
                }
                // 分页: 一次甩动翻一页
                int offset = recyclerView.computeHorizontalScrollOffset();
                int page = offset / pageWidth + (velocityX > 0 ? 1 : 0);
                int pages = (dataList.size() + pageSize() - 1) / pageSize();
                page = Math.max(0, Math.min(page, pages - 1));
                recyclerView.smoothScrollBy(page * pageWidth - offset, 0);
                return true;
            }
        });
        apply(options);
    }

    public TransformersLayout<T> apply(TransformersOptions options) {
        this.options = options;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), options.lines, GridLayoutManager.HORIZONTAL, false));
        LayoutParams lp = new LayoutParams(options.scrollBarWidth, options.scrollBarHeight);
        lp.topMargin = options.scrollBarTopMargin;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        scrollBar.setLayoutParams(lp);
        return this;
    }

    public TransformersLayout<T> addOnTransformersItemClickListener(OnTransformersItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public void load(List<T> data, final TransformersHolderCreator<T> creator) {
        dataList = options.pagingMode ? arrangeByPage(data) : new ArrayList<>(data);
        recyclerView.setAdapter(new RecyclerView.Adapter<Holder<T>>() {
            @Override
            public Holder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
                final Holder<T> holder = creator.createHolder(itemView);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (onItemClickListener != null && position != RecyclerView.NO_POSITION && dataList.get(position) != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(Holder<T> holder, int position) {
                holder.itemView.getLayoutParams().width = cellWidth();
                holder.onBind(getContext(), dataList, dataList.get(position), position);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        recyclerView.scrollToPosition(0);
        scrollBar.invalidate();
    }

    /** 分页模式下是按页重排并用 null 补齐的列表, position 即下标 */
    public List<T> getDataList() {
        return dataList;
    }

    private int pageSize() {
        return options.lines * options.spanCount;
    }

    private int cellWidth() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int width = lm.getWidth() - lm.getPaddingLeft() - lm.getPaddingRight();
        return width / options.spanCount;
    }

    private int pageWidth() {
        return cellWidth() * options.spanCount;
    }

    // 网格按列填充(每列 lines 个), 重排后每页内按行从左到右显示原顺序
    private List<T> arrangeByPage(List<T> data) {
        int pageSize = pageSize();
        int pages = (data.size() + pageSize - 1) / pageSize;
        List<T> arranged = new ArrayList<>();
        for (int p = 0; p < pages * pageSize; p++) {
            int inPage = p % pageSize;
            int column = inPage / options.lines;
            int row = inPage % options.lines;
            int index = p - inPage + row * options.spanCount + column;
            arranged.add(index < data.size() ? data.get(index) : null);
        }
        return arranged;
    }

    private class ScrollBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        ScrollBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = options.scrollBarRadius;
            rect.set(0, 0, getWidth(), getHeight());
            paint.setColor(options.scrollBarTrackColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            int range = recyclerView.computeHorizontalScrollRange();
            int extent = recyclerView.computeHorizontalScrollExtent();
            if (range <= 0) {
                return;
            }
            float thumb = getWidth() * Math.min(1f, (float) extent / range);
            float left = range > extent
                    ? (getWidth() - thumb) * recyclerView.computeHorizontalScrollOffset() / (range - extent) : 0;
            rect.set(left, 0, left + thumb, getHeight());
            paint.setColor(options.scrollBarThumbColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
