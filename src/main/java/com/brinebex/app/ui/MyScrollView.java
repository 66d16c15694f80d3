/*
 * A NestedScrollView that forwards each scroll-position change to one optional listener, passing
 * itself plus the new and old x/y offsets. The listener is a single field, so each
 * setScrollViewListener call replaces the previous one, and passing null stops notifications.
 */
package com.brinebex.app.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that reports every scroll change to its ScrollViewListener.
 */
public class MyScrollView extends NestedScrollView {
    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class updates its own scroll state first, so the listener sees offsets that are
        // already applied.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
