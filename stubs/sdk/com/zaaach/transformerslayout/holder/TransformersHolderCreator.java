// Stand-in for TransformersLayout (com.zaaach.transformerslayout.holder): the cell layout and its holder.
package com.zaaach.transformerslayout.holder;

import android.view.View;

public interface TransformersHolderCreator<T> {
    Holder<T> createHolder(View itemView);

    int getLayoutId();
}
