/*
 * A list item for multi-layout lists whose fields live in one map. The Builder fills that map
 * through setItemType and setField, and build hands the same map to a new entity. An adapter reads
 * the layout kind through getItemType and the bound values through getField.
 */
package com.brinebex.app.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;

/**
 * 多布局条目: 字段放在一个 map 里 (键多为 MultipleFields), 种类存在 ITEM_TYPE 下.
 */
public class MultipleItemEntity implements MultiItemEntity {

    /**
     * Keeps insertion order, and setting a key twice keeps the last value.
     */
    private final LinkedHashMap<Object, Object> mFields;

    private MultipleItemEntity(LinkedHashMap<Object, Object> fields) {
        mFields = fields;
    }

    public static Builder builer() {
        return new Builder();
    }

    @Override
    public int getItemType() {
        // Unboxes the stored type, so calling it on an entity built without setItemType throws
        // NullPointerException.
        return (Integer) mFields.get(MultipleFields.ITEM_TYPE);
    }

    @SuppressWarnings("unchecked")
    public <T> T getField(Object key) {
        // Unchecked cast: a missing key gives null, and a mismatched type fails with
        // ClassCastException at the caller.
        return (T) mFields.get(key);
    }

    public static class Builder {

        private final LinkedHashMap<Object, Object> mFields = new LinkedHashMap<>();

        public Builder setItemType(int itemType) {
            mFields.put(MultipleFields.ITEM_TYPE, itemType);
            return this;
        }

        public Builder setField(Object key, Object value) {
            mFields.put(key, value);
            return this;
        }

        public MultipleItemEntity build() {
            // Passes the builder's own map, not a copy, so later setField calls on this builder
            // also change the built entity.
            return new MultipleItemEntity(mFields);
        }
    }
}
