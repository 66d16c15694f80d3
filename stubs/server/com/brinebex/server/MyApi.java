// Part of the backend replacement (see ApiServer): mine tab: profile, team, posters, withdrawals, bank cards, addresses, ledgers (my.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MyApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final ApiServer s;

    MyApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // my.json 里的时间以 days_ago（几天前）给出，启动时换成 created_at
        for (String table : new String[]{"commissions", "account_details", "withdrawals"}) {
            for (Object o : s.table(table)) {
                JSONObject row = (JSONObject) o;
                if (row.containsKey("days_ago")) {
                    row.put("created_at", LocalDateTime.now().withNano(0).minusDays(row.getIntValue("days_ago")).format(TIME));
                    row.remove("days_ago");
                }
            }
        }

        // ---------- 收货地址：默认地址排第一；用户有地址时总有一个默认 ----------
        s.route("GET", "/api/v1/addresses", r -> {
            List<JSONObject> rows = own("addresses", r.user());
            rows.sort(defaultFirst());
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("POST", "/api/v1/addresses", r -> {
            JSONObject user = r.user();
            String error = checkAddress(r, true);
            if (error != null) {
                return ApiServer.error(error);
            }
            JSONObject row = new JSONObject();
            row.put("user_id", user.getIntValue("id"));
            row.put("contact_name", r.param("contact_name"));
            row.put("mobile", r.param("mobile"));
            row.put("address", r.param("address"));
            row.put("is_default", false);
            s.insert("addresses", row);
            if (isTrue(r.param("is_default")) || own("addresses", user).size() == 1) {
                setDefault("addresses", user, row);
            }
            r.status(201);
            return ApiServer.data(row);
        });
        s.route("PUT", "/api/v1/addresses/{id}", r -> {
            JSONObject user = r.user();
            JSONObject row = ownRow("addresses", user, r.pathInt(0));
            String error = checkAddress(r, false);
            if (error != null) {
                return ApiServer.error(error);
            }
            for (String k : new String[]{"contact_name", "mobile", "address"}) {
                if (r.param(k) != null) {
                    row.put(k, r.param(k));
                }
            }
            // 取消默认不生效：换默认要把另一个地址设为默认
            if (isTrue(r.param("is_default"))) {
                setDefault("addresses", user, row);
            }
            return ApiServer.data(row);
        });
        s.route("DELETE", "/api/v1/addresses/{id}", r -> {
            remove("addresses", r.user(), r.pathInt(0));
            return null;
        });

        // ---------- 银行卡：默认卡排第一（提现页只取第一张）----------
        s.route("GET", "/api/v1/bank_cards", r -> {
            List<JSONObject> rows = own("bank_cards", r.user());
            rows.sort(defaultFirst());
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("POST", "/api/v1/bank_cards", r -> {
            JSONObject user = r.user();
            String[][] required = {{"name", "请输入持卡人姓名"}, {"account_number", "请输入银行卡号"},
                    {"bank_name", "请输入开户银行"}, {"mobile", "请输入预留手机号"}};
            for (String[] f : required) {
                if (blank(r.param(f[0]))) {
                    return ApiServer.error(f[1]);
                }
            }
            String number = r.param("account_number").replace(" ", "");
            if (!number.matches("\\d{12,19}")) {
                return ApiServer.error("银行卡号格式不正确");
            }
            for (JSONObject card : own("bank_cards", user)) {
                if (card.getString("account_number").equals(number)) {
                    return ApiServer.error("该银行卡已添加");
                }
            }
            JSONObject row = new JSONObject();
            row.put("user_id", user.getIntValue("id"));
            row.put("name", r.param("name"));
            row.put("account_number", number);
            row.put("bank_name", r.param("bank_name"));
            row.put("mobile", r.param("mobile"));
            row.put("is_default", false);
            s.insert("bank_cards", row);
            if (own("bank_cards", user).size() == 1) {
                setDefault("bank_cards", user, row);
            }
            r.status(201);
            return ApiServer.data(row);
        });
        s.route("PUT", "/api/v1/bank_cards/{id}/set_as_default", r -> {
            JSONObject user = r.user();
            JSONObject row = ownRow("bank_cards", user, r.pathInt(0));
            setDefault("bank_cards", user, row);
            return ApiServer.data(row);
        });
        s.route("DELETE", "/api/v1/bank_cards/{id}", r -> {
            remove("bank_cards", r.user(), r.pathInt(0));
            return null;
        });

        // ---------- 账户明细（余额 / 油卡余额），新的在前 ----------
        s.route("GET", "/api/v1/account_details", r -> {
            JSONObject user = r.user();
            String type = r.param("account_type");
            if (!"balance".equals(type) && !"fuel_card_balance".equals(type)) {
                return ApiServer.error("账户类型不正确");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : own("account_details", user)) {
                if (type.equals(row.getString("account_type"))) {
                    rows.add(row);
                }
            }
            rows.sort(newestFirst());
            JSONObject answer = ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
            answer.put("balance", user.getString(type) == null ? "0.00" : user.getString(type));
            return answer;
        });

        // ---------- 提现记录，新的在前 ----------
        s.route("GET", "/api/v1/withdrawals", r -> {
            List<JSONObject> rows = own("withdrawals", r.user());
            rows.sort(newestFirst());
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });

        // ---------- 个人中心：资料、余额、累计提现；本月佣金按月结算，即待结算业绩 ----------
        s.route("GET", "/api/v1/dashboard", r -> {
            JSONObject user = r.user();
            BigDecimal withdrawn = BigDecimal.ZERO, outstanding = BigDecimal.ZERO;
            for (JSONObject row : own("withdrawals", user)) {
                if ("success".equals(row.getString("state"))) {
                    withdrawn = withdrawn.add(new BigDecimal(row.getString("amount")));
                }
            }
            LocalDate monthStart = LocalDate.now().withDayOfMonth(1);
            for (JSONObject row : own("commissions", user)) {
                if (!LocalDateTime.parse(row.getString("created_at"), TIME).toLocalDate().isBefore(monthStart)) {
                    outstanding = outstanding.add(new BigDecimal(row.getString("amount")));
                }
            }
            JSONObject data = new JSONObject();
            data.put("name", user.getString("nickname"));
            data.put("mobile", user.getString("mobile"));
            data.put("avatar", user.getJSONObject("avatar"));
            data.put("invitation_code", user.getString("invitation_code"));
            data.put("balance", user.getString("balance"));
            data.put("fuel_card_balance", user.getString("fuel_card_balance"));
            data.put("withdrawals_total_amount", money(withdrawn));
            data.put("current_level_name", user.getString("current_level_name"));
            data.put("total_outstanding_achievement_amount", money(outstanding));
            return ApiServer.data(data);
        });

        // ---------- 预估收益：由佣金记录按日期汇总 ----------
        s.route("GET", "/api/v1/calculate_promotions", r -> {
            LocalDate today = LocalDate.now();
            LocalDate monthStart = today.withDayOfMonth(1);
            LocalDate lastMonthStart = monthStart.minusMonths(1);
            BigDecimal todaySum = BigDecimal.ZERO, yesterdaySum = BigDecimal.ZERO;
            BigDecimal monthSum = BigDecimal.ZERO, lastMonthSum = BigDecimal.ZERO;
            for (JSONObject row : own("commissions", r.user())) {
                LocalDate day = LocalDateTime.parse(row.getString("created_at"), TIME).toLocalDate();
                BigDecimal amount = new BigDecimal(row.getString("amount"));
                if (day.equals(today)) {
                    todaySum = todaySum.add(amount);
                }
                if (day.equals(today.minusDays(1))) {
                    yesterdaySum = yesterdaySum.add(amount);
                }
                if (!day.isBefore(monthStart) && !day.isAfter(today)) {
                    monthSum = monthSum.add(amount);
                }
                if (!day.isBefore(lastMonthStart) && day.isBefore(monthStart)) {
                    lastMonthSum = lastMonthSum.add(amount);
                }
            }
            JSONObject data = new JSONObject();
            data.put("today_amounts", money(todaySum));
            data.put("yesterday_amounts", money(yesterdaySum));
            data.put("current_month_amounts", money(monthSum));
            data.put("last_month_amounts", money(lastMonthSum));
            return ApiServer.data(data);
        });
    }

    /** The rows of that table that belong to the user. */
    private List<JSONObject> own(String table, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (((JSONObject) o).getIntValue("user_id") == user.getIntValue("id")) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    /** The user's row of that id, or HTTP 404 (also for another user's row). */
    private JSONObject ownRow(String table, JSONObject user, int id) {
        JSONObject row = s.find(table, id);
        if (row.getIntValue("user_id") != user.getIntValue("id")) {
            throw new ApiServer.Status(404);
        }
        return row;
    }

    /** Deletes the user's row; if it was the default, the newest remaining row becomes the default. */
    private void remove(String table, JSONObject user, int id) {
        JSONObject row = ownRow(table, user, id);
        s.table(table).remove(row);
        List<JSONObject> rest = own(table, user);
        if (row.getBooleanValue("is_default") && !rest.isEmpty()) {
            rest.sort(defaultFirst());
            setDefault(table, user, rest.get(0));
        }
    }

    private void setDefault(String table, JSONObject user, JSONObject row) {
        for (JSONObject o : own(table, user)) {
            o.put("is_default", o == row);
        }
    }

    /** Address errors; on create every field is required, on edit a sent field must not be blank. */
    private static String checkAddress(ApiServer.Req r, boolean create) {
        String[][] fields = {{"contact_name", "请输入收货人姓名"}, {"mobile", "请输入手机号"}, {"address", "请输入详细地址"}};
        for (String[] f : fields) {
            String v = r.param(f[0]);
            if ((create || v != null) && blank(v)) {
                return f[1];
            }
        }
        return null;
    }

    private static Comparator<JSONObject> defaultFirst() {
        return (a, b) -> a.getBooleanValue("is_default") != b.getBooleanValue("is_default")
                ? (a.getBooleanValue("is_default") ? -1 : 1)
                : b.getIntValue("id") - a.getIntValue("id");
    }

    private static Comparator<JSONObject> newestFirst() {
        return (a, b) -> {
            int c = b.getString("created_at").compareTo(a.getString("created_at"));
            return c != 0 ? c : b.getIntValue("id") - a.getIntValue("id");
        };
    }

    private static boolean isTrue(String v) {
        return "true".equals(v) || "1".equals(v);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
