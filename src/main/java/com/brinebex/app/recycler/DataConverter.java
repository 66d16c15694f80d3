/*
 * Holds a JSON string set through a chainable setter and hands it to subclasses, throwing when it
 * is null or empty, so they can turn it into a list of MultipleItemEntity.
 */
package com.brinebex.app.recycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串转换为list集合装进实体类
 */
public abstract class DataConverter {
    //转换后的实体集合
    protected final List<MultipleItemEntity> ENTITIES = new ArrayList<>();

    //json中的data/data
    private String mJsonData = null;

    public DataConverter setJsonData(String json) {
        mJsonData = json;
        return this;
    }

    //获取到json数据
    protected String getJsonData() {
        if (mJsonData == null || mJsonData.isEmpty()) {
            throw new NullPointerException("DATA IS NULL!");
        }
        return mJsonData;
    }

    //转换数据
    public abstract ArrayList<MultipleItemEntity> convert();
}
