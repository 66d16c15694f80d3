// Part of the backend replacement (see ApiServer): cart, own orders, third-party orders, payments, refunds (order.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class OrderApi {
    /** object_type of a payment → the table that holds the object to pay. */
    private static final Map<String, String> PAYABLE = new HashMap<>();

    static {
        PAYABLE.put("order", "orders");
        PAYABLE.put("online_recharge", "online_recharges");
        PAYABLE.put("member_level_order", "member_level_orders");
        PAYABLE.put("fuel_card_balance_recharge", "fuel_card_recharges");
    }

    /** Order states a refund can be applied for, and refund states still in progress. */
    private static final List<String> REFUNDABLE = Arrays.asList("paid", "shipped", "received");
    private static final List<String> ACTIVE = Arrays.asList("under_review", "waiting_for_shipping", "shipped");

    // key the Alipay order strings are signed with (made on first use)
    private static PrivateKey alipayKey;
    private final ApiServer s;
    private final SecureRandom random = new SecureRandom();

    OrderApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // ---------- cart ----------
        s.route("GET", "/api/v1/cart_items", r -> {
            JSONObject user = r.user();
            JSONArray rows = new JSONArray();
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal points = BigDecimal.ZERO;
            for (JSONObject item : s.mine("cart_items", user)) {
                JSONObject row = cartRow(item);
                rows.add(row);
                price = price.add(row.getBigDecimal("price").multiply(BigDecimal.valueOf(row.getIntValue("quantity"))));
                points = points.add(row.getBigDecimal("points").multiply(BigDecimal.valueOf(row.getIntValue("quantity"))));
            }
            JSONObject answer = ApiServer.data(rows);
            answer.put("total_price", money(price));
            answer.put("total_points", points.setScale(1, RoundingMode.HALF_UP).toPlainString());
            return answer;
        });
        s.route("POST", "/api/v1/cart_items", r -> {
            JSONObject user = r.user();
            int skuId = r.intParam("stock_keeping_unit_id", 0);
            int quantity = r.intParam("quantity", 1);
            sku(skuId);
            if (quantity < 1 || quantity > 10) {
                return ApiServer.error("购买数量为1到10件");
            }
            JSONObject item = null;
            for (JSONObject o : s.mine("cart_items", user)) {
                if (o.getIntValue("stock_keeping_unit_id") == skuId) {
                    item = o;
                }
            }
            if (item == null) {
                item = new JSONObject(true);
                item.put("user_id", user.getIntValue("id"));
                item.put("stock_keeping_unit_id", skuId);
                item.put("quantity", quantity);
                s.insert("cart_items", item);
            } else {
                // 已在购物车里的规格只加数量
                item.put("quantity", Math.min(10, item.getIntValue("quantity") + quantity));
            }
            r.status(201);
            return ApiServer.data(cartRow(item));
        });
        s.route("PATCH", "/api/v1/cart_items/{id}", r -> {
            JSONObject item = s.own("cart_items", r.pathInt(0), r.user());
            int quantity = r.intParam("quantity", 0);
            if (quantity < 1 || quantity > 10) {
                return ApiServer.error("购买数量为1到10件");
            }
            item.put("quantity", quantity);
            return ApiServer.data(cartRow(item));
        });
        s.route("DELETE", "/api/v1/cart_items/{id}", r -> {
            s.table("cart_items").remove(s.own("cart_items", r.pathInt(0), r.user()));
            return null;
        });

        // ---------- own orders ----------
        s.route("POST", "/api/v1/orders", r -> {
            JSONObject user = r.user();
            JSONObject address = null;
            for (JSONObject a : s.mine("addresses", user)) {
                if (a.getString("id").equals(r.param("address_id"))) {
                    address = a;
                }
            }
            if (address == null) {
                return ApiServer.error("请选择收货地址");
            }
            List<JSONObject> cart = s.mine("cart_items", user);
            if (cart.isEmpty()) {
                return ApiServer.error("购物车是空的");
            }
            JSONArray items = new JSONArray();
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal points = BigDecimal.ZERO;
            for (JSONObject c : cart) {
                JSONObject item = cartRow(c);
                item.remove("id");
                items.add(item);
                price = price.add(item.getBigDecimal("price").multiply(BigDecimal.valueOf(item.getIntValue("quantity"))));
                points = points.add(item.getBigDecimal("points").multiply(BigDecimal.valueOf(item.getIntValue("quantity"))));
            }
            JSONObject order = new JSONObject(true);
            order.put("user_id", user.getIntValue("id"));
            order.put("state", "pending");
            order.put("address_id", address.getIntValue("id"));
            order.put("contact_name", address.getString("contact_name"));
            order.put("mobile", address.getString("mobile"));
            order.put("address", address.getString("address"));
            order.put("items", items);
            order.put("total_price", money(price));
            order.put("total_points", points.setScale(1, RoundingMode.HALF_UP).toPlainString());
            // 购物车转成订单后清空
            s.table("cart_items").removeAll(cart);
            return placed(r, order);
        });
        s.route("GET", "/api/v1/orders", r -> {
            String state = r.param("state");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.mine("orders", r.user())) {
                if (state == null || state.isEmpty() || state.equals(o.getString("state"))) {
                    rows.add(0, orderView(o));
                }
            }
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("GET", "/api/v1/orders/{id}", r -> ApiServer.data(orderView(s.own("orders", r.pathInt(0), r.user()))));
        // 重新下单：同样的商品、地址和金额再下一张待付款的订单
        s.route("POST", "/api/v1/orders/{id}/reorder", r -> {
            JSONObject old = s.own("orders", r.pathInt(0), r.user());
            JSONObject order = new JSONObject(true);
            for (String key : new String[]{"user_id", "address_id", "contact_name", "mobile", "address", "total_price", "total_points"}) {
                order.put(key, old.get(key));
            }
            JSONArray items = new JSONArray();
            for (Object item : old.getJSONArray("items")) {
                items.add(((JSONObject) item).clone());
            }
            order.put("items", items);
            order.put("state", "pending");
            return placed(r, order);
        });

        // ---------- third-party commission orders ----------
        thirdOrders("/api/v1/tbk/orders", "tbk_orders");
        thirdOrders("/api/v1/jingdong/orders", "jingdong_orders");
        thirdOrders("/api/v1/pinduoduo/orders", "pinduoduo_orders");

        // ---------- payments (the orders stay unpaid: the payment SDKs answer unpaid here) ----------
        s.route("GET", "/api/v1/payments/new", r -> {
            JSONObject user = r.user();
            JSONObject object = payable(r, user);
            if (object == null) {
                return ApiServer.error("该订单无需支付");
            }
            JSONObject data = new JSONObject(true);
            data.put("amount", amount(object));
            String balance = user.getString("fuel_card_balance");
            data.put("account_balance", balance == null ? "0.00" : balance);
            return ApiServer.data(data);
        });
        s.route("POST", "/api/v1/alipay_payments", r -> {
            JSONObject object = payable(r, r.user());
            if (object == null) {
                return ApiServer.error("该订单无需支付");
            }
            JSONObject payment = newPayment(r, object, "alipay");
            JSONObject config = s.db.getJSONObject("payment_config");
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", payment.getString("out_trade_no"));
            biz.put("total_amount", payment.getString("amount"));
            biz.put("subject", payment.getString("subject"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", config.getString("alipay_app_id"));
            p.put("biz_content", biz.toJSONString());
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("sign_type", "RSA2");
            p.put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            p.put("version", "1.0");
            StringBuilder orderString = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                orderString.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            orderString.append("sign=").append(URLEncoder.encode(alipaySign(join(p)), "UTF-8"));
            JSONObject data = new JSONObject(true);
            data.put("id", payment.getIntValue("id"));
            data.put("payment_parameters", orderString.toString());
            r.status(201);
            return ApiServer.data(data);
        });
        s.route("POST", "/api/v1/wxpay_payments", r -> {
            JSONObject object = payable(r, r.user());
            if (object == null) {
                return ApiServer.error("该订单无需支付");
            }
            JSONObject payment = newPayment(r, object, "wxpay");
            JSONObject config = s.db.getJSONObject("payment_config");
            Map<String, String> p = new TreeMap<>();
            p.put("appid", config.getString("wxpay_app_id"));
            p.put("partnerid", config.getString("wxpay_partner_id"));
            // The prepay id is made locally from the time and random hex. In real WeChat Pay the
            // server gets prepay_id from WeChat's unified order call, so WeChat does not know this
            // id and the app-side payment cannot go through.
            p.put("prepayid", "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + hex(8));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", hex(16));
            p.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    (join(p) + "&key=" + config.getString("wxpay_key")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : md5) {
                sign.append(String.format("%02X", b));
            }
            payment.put("prepay_id", p.get("prepayid"));
            JSONObject data = new JSONObject(true);
            data.putAll(p);
            data.put("sign", sign.toString());
            r.status(201);
            return ApiServer.data(data);
        });

        // ---------- refunds ----------
        s.route("GET", "/api/v1/refund_reasons", r -> {
            r.user();
            String needReturn = r.param("need_return");
            JSONArray reasons = new JSONArray();
            for (Object o : s.table("refund_reasons")) {
                // need_return null: 仅退款和退货退款都可选
                Boolean only = ((JSONObject) o).getBoolean("need_return");
                if (needReturn == null || only == null || only == Boolean.parseBoolean(needReturn)) {
                    reasons.add(((JSONObject) o).getString("content"));
                }
            }
            return ApiServer.data(reasons);
        });
        s.route("GET", "/api/v1/refunds/new", r -> {
            JSONObject data = new JSONObject(true);
            data.put("order", orderSummary(refundOrder(r, r.user())));
            return ApiServer.data(data);
        });
        s.route("POST", "/api/v1/refunds", r -> {
            JSONObject user = r.user();
            JSONObject order = refundOrder(r, user);
            String state = order.getString("state");
            boolean needReturn = Boolean.parseBoolean(r.param("need_return"));
            if (!REFUNDABLE.contains(state)) {
                return ApiServer.error("该订单不能申请退款");
            }
            // 未发货只能仅退款，已收货只能退货退款
            if (needReturn ? "paid".equals(state) : "received".equals(state)) {
                return ApiServer.error(needReturn ? "订单还未发货，请选择仅退款" : "订单已收货，请选择退货退款");
            }
            for (JSONObject other : s.mine("refunds", user)) {
                if (other.getIntValue("order_id") == order.getIntValue("id") && ACTIVE.contains(other.getString("state"))) {
                    return ApiServer.error("该订单已有退款申请在处理中");
                }
            }
            String invalid = invalidApplication(r, order);
            if (invalid != null) {
                return ApiServer.error(invalid);
            }
            JSONObject refund = new JSONObject(true);
            refund.put("user_id", user.getIntValue("id"));
            refund.put("state", "under_review");
            refund.put("order_type", "order");
            refund.put("order_id", order.getIntValue("id"));
            refund.put("need_return", needReturn);
            refund.put("credentials", new JSONArray());
            fillApplication(refund, r);
            refund.put("contact_number", s.db.getJSONObject("refund_config").getString("contact_number"));
            refund.put("created_at", refund.getString("updated_at"));
            s.insert("refunds", refund);
            refund.put("number", "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%04d", refund.getIntValue("id")));
            r.status(201);
            return ApiServer.data(refundView(refund));
        });
        s.route("GET", "/api/v1/refunds/{id}", r -> ApiServer.data(refundView(s.own("refunds", r.pathInt(0), r.user()))));
        s.route("GET", "/api/v1/refunds/{id}/edit", r -> {
            JSONObject refund = s.own("refunds", r.pathInt(0), r.user());
            if (!"under_review".equals(refund.getString("state"))) {
                return ApiServer.error("商家已处理该申请，不能修改");
            }
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"id", "need_return", "amount", "reason", "remark"}) {
                data.put(key, refund.get(key));
            }
            data.put("order", orderSummary(s.find("orders", refund.getIntValue("order_id"))));
            return ApiServer.data(data);
        });
        s.route("PUT", "/api/v1/refunds/{id}", r -> {
            JSONObject refund = s.own("refunds", r.pathInt(0), r.user());
            if (!"under_review".equals(refund.getString("state"))) {
                return ApiServer.error("商家已处理该申请，不能修改");
            }
            String invalid = invalidApplication(r, s.find("orders", refund.getIntValue("order_id")));
            if (invalid != null) {
                return ApiServer.error(invalid);
            }
            fillApplication(refund, r);
            return ApiServer.data(refundView(refund));
        });
        s.route("PATCH", "/api/v1/refunds/{id}/cancel",
                r -> move(s.own("refunds", r.pathInt(0), r.user()), "canceled", "under_review", "waiting_for_shipping"));
        s.route("PUT", "/api/v1/refunds/{id}/logistics", r -> {
            JSONObject refund = s.own("refunds", r.pathInt(0), r.user());
            if (!"waiting_for_shipping".equals(refund.getString("state"))) {
                return ApiServer.error("当前退款状态不能填写物流");
            }
            for (String key : new String[]{"express", "tracking_number", "sender_number"}) {
                if (r.param(key) == null || r.param(key).trim().isEmpty()) {
                    return ApiServer.error("请填写完整的物流信息");
                }
            }
            if (!r.files.containsKey("credentials[]")) {
                return ApiServer.error("请上传凭证");
            }
            JSONObject logistics = refund.getJSONObject("logistics");
            for (String key : new String[]{"express", "tracking_number", "sender_number", "remark"}) {
                logistics.put(key, r.param(key));
            }
            logistics.put("credentials", r.files.get("credentials[]"));
            return move(refund, "shipped", "waiting_for_shipping");
        });

        // ---------- the merchant's side of a refund (no app screen; a run or test calls it) ----------
        // approve=true: 仅退款直接退款完成，退货退款等买家寄回（给出退货地址）; approve=false: 驳回
        s.route("POST", "/api/v1/test/refunds/{id}/review", r -> {
            JSONObject refund = s.find("refunds", r.pathInt(0));
            if (!Boolean.parseBoolean(r.param("approve"))) {
                return move(refund, "rejected", "under_review");
            }
            boolean needReturn = refund.getBooleanValue("need_return");
            if (needReturn && "under_review".equals(refund.getString("state"))) {
                JSONObject logistics = new JSONObject(true);
                for (String key : new String[]{"receiver_name", "receiver_number", "return_address"}) {
                    logistics.put(key, s.db.getJSONObject("refund_config").getString(key));
                }
                refund.put("logistics", logistics);
            }
            return move(refund, needReturn ? "waiting_for_shipping" : "finished", "under_review");
        });
        // 商家收到退货后退款
        s.route("POST", "/api/v1/test/refunds/{id}/receive", r -> move(s.find("refunds", r.pathInt(0)), "finished", "shipped"));
    }

    /** {product, sku} of a stock keeping unit of the products (shop.json), or HTTP 404. */
    private JSONObject[] sku(int id) {
        for (Object p : s.table("products")) {
            JSONArray skus = ((JSONObject) p).getJSONArray("stock_keeping_units");
            for (int i = 0; skus != null && i < skus.size(); i++) {
                if (skus.getJSONObject(i).getIntValue("id") == id) {
                    return new JSONObject[]{(JSONObject) p, skus.getJSONObject(i)};
                }
            }
        }
        throw new ApiServer.Status(404);
    }

    /** A cart item as the cart lists it: the product's name and image, the SKU's price, points and specification values. */
    private JSONObject cartRow(JSONObject item) {
        JSONObject[] ps = sku(item.getIntValue("stock_keeping_unit_id"));
        JSONObject product = ps[0];
        JSONObject sku = ps[1];
        JSONArray values = new JSONArray();
        JSONArray ids = sku.getJSONArray("specification_value_ids");
        JSONArray specs = product.getJSONArray("specifications");
        for (int i = 0; specs != null && i < specs.size(); i++) {
            JSONArray vs = specs.getJSONObject(i).getJSONArray("values");
            for (int j = 0; vs != null && j < vs.size(); j++) {
                if (ids != null && ids.contains(vs.getJSONObject(j).getIntValue("id"))) {
                    JSONObject v = new JSONObject(true);
                    v.put("content", vs.getJSONObject(j).getString("content"));
                    values.add(v);
                }
            }
        }
        String image = product.getString("image_url");
        JSONArray images = product.getJSONArray("images");
        if (image == null && images != null && !images.isEmpty()) {
            image = images.getJSONObject(0).getString("url");
        }
        JSONObject row = new JSONObject(true);
        row.put("id", item.getIntValue("id"));
        row.put("product_id", product.getIntValue("id"));
        row.put("stock_keeping_unit_id", sku.getIntValue("id"));
        row.put("product_name", product.getString("name"));
        row.put("image_url", image == null ? "" : image);
        row.put("price", money(sku.getBigDecimal("price")));
        BigDecimal points = sku.getBigDecimal("points");
        row.put("points", (points == null ? BigDecimal.ZERO : points).setScale(1, RoundingMode.HALF_UP).toPlainString());
        row.put("quantity", item.getIntValue("quantity"));
        row.put("specification_values", values);
        return row;
    }

    /** An order as the app gets it: with refund_id, the id of its latest refund (null when it has none). */
    private JSONObject orderView(JSONObject order) {
        JSONObject view = new JSONObject(true);
        view.putAll(order);
        Integer refundId = null;
        for (Object o : s.table("refunds")) {
            JSONObject refund = (JSONObject) o;
            String type = refund.getString("order_type");
            if (refund.getIntValue("order_id") == order.getIntValue("id") && (type == null || type.equals("order"))) {
                refundId = refund.getIntValue("id");
            }
        }
        view.put("refund_id", refundId);
        return view;
    }

    /** Stores a new unpaid order, numbered by the time it is placed and its id, and answers it (201). */
    private JSONObject placed(ApiServer.Req r, JSONObject order) {
        order.put("paid_amount", "0.00");
        order.put("created_at", now());
        s.insert("orders", order);
        order.put("number", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", order.getIntValue("id")));
        r.status(201);
        return ApiServer.data(orderView(order));
    }

    /** The user's order named by order_type / order_id (only own orders, "order"), or HTTP 404. */
    private JSONObject refundOrder(ApiServer.Req r, JSONObject user) {
        String id = r.param("order_id");
        if (!"order".equals(r.param("order_type")) || id == null || !id.matches("\\d+")) {
            throw new ApiServer.Status(404);
        }
        return s.own("orders", Integer.parseInt(id), user);
    }

    /** What the refund screens show of an order: its number, state, paid amount and items. */
    private static JSONObject orderSummary(JSONObject order) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "number", "state", "paid_amount", "items"}) {
            o.put(key, order.get(key));
        }
        return o;
    }

    /** A refund as the app gets it: with its order's summary. */
    private JSONObject refundView(JSONObject refund) {
        JSONObject view = new JSONObject(true);
        view.putAll(refund);
        view.remove("user_id");
        view.put("order", orderSummary(s.find("orders", refund.getIntValue("order_id"))));
        return view;
    }

    /** Why an application (amount, reason) can't be taken, or null. */
    private static String invalidApplication(ApiServer.Req r, JSONObject order) {
        String amount = r.param("amount");
        if (amount == null || !amount.trim().matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount.trim()).signum() <= 0) {
            return "请输入正确的退款金额";
        }
        if (new BigDecimal(amount.trim()).compareTo(order.getBigDecimal("paid_amount")) > 0) {
            return "退款金额不能超过实付金额￥" + money(order.getBigDecimal("paid_amount"));
        }
        if (r.param("reason") == null || r.param("reason").trim().isEmpty()) {
            return "请选择退款原因";
        }
        return null;
    }

    /** Takes amount, reason, remark and (when sent) the credential photos of an application. */
    private static void fillApplication(JSONObject refund, ApiServer.Req r) {
        refund.put("amount", money(new BigDecimal(r.param("amount").trim())));
        refund.put("reason", r.param("reason"));
        refund.put("remark", r.param("remark"));
        if (r.files.containsKey("credentials[]")) {
            refund.put("credentials", r.files.get("credentials[]"));
        }
        refund.put("updated_at", now());
    }

    /**
     * Moves a refund from one of the states `from` to `to` and answers it; a finished refund closes
     * its order. From any other state: a business error.
     */
    private Object move(JSONObject refund, String to, String... from) {
        if (!Arrays.asList(from).contains(refund.getString("state"))) {
            return ApiServer.error("当前退款状态不能进行此操作");
        }
        refund.put("state", to);
        refund.put("updated_at", now());
        if (to.equals("finished")) {
            s.find("orders", refund.getIntValue("order_id")).put("state", "closed");
        }
        return ApiServer.data(refundView(refund));
    }

    /** GET path: the user's commission orders of one platform, newest first, paged. */
    private void thirdOrders(String path, String table) {
        s.route("GET", path, r -> {
            List<JSONObject> rows = s.mine(table, r.user());
            rows.sort((a, b) -> b.getString("created_at").compareTo(a.getString("created_at")));
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });
    }

    /** The user's object named by object_type / object_id (or HTTP 404); null when it is no longer to be paid. */
    private JSONObject payable(ApiServer.Req r, JSONObject user) {
        String table = PAYABLE.get(r.param("object_type"));
        String id = r.param("object_id");
        if (table == null || id == null || !id.matches("\\d+")) {
            throw new ApiServer.Status(404);
        }
        JSONObject object = s.own(table, Integer.parseInt(id), user);
        if (table.equals("orders") && !"pending".equals(object.getString("state"))) {
            return null;
        }
        return object;
    }

    /** The amount to pay for an object (an order's total, a recharge's amount). */
    private static String amount(JSONObject object) {
        for (String key : new String[]{"total_price", "amount_to_be_paid", "amount", "price"}) {
            if (object.get(key) != null) {
                return money(object.getBigDecimal(key));
            }
        }
        return "0.00";
    }

    /** A payment record (unpaid until the payment platform reports it, which the stand-ins never do). */
    private JSONObject newPayment(ApiServer.Req r, JSONObject object, String method) {
        JSONObject payment = new JSONObject(true);
        payment.put("user_id", object.getIntValue("user_id"));
        payment.put("object_type", r.param("object_type"));
        payment.put("object_id", object.getIntValue("id"));
        payment.put("method", method);
        payment.put("amount", amount(object));
        payment.put("subject", "order".equals(r.param("object_type")) ? "订单" + object.getString("number") : "充值");
        payment.put("state", "pending");
        payment.put("created_at", now());
        s.insert("payments", payment);
        payment.put("out_trade_no", "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", payment.getIntValue("id")));
        return payment;
    }

    private static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = sorted.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            sb.append(e.getKey()).append('=').append(e.getValue()).append(it.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

    /** RSA2 (SHA256withRSA) signature of the sorted parameters, as Alipay order strings carry. */
    private static synchronized String alipaySign(String content) throws Exception {
        // The key is a fresh 2048-bit RSA pair made in this process and lost on restart. A real
        // Alipay order string is signed with the merchant's app private key, whose public key is
        // registered with Alipay, so Alipay itself would reject these signatures.
        if (alipayKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            alipayKey = g.generateKeyPair().getPrivate();
        }
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(alipayKey);
        sig.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }
}
