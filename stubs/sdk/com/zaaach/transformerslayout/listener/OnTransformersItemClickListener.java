// Stand-in for TransformersLayout (com.zaaach.transformerslayout.listener): click on a cell; the position
// indexes TransformersLayout.getDataList().
package com.zaaach.transformerslayout.listener;

public interface OnTransformersItemClickListener {
    void onItemClick(int position);
}
