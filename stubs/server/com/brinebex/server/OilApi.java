// Part of the backend replacement (see ApiServer): fuel hub: stations, station detail, fuel orders, fuel-card recharge, member levels (oil.json).
// It also serves the stations' H5 pay pages (/h5/fuel/...), standing in for the fuel platforms' web pages.
package com.brinebex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

class OilApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** 只列出这个半径（公里）内的油站 */
    private static final double NEAR_KM = 50;
    /** H5 页通过 czb.setExtraInfoHead 让 App 在之后的请求里带上的头 */
    private static final String SESSION_HEADER = "X-Fuel-Session";
    private final ApiServer s;
    private final SecureRandom random = new SecureRandom();

    OilApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // 地点搜索（代替高德 POI 搜索）：名称或地址含 keyword 的地点；带 latitude/longitude 时加上
        // distance（米）并按近到远排
        s.route("GET", "/api/v1/places", r -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
            String lat = r.param("latitude"), lng = r.param("longitude");
            boolean hasPosition = lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty();
            List<JSONObject> out = new ArrayList<>();
            for (Object o : s.table("places")) {
                JSONObject place = (JSONObject) o;
                if (place.getString("name").contains(keyword) || place.getString("address").contains(keyword)) {
                    JSONObject row = new JSONObject(new LinkedHashMap<>(place));
                    if (hasPosition) {
                        row.put("distance", Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng),
                                place.getDoubleValue("lat"), place.getDoubleValue("lng"))));
                    }
                    out.add(row);
                }
            }
            if (hasPosition) {
                out.sort(Comparator.comparingLong(p -> p.getLongValue("distance")));
            }
            return ApiServer.data(out);
        });

        // ---------- 附近油站：卖 oil_code 的、NEAR_KM 内的油站，按距离（dist）或该油号价格（price）排，可按品牌筛 ----------
        s.route("GET", "/api/v1/gas_stations", r -> {
            double lat = Double.parseDouble(r.param("latitude"));
            double lng = Double.parseDouble(r.param("longitude"));
            String type = r.param("station_type");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("gas_stations")) {
                JSONObject st = (JSONObject) o;
                JSONObject oil = oil(st, r.param("oil_code"));
                double km = distance(lat, lng, st.getDoubleValue("latitude"), st.getDoubleValue("longitude")) / 1000;
                if (oil == null || km > NEAR_KM || (type != null && !type.equals(st.getString("station_type")))) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"id", "channel", "name", "address", "latitude", "longitude"}) {
                    row.put(k, st.get(k));
                }
                row.put("dist", BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP));
                row.put("price", oil.getString("price"));
                row.put("price_official", oil.getString("price_official"));
                rows.add(row);
            }
            Comparator<JSONObject> byDist = Comparator.comparing(o -> o.getBigDecimal("dist"));
            rows.sort("price".equals(r.param("order")) ? Comparator.<JSONObject, BigDecimal>comparing(o -> o.getBigDecimal("price")).thenComparing(byDist) : byDist);
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 20)));
        });

        // ---------- 油卡余额与加油订单合计（已支付的订单）----------
        s.route("GET", "/api/v1/fuel_card_balance", r -> {
            JSONObject user = r.user();
            BigDecimal paid = BigDecimal.ZERO, discount = BigDecimal.ZERO;
            for (JSONObject o : s.mine("gas_orders", user)) {
                if ("已支付".equals(o.getString("state"))) {
                    paid = paid.add(o.getBigDecimal("paid_amount"));
                    discount = discount.add(o.getBigDecimal("discount_amount"));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("fuel_card_balance", money(balance(user)));
            data.put("total_paid_amount", money(paid));
            data.put("total_discount_amount", money(discount));
            return ApiServer.data(data);
        });

        // ---------- 团油：油站的油品、油号、价格与油枪 ----------
        s.route("POST", "/api/v1/tuan_you_api/query_price_by_phone", r -> {
            r.user();
            JSONObject st = station(r.param("gasIds"), "tuanyou");
            JSONArray types = new JSONArray();
            for (Object o : st.getJSONArray("oils")) {
                JSONObject oil = (JSONObject) o;
                JSONObject type = null;
                for (Object t : types) {
                    if (((JSONObject) t).getIntValue("oilType") == oil.getIntValue("oil_type")) {
                        type = (JSONObject) t;
                    }
                }
                if (type == null) {
                    type = new JSONObject(true);
                    type.put("oilType", oil.getIntValue("oil_type"));
                    type.put("oilNos", new JSONArray());
                    types.add(type);
                }
                JSONObject no = new JSONObject(true);
                no.put("oilNo", oil.getIntValue("oil_no"));
                no.put("oilName", oil.getString("name"));
                no.put("priceYfq", oil.getString("price"));
                no.put("priceOfficial", oil.getString("price_official"));
                JSONArray guns = new JSONArray();
                for (Object g : oil.getJSONArray("guns")) {
                    JSONObject gun = new JSONObject();
                    gun.put("gunNo", g);
                    guns.add(gun);
                }
                no.put("gunNos", guns);
                type.getJSONArray("oilNos").add(no);
            }
            JSONObject gas = new JSONObject(true);
            gas.put("gasId", st.getString("id"));
            gas.put("gasName", st.getString("name"));
            gas.put("gasAddress", st.getString("address"));
            gas.put("oilPriceList", types);
            JSONArray result = new JSONArray();
            result.add(gas);
            JSONObject answer = new JSONObject(true);
            answer.put("code", 200);
            answer.put("result", result);
            return answer;
        });
        // 团油：某把油枪的 H5 支付页地址
        s.route("POST", "/api/v1/tuan_you_api/open_redirection_url", r -> {
            JSONObject user = r.user();
            JSONObject st = station(r.param("gasId"), "tuanyou");
            JSONObject oil = null;
            for (Object o : st.getJSONArray("oils")) {
                if (((JSONObject) o).getJSONArray("guns").contains(r.intParam("gunNo", 0))) {
                    oil = (JSONObject) o;
                }
            }
            if (oil == null) {
                return ApiServer.error("油枪不存在");
            }
            JSONObject session = session(user, st, st.getString("latitude"), st.getString("longitude"));
            session.put("oil_code", oil.getString("name"));
            session.put("gun_no", r.intParam("gunNo", 0));
            JSONObject url = new JSONObject();
            url.put("url", pageUrl(r, session));
            JSONObject answer = new JSONObject(true);
            answer.put("code", 200);
            answer.put("result", url);
            return answer;
        });
        // 易加油：油站的 H5 页地址；页上的导航终点是传来的坐标（油站的）
        s.route("GET", "/api/v1/ejiayou_api/station_url", r -> {
            JSONObject user = r.user();
            JSONObject st = station(r.param("station_id"), "ejiayou");
            if (blank(r.param("latitude")) || blank(r.param("longitude"))) {
                return ApiServer.error("缺少油站坐标");
            }
            JSONObject data = new JSONObject();
            data.put("url", pageUrl(r, session(user, st, r.param("latitude"), r.param("longitude"))));
            return ApiServer.data(data);
        });

        // ---------- H5 支付页：团油的页在 App 的 CustomNavigationDelegate 里打开（有 czb 桥），易加油的在 WebH5Delegate 里 ----------
        // 按机显金额用油卡付款：付 金额×油站价/国标价，生成已支付的加油订单
        s.route("GET", "/h5/fuel/pay", r -> {
            String code = r.header(SESSION_HEADER) != null ? r.header(SESSION_HEADER) : r.param("session");
            JSONObject session = sessionOf(code);
            if (session == null) {
                return html(r, page("请从 App 重新进入加油页面"));
            }
            if (session.getBooleanValue("used")) {
                return html(r, page("该笔加油已支付"));
            }
            JSONObject st = s.find("gas_stations", session.getIntValue("station_id"));
            String oilCode = session.containsKey("oil_code") ? session.getString("oil_code") : r.param("oil");
            JSONObject oil = oil(st, oilCode);
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.param("amount")).setScale(2, RoundingMode.HALF_UP);
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (oil == null || amount.signum() <= 0 || amount.compareTo(new BigDecimal("2000")) > 0) {
                return html(r, page("请选择油号和不超过 2000 元的金额"));
            }
            JSONObject user = s.find("users", session.getIntValue("user_id"));
            BigDecimal paid = amount.multiply(oil.getBigDecimal("price")).divide(oil.getBigDecimal("price_official"), 2, RoundingMode.HALF_UP);
            if (balance(user).compareTo(paid) < 0) {
                return html(r, page("油卡余额不足，需支付 ¥" + money(paid) + "，余额 ¥" + money(balance(user))));
            }
            user.put("fuel_card_balance", money(balance(user).subtract(paid)));
            ledger(user, paid.negate(), "加油消费");
            session.put("used", true);
            String now = LocalDateTime.now().format(TIME);
            JSONObject order = new JSONObject(true);
            order.put("user_id", user.getIntValue("id"));
            order.put("channel", st.getString("channel"));
            order.put("station_id", st.getIntValue("id"));
            order.put("station_name", st.getString("name"));
            order.put("oil_code", oil.getString("name"));
            order.put("gun_no", session.get("gun_no"));
            order.put("amount", money(amount));
            order.put("paid_amount", money(paid));
            order.put("discount_amount", money(amount.subtract(paid)));
            order.put("state", "已支付");
            order.put("paid_at", now);
            s.insert("gas_orders", order);
            order.put("sn", (st.getString("channel").equals("tuanyou") ? "TY" : "EJ")
                    + now.replaceAll("\\D", "") + String.format("%04d", order.getIntValue("id")));
            return html(r, page("支付成功：" + st.getString("name") + " " + oil.getString("name") + "，机显 ¥" + money(amount)
                    + "，实付 ¥" + money(paid) + "，优惠 ¥" + order.getString("discount_amount") + "，订单号 " + order.getString("sn")));
        });
        // 支付页（地址由 open_redirection_url / station_url 给出）
        s.route("GET", "/h5/fuel/{code}", r -> {
            JSONObject session = sessionOf(r.pathArgs.get(0));
            if (session == null) {
                throw new ApiServer.Status(404);
            }
            return html(r, payPage(session));
        });

        // ---------- 加油订单：新的在前，可按 state 筛，分页 ----------
        s.route("GET", "/api/v1/gas_orders", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.mine("gas_orders", r.user())) {
                if (blank(r.param("state")) || r.param("state").equals(o.getString("state"))) {
                    rows.add(o);
                }
            }
            rows.sort((a, b) -> b.getString("paid_at").compareTo(a.getString("paid_at")));
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });

        // ---------- 在线充值：整百元，会员按等级折扣付款 ----------
        s.route("GET", "/api/v1/online_recharges/new", r -> {
            JSONObject user = r.user();
            BigDecimal amount = rechargeAmount(r);
            if (amount == null) {
                return ApiServer.error("充值金额须为100元的整数倍");
            }
            JSONObject data = new JSONObject(true);
            data.put("amount", money(amount));
            data.put("amount_to_be_paid", money(amount.multiply(rechargeDiscount(user))));
            return ApiServer.data(data);
        });
        s.route("POST", "/api/v1/online_recharges", r -> {
            JSONObject user = r.user();
            BigDecimal amount = rechargeAmount(r);
            if (amount == null) {
                return ApiServer.error("充值金额须为100元的整数倍");
            }
            JSONObject row = new JSONObject(true);
            row.put("user_id", user.getIntValue("id"));
            row.put("amount", money(amount));
            row.put("amount_to_be_paid", money(amount.multiply(rechargeDiscount(user))));
            row.put("state", "pending");
            row.put("created_at", LocalDateTime.now().format(TIME));
            s.insert("online_recharges", row);
            r.status(201);
            return ApiServer.data(row);
        });
        // 卡密充值：未用过的卡密把面值记入油卡余额
        s.route("POST", "/api/v1/fuel_card_recharges", r -> {
            JSONObject user = r.user();
            String code = r.param("fuel_card_code") == null ? "" : r.param("fuel_card_code").trim();
            JSONObject card = null;
            for (Object o : s.table("fuel_card_codes")) {
                if (((JSONObject) o).getString("code").equals(code)) {
                    card = (JSONObject) o;
                }
            }
            if (code.isEmpty()) {
                return ApiServer.error("请输入卡密");
            } else if (card == null) {
                return ApiServer.error("卡密不存在");
            } else if (card.get("used_by") != null) {
                return ApiServer.error("该卡密已被使用");
            }
            card.put("used_by", user.getIntValue("id"));
            user.put("fuel_card_balance", money(balance(user).add(card.getBigDecimal("value"))));
            ledger(user, card.getBigDecimal("value"), "油卡卡密充值");
            JSONObject row = new JSONObject(true);
            row.put("user_id", user.getIntValue("id"));
            row.put("fuel_card_code", code);
            row.put("amount", card.getString("value"));
            row.put("state", "success");
            row.put("created_at", LocalDateTime.now().format(TIME));
            s.insert("fuel_card_recharges", row);
            JSONObject data = new JSONObject(true);
            data.putAll(row);
            data.put("fuel_card_balance", user.getString("fuel_card_balance"));
            r.status(201);
            return ApiServer.data(data);
        });

        // ---------- 会员等级 ----------
        s.route("GET", "/api/v1/member_levels", r -> {
            r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("member_levels")) {
                JSONObject row = new JSONObject(new LinkedHashMap<>((JSONObject) o));
                row.put("image_url", "http://" + r.header("Host") + "/images/member_levels/" + row.getString("number") + ".png");
                rows.add(row);
            }
            rows.sort(Comparator.comparingInt(o -> o.getIntValue("number")));
            return ApiServer.data(rows);
        });
        // 会员卡面图：等级色的卡片，印着等级和价格
        s.route("GET", "/images/member_levels/{number}.png", r -> {
            JSONObject level = null;
            for (Object o : s.table("member_levels")) {
                if (((JSONObject) o).getString("number").equals(r.pathArgs.get(0))) {
                    level = (JSONObject) o;
                }
            }
            if (level == null) {
                throw new ApiServer.Status(404);
            }
            BufferedImage card = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = card.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setPaint(new GradientPaint(0, 0, Color.decode(level.getString("color")), 640, 400, Color.decode(level.getString("color")).darker()));
            g.fillRect(0, 0, 640, 400);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
            g.drawString("VIP " + level.getString("number"), 48, 140);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
            g.drawString("¥" + level.getString("price"), 48, 340);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(card, "png", png);
            r.contentType("image/png");
            return png.toByteArray();
        });
        s.route("POST", "/api/v1/member_level_orders", r -> {
            JSONObject user = r.user();
            JSONObject address = null;
            for (JSONObject a : s.mine("addresses", user)) {
                if (a.getString("id").equals(r.param("address_id"))) {
                    address = a;
                }
            }
            JSONObject level = null;
            for (Object o : s.table("member_levels")) {
                if (((JSONObject) o).getString("number").equals(r.param("number"))) {
                    level = (JSONObject) o;
                }
            }
            if (address == null) {
                return ApiServer.error("请选择收货地址");
            } else if (level == null) {
                return ApiServer.error("会员等级不存在");
            }
            JSONObject row = new JSONObject(true);
            row.put("user_id", user.getIntValue("id"));
            row.put("number", level.getIntValue("number"));
            row.put("price", level.getString("price"));
            row.put("address_id", address.getIntValue("id"));
            row.put("contact_name", address.getString("contact_name"));
            row.put("mobile", address.getString("mobile"));
            row.put("address", address.getString("address"));
            row.put("state", "pending");
            row.put("created_at", LocalDateTime.now().format(TIME));
            s.insert("member_level_orders", row);
            r.status(201);
            return ApiServer.data(row);
        });
    }

    /** 油站（id 未知或不是这个渠道的为 404） */
    private JSONObject station(String id, String channel) {
        if (id == null || !id.matches("\\d+")) {
            throw new ApiServer.Status(404);
        }
        JSONObject st = s.find("gas_stations", Integer.parseInt(id));
        if (!channel.equals(st.getString("channel"))) {
            throw new ApiServer.Status(404);
        }
        return st;
    }

    /** 油站卖的这个油号，没有时为 null */
    private static JSONObject oil(JSONObject station, String oilCode) {
        for (Object o : station.getJSONArray("oils")) {
            if (((JSONObject) o).getString("name").equals(oilCode)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** 一次 H5 加油：用户、油站、导航终点 */
    private JSONObject session(JSONObject user, JSONObject station, String lat, String lng) {
        JSONObject session = new JSONObject(true);
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder code = new StringBuilder();
        for (byte x : b) {
            code.append(String.format("%02x", x));
        }
        session.put("code", code.toString());
        session.put("user_id", user.getIntValue("id"));
        session.put("station_id", station.getIntValue("id"));
        session.put("channel", station.getString("channel"));
        session.put("latitude", lat);
        session.put("longitude", lng);
        s.insert("fuel_h5_sessions", session);
        return session;
    }

    private JSONObject sessionOf(String code) {
        for (Object o : s.table("fuel_h5_sessions")) {
            if (((JSONObject) o).getString("code").equals(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** 本服务上的页面地址（主机取自这次请求） */
    private static String pageUrl(ApiServer.Req r, JSONObject session) {
        return "http://" + r.header("Host") + "/h5/fuel/" + session.getString("code");
    }

    /**
     * 加油支付页：油站、油号（团油是选好的油枪）与价格、油卡余额、按机显金额付款的链接、导航按钮。团油页在载入时用
     * czb.setExtraInfoHead 把会话交给 App，之后的链接不带会话；易加油页没有 czb 桥，链接里带会话。
     */
    private String payPage(JSONObject session) throws Exception {
        JSONObject st = s.find("gas_stations", session.getIntValue("station_id"));
        boolean bridge = "tuanyou".equals(session.getString("channel"));
        JSONObject user = s.find("users", session.getIntValue("user_id"));
        StringBuilder body = new StringBuilder("<h3>" + st.getString("name") + "</h3><p>" + st.getString("address") + "</p>");
        for (Object o : st.getJSONArray("oils")) {
            JSONObject oil = (JSONObject) o;
            if (session.containsKey("oil_code") && !oil.getString("name").equals(session.getString("oil_code"))) {
                continue;
            }
            body.append("<p>").append(oil.getString("name"))
                    .append(session.containsKey("gun_no") ? " " + session.getString("gun_no") + "号枪" : "")
                    .append(" 油站价 ¥").append(oil.getString("price")).append("/L（国标价 ¥")
                    .append(oil.getString("price_official")).append("/L）<br>按机显金额付款：");
            for (int amount : new int[]{100, 200, 300}) {
                body.append(" <a href=\"/h5/fuel/pay?amount=").append(amount)
                        .append(bridge ? "" : "&oil=" + URLEncoder.encode(oil.getString("name"), "UTF-8") + "&session=" + session.getString("code"))
                        .append("\">¥").append(amount).append("</a>");
            }
            body.append("</p>");
        }
        String lat = session.getString("latitude"), lng = session.getString("longitude");
        body.append("<p>油卡余额 ¥").append(money(balance(user))).append("</p><button onclick=\"nav()\">导航到油站</button><script>")
                .append("if (window.czb) czb.setExtraInfoHead('").append(SESSION_HEADER).append("', '").append(session.getString("code")).append("');")
                .append("function nav() { if (!window.czb) { location.href = 'https://uri.amap.com/navigation?to=").append(lng).append(",").append(lat)
                .append("&mode=car'; return; } navigator.geolocation.getCurrentPosition(")
                .append("function (p) { czb.startNavigate('' + p.coords.latitude, '' + p.coords.longitude, '").append(lat).append("', '").append(lng).append("'); },")
                .append("function () { czb.startNavigate('', '', '").append(lat).append("', '").append(lng).append("'); }); }</script>");
        return page(body.toString());
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>加油支付</title></head><body>" + body + "</body></html>";
    }

    private static byte[] html(ApiServer.Req r, String page) {
        r.contentType("text/html; charset=utf-8");
        return page.getBytes(StandardCharsets.UTF_8);
    }

    /** 充值金额：100 的正整数倍，否则 null */
    private static BigDecimal rechargeAmount(ApiServer.Req r) {
        String v = r.param("amount");
        return v != null && v.matches("[1-9]\\d*00") ? new BigDecimal(v) : null;
    }

    /** 用户已付款的最高会员等级的充值折扣，没有等级时为 1 */
    private BigDecimal rechargeDiscount(JSONObject user) {
        int held = 0;
        for (JSONObject o : s.mine("member_level_orders", user)) {
            if ("paid".equals(o.getString("state"))) {
                held = Math.max(held, o.getIntValue("number"));
            }
        }
        for (Object o : s.table("member_levels")) {
            if (((JSONObject) o).getIntValue("number") == held) {
                return ((JSONObject) o).getBigDecimal("recharge_discount");
            }
        }
        return BigDecimal.ONE;
    }

    private static BigDecimal balance(JSONObject user) {
        String b = user.getString("fuel_card_balance");
        return b == null ? BigDecimal.ZERO : new BigDecimal(b);
    }

    /** 油卡余额明细（MyApi 的 account_details） */
    private void ledger(JSONObject user, BigDecimal amount, String description) {
        JSONObject row = new JSONObject(true);
        row.put("user_id", user.getIntValue("id"));
        row.put("account_type", "fuel_card_balance");
        row.put("amount", money(amount));
        row.put("description", description);
        row.put("created_at", LocalDateTime.now().format(TIME));
        s.insert("account_details", row);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 两点间的球面距离（haversine），米 */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
