package com.brinebex.app.recycler;

/**
 * Entity field keys; the adapter reads SPAN_SIZE as each item's grid span.
 */
public enum MultipleFields {
    ARRAY,
    ITEM_TYPE, //种类(主页中 图片+热卖 中的小方块,十个小图标,文字+图片...)
    TEXT, //定义数据
    IMAGE_URL, //图片地址
    BANNERS,
    SPAN_SIZE,
    ID,
    NAME,
    TAG
}
