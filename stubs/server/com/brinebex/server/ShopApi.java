// Part of the backend replacement (see ApiServer): home tab, categories, search, goods details (shop.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

class ShopApi {
    /** 本应用在拼多多推广的推广位 */
    private static final String PDD_PID = "10001_200001";

    private final ApiServer s;

    ShopApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // 商品分类：一级分类带主图和二级分类（首页分类tab、分类页、搜索的默认关键词）
        s.route("GET", "/api/v1/product_categories", r -> ApiServer.data(s.table("product_categories")));

        // 自营商品详情：图片、规格和 sku；range_price 是各 sku 的最低价到最高价。
        // id 只认数字，products/search 等同级路径不会落到这里
        s.route("GET", "/api/v1/products/(\\d+)", r -> {
            JSONObject product = s.find("products", r.pathInt(0));
            JSONObject data = new JSONObject(true);
            data.put("id", product.getIntValue("id"));
            data.put("category_id", product.getIntValue("category_id"));
            data.put("name", product.getString("name"));
            data.put("description", product.getString("description"));
            data.put("range_price", rangePrice(product.getJSONArray("stock_keeping_units")));
            data.put("images", product.getJSONArray("images"));
            data.put("specifications", product.getJSONArray("specifications"));
            data.put("stock_keeping_units", product.getJSONArray("stock_keeping_units"));
            return ApiServer.data(data);
        });

        // 拼多多商品详情（按 goods_id）
        s.route("GET", "/api/v1/pinduoduo/goods_detail", r -> ApiServer.data(pddGoods(r.param("goods_id"))));

        // 拼多多推广链接：带上用户，经它下的单算到这个用户
        s.route("GET", "/api/v1/pinduoduo/promotion_url", r -> {
            JSONObject user = r.user();
            JSONObject goods = pddGoods(r.param("goods_id"));
            JSONObject data = new JSONObject(true);
            data.put("goods_id", goods.getLongValue("goods_id"));
            data.put("click_url", "https://mobile.pdd.example/duo_coupon_landing.html?goods_id=" + goods.getLongValue("goods_id")
                    + "&pid=" + PDD_PID + "&customParameters=" + user.getIntValue("id"));
            return ApiServer.data(data);
        });
    }

    /** "59.00"，或 "59.00-69.00" */
    private static String rangePrice(JSONArray skus) {
        BigDecimal min = null, max = null;
        for (int i = 0; i < skus.size(); i++) {
            BigDecimal price = new BigDecimal(skus.getJSONObject(i).getString("price"));
            min = min == null || price.compareTo(min) < 0 ? price : min;
            max = max == null || price.compareTo(max) > 0 ? price : max;
        }
        if (min == null) {
            return "";
        }
        return min.compareTo(max) == 0 ? min.toPlainString() : min.toPlainString() + "-" + max.toPlainString();
    }

    /** 这个 goods_id 的拼多多商品，或 HTTP 404 */
    private JSONObject pddGoods(String goodsId) {
        for (Object o : s.table("pinduoduo_goods")) {
            JSONObject goods = (JSONObject) o;
            if (String.valueOf(goods.getLongValue("goods_id")).equals(goodsId)) {
                return goods;
            }
        }
        throw new ApiServer.Status(404);
    }
}
