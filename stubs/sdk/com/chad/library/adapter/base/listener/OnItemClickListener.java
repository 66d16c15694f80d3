// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener): a
// RecyclerView touch listener that reports a tap on a row (no move past the touch slop between
// down and up) to onSimpleItemClick.
package com.chad.library.adapter.base.listener;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Unlike the library, which uses a GestureDetector, this stub counts any down and up within the
 * touch slop as a tap, however long the touch is held.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private float mDownX;
    private float mDownY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop) {
                int position = rv.getChildLayoutPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    onSimpleItemClick((BaseQuickAdapter) rv.getAdapter(), child, position);
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
