// Part of the backend replacement (see ApiServer): home tab, categories, search, goods details (shop.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class ShopApi {
    /** 本应用在拼多多推广的推广位 */
    private static final String PDD_PID = "10001_200001";
    /** 服务器所在时区（限时购的场次按它的日期算） */
    private static final ZoneOffset CHINA = ZoneOffset.ofHours(8);

    private final ApiServer s;

    ShopApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // 轮播图、滚动消息：按 tag（home、dashboard ...）取，按 position 排好分页
        s.route("GET", "/api/v1/ad_pictures", r -> ApiServer.data(ApiServer.page(tagged("ad_pictures", r.param("tag")),
                r.intParam("page", 1), r.intParam("size", 10))));
        s.route("GET", "/api/v1/rolling_messages", r -> ApiServer.data(ApiServer.page(tagged("rolling_messages", r.param("tag")),
                r.intParam("page", 1), r.intParam("size", 10))));
        // 首页加油图（GIF）
        s.route("GET", "/api/v1/promotion_banner_pictures", r -> ApiServer.data(s.table("promotion_banner_pictures")));

        // 促销品：限时购、推荐、热门，名称和图片取自商品；限时购是每天的场次，到当天 24 点（东八区）结束
        s.route("GET", "/api/v1/promotions", r -> {
            String endAt = LocalDate.now(CHINA).plusDays(1).atStartOfDay().atOffset(CHINA)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
            JSONArray out = new JSONArray();
            for (Object o : s.table("promotions")) {
                JSONObject promotion = (JSONObject) o;
                JSONObject product = s.find("products", promotion.getIntValue("product_id"));
                JSONObject row = new JSONObject(true);
                row.put("type", promotion.getString("type"));
                row.put("product_id", product.getIntValue("id"));
                row.put("product_name", product.getString("name"));
                row.put("price", promotion.containsKey("price") ? promotion.getString("price") : minPrice(product));
                row.put("image_url", firstImage(product));
                if ("FlashSaleProduct".equals(promotion.getString("type"))) {
                    row.put("end_at", endAt);
                }
                out.add(row);
            }
            return ApiServer.data(out);
        });

        // 自营商品搜索：名称含关键词（首页不带关键词，搜索页用 key），分页；价格是最低的 sku 价，图片是第一张
        s.route("GET", "/api/v1/products/search", r -> {
            String key = r.param("key") != null ? r.param("key") : r.param("keyword");
            List<JSONObject> found = new ArrayList<>();
            for (Object o : s.table("products")) {
                JSONObject product = (JSONObject) o;
                if (key == null || key.isEmpty() || product.getString("name").contains(key)) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", product.getIntValue("id"));
                    row.put("name", product.getString("name"));
                    row.put("price", minPrice(product));
                    row.put("image_url", firstImage(product));
                    found.add(row);
                }
            }
            return ApiServer.data(ApiServer.page(found, r.intParam("page", 1), r.intParam("size", 20)));
        });

        // 拼多多商品搜索：名称含关键词（没有关键词时全部），价格、券以分为单位
        s.route("GET", "/api/v1/pinduoduo/goods_search", r -> {
            String keyword = r.param("keyword");
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("pinduoduo_goods")) {
                if (keyword == null || ((JSONObject) o).getString("goods_name").contains(keyword)) {
                    found.add(o);
                }
            }
            JSONObject data = new JSONObject();
            data.put("goods_list", ApiServer.page(found, r.intParam("page", 1), r.intParam("size", 10)));
            return ApiServer.data(data);
        });

        // 京东商品搜索（要登录：返现记到用户）：回答是商品数组
        s.route("GET", "/api/v1/jingdong/products", r -> {
            r.user();
            String keyword = r.param("keyword");
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("jingdong_products")) {
                if (keyword == null || ((JSONObject) o).getString("wareName").contains(keyword)) {
                    found.add(o);
                }
            }
            return ApiServer.page(found, r.intParam("page", 1), r.intParam("page_size", 10));
        });

        // 京东推广链接：把京东页面转成带本用户推广位的链接
        s.route("GET", "/api/v1/jingdong/promotion_url", r -> {
            JSONObject user = r.user();
            String url = r.param("original_url");
            if (url == null || !url.matches("https?://[^/]*jd\\.com/.*")) {
                return ApiServer.error("不是京东的链接");
            }
            JSONObject data = new JSONObject();
            data.put("click_url", "https://union-click.jd.example/jdc?sub_union_id=" + user.getIntValue("id")
                    + "&to=" + URLEncoder.encode(url, "UTF-8"));
            return ApiServer.data(data);
        });

        // 淘宝开放平台（TBChildDelegate 直接调用的 /router/rest）：验签后按关键词、是否天猫、佣金率下限（万分比）
        // 搜淘宝客商品
        s.route("POST", "/router/rest", this::taobaoRouter);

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

    /** 这个 tag 的行，按 position 排 */
    private List<JSONObject> tagged(String table, String tag) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (((JSONObject) o).getString("tag").equals(tag)) {
                rows.add((JSONObject) o);
            }
        }
        rows.sort((a, b) -> a.getIntValue("position") - b.getIntValue("position"));
        return rows;
    }

    private static String minPrice(JSONObject product) {
        String range = rangePrice(product.getJSONArray("stock_keeping_units"));
        return range.contains("-") ? range.substring(0, range.indexOf('-')) : range;
    }

    private static String firstImage(JSONObject product) {
        JSONArray images = product.getJSONArray("images");
        return images.isEmpty() ? "" : images.getJSONObject(0).getString("url");
    }

    private Object taobaoRouter(ApiServer.Req r) throws Exception {
        JSONObject app = null;
        for (Object o : s.table("taobao_apps")) {
            if (((JSONObject) o).getString("app_key").equals(r.param("app_key"))) {
                app = (JSONObject) o;
            }
        }
        if (app == null) {
            return topError(29, "Invalid app Key", "app_key 不存在");
        }
        if (!topSign(r, app.getString("app_secret")).equals(r.param("sign"))) {
            return topError(25, "Invalid signature", "签名不对");
        }
        // This router answers only taobao.tbk.dg.material.optional. The Taobao open platform
        // serves many methods and also checks parameters such as timestamp, format and v, which
        // are ignored here.
        if (!"taobao.tbk.dg.material.optional".equals(r.param("method"))) {
            return topError(22, "Invalid method", "不支持的方法 " + r.param("method"));
        }
        if (!app.getJSONArray("adzone_ids").contains(r.param("adzone_id"))) {
            return topError(15, "Remote service error", "推广位不属于这个应用");
        }
        // The search filters only by keyword in the title, Tmall sellers (user_type 1) and a
        // commission-rate floor. The real material search also takes further filters, such as sort
        // order and price range, and these are ignored here.
        String q = r.param("q");
        boolean tmall = "true".equals(r.param("is_tmall"));
        List<Object> found = new ArrayList<>();
        for (Object o : s.table("taobao_items")) {
            JSONObject item = (JSONObject) o;
            if ((q == null || item.getString("title").contains(q)) && (!tmall || item.getIntValue("user_type") == 1)
                    && item.getIntValue("commission_rate") >= r.intParam("start_tk_rate", 0)) {
                found.add(item);
            }
        }
        JSONObject resultList = new JSONObject();
        resultList.put("map_data", ApiServer.page(found, r.intParam("page_no", 1), r.intParam("page_size", 20)));
        JSONObject response = new JSONObject(true);
        response.put("total_results", found.size());
        response.put("result_list", resultList);
        JSONObject body = new JSONObject();
        body.put("tbk_dg_material_optional_response", response);
        return body;
    }

    /** 开放平台签名：除 sign 外的参数按名字排序拼 key+value（空值不参与），hmac 为 HMAC-MD5，否则 MD5(secret+串+secret)，大写十六进制 */
    private static String topSign(ApiServer.Req r, String secret) throws Exception {
        String[] keys = r.params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            String value = r.params.get(key);
            if (!key.equals("sign") && !key.isEmpty() && value != null && !value.isEmpty()) {
                query.append(key).append(value);
            }
        }
        byte[] bytes;
        if ("hmac".equals(r.param("sign_method"))) {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            bytes = mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            bytes = java.security.MessageDigest.getInstance("MD5")
                    .digest((secret + query + secret).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : bytes) {
            sign.append(String.format("%02X", b & 0xff));
        }
        return sign.toString();
    }

    private static JSONObject topError(int code, String msg, String subMsg) {
        JSONObject error = new JSONObject(true);
        error.put("code", code);
        error.put("msg", msg);
        error.put("sub_msg", subMsg);
        JSONObject body = new JSONObject();
        body.put("error_response", error);
        return body;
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
