// Stand-in for the marquee view library (com.gongwen.marqueen.util): click on the item a MarqueeView shows.
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V mView, E mData, int mPosition);
}
