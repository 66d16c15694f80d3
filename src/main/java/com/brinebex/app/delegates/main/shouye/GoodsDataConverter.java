/*
 * Turns a JSON reply, held by the base DataConverter, into recycler entities for goods cards.
 * convert reads the "data" object and its "goods_list" array, and builds one MultipleItemEntity
 * per array element, in array order. Each entity mixes the shared MultipleFields keys with the
 * GoodsKeys price fields.
 */
package com.brinebex.app.delegates.main.shouye;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.recycler.DataConverter;
import com.brinebex.app.recycler.MultipleFields;
import com.brinebex.app.recycler.MultipleItemEntity;

import java.util.ArrayList;

public class GoodsDataConverter extends DataConverter {

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        // The reply must hold a "data" object containing a "goods_list" array, since both are
        // dereferenced without checks.
        JSONObject jsonObject = JSON.parseObject(getJsonData());
        final JSONObject data = jsonObject.getJSONObject("data");

        ArrayList<MultipleItemEntity> entities = new ArrayList<>();

        final JSONArray dataList = data.getJSONArray("goods_list");

        for (int i = 0; i < dataList.size(); i++) {
            final JSONObject itemData = dataList.getJSONObject(i);
            // goods_id is unboxed to int, so every element needs it.
            int id = itemData.getInteger("goods_id");
            String text = itemData.getString("goods_name");
            String imageUrl = itemData.getString("goods_thumbnail_url");
            // Prices are stored as text: "" + Integer gives "1990" for 1990, and "null" when the
            // key is absent.
            String min_group_price = "" + itemData.getInteger("min_group_price");
            String coupon_discount = "" + itemData.getInteger("coupon_discount");
            // Read as a double, so 12 becomes "12.0" and 3.5 stays "3.5".
            String estimated_commission = "" + itemData.getDouble("estimated_commission");
            final MultipleItemEntity entity = MultipleItemEntity.builer()
                    .setItemType(3)
                    .setField(MultipleFields.ID, id)
                    .setField(MultipleFields.TEXT, text)
                    .setField(MultipleFields.IMAGE_URL, imageUrl)
                    .setField(GoodsKeys.MIN_GROUP_PRICE, min_group_price)
                    .setField(GoodsKeys.COUPON_DISCOUNT, coupon_discount)
                    .setField(GoodsKeys.ESTIMATED_COMMISSION, estimated_commission)
                    .build();
            entities.add(entity);
        }
        return entities;
    }
}
