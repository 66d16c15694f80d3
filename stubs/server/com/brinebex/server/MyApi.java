// Part of the backend replacement (see ApiServer): mine tab: profile, team, posters, withdrawals, bank cards, addresses, ledgers (my.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MyApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final ApiServer s;
    /** The target_id of each user's authorisation in progress (alipay_user_info/edit). */
    private final Map<Integer, String> alipayTargets = new HashMap<>();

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
            List<JSONObject> rows = s.mine("addresses", r.user());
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
            if (isTrue(r.param("is_default")) || s.mine("addresses", user).size() == 1) {
                setDefault("addresses", user, row);
            }
            r.status(201);
            return ApiServer.data(row);
        });
        s.route("PUT", "/api/v1/addresses/{id}", r -> {
            JSONObject user = r.user();
            JSONObject row = s.own("addresses", r.pathInt(0), user);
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
            List<JSONObject> rows = s.mine("bank_cards", r.user());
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
            for (JSONObject card : s.mine("bank_cards", user)) {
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
            if (s.mine("bank_cards", user).size() == 1) {
                setDefault("bank_cards", user, row);
            }
            r.status(201);
            return ApiServer.data(row);
        });
        s.route("PUT", "/api/v1/bank_cards/{id}/set_as_default", r -> {
            JSONObject user = r.user();
            JSONObject row = s.own("bank_cards", r.pathInt(0), user);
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
            for (JSONObject row : s.mine("account_details", user)) {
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
            List<JSONObject> rows = s.mine("withdrawals", r.user());
            rows.sort(newestFirst());
            return ApiServer.data(ApiServer.page(rows, r.intParam("page", 1), r.intParam("size", 10)));
        });

        // ---------- 个人中心：资料、余额、累计提现；本月佣金按月结算，即待结算业绩 ----------
        s.route("GET", "/api/v1/dashboard", r -> {
            JSONObject user = r.user();
            JSONObject data = new JSONObject();
            data.put("name", user.getString("nickname"));
            data.put("mobile", user.getString("mobile"));
            data.put("avatar", user.getJSONObject("avatar"));
            data.put("invitation_code", user.getString("invitation_code"));
            data.put("balance", user.getString("balance"));
            data.put("fuel_card_balance", user.getString("fuel_card_balance"));
            data.put("withdrawals_total_amount", money(withdrawn(user)));
            data.put("current_level_name", user.getString("current_level_name"));
            data.put("total_outstanding_achievement_amount", money(outstanding(user)));
            return ApiServer.data(data);
        });

        // ---------- 预估收益：由佣金记录按日期汇总 ----------
        s.route("GET", "/api/v1/calculate_promotions", r -> {
            LocalDate today = LocalDate.now();
            LocalDate monthStart = today.withDayOfMonth(1);
            LocalDate lastMonthStart = monthStart.minusMonths(1);
            BigDecimal todaySum = BigDecimal.ZERO, yesterdaySum = BigDecimal.ZERO;
            BigDecimal monthSum = BigDecimal.ZERO, lastMonthSum = BigDecimal.ZERO;
            for (JSONObject row : s.mine("commissions", r.user())) {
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

        // ---------- 我的团队：直属下级（邀请人是我的用户），新加入的在前；mobile 搜索无结果为 404 ----------
        s.route("GET", "/api/v1/downlines", r -> {
            JSONObject user = r.user();
            String mobile = r.param("mobile");
            List<JSONObject> members = new ArrayList<>();
            int count = 0, today = 0, yesterday = 0;
            for (Object o : s.users) {
                JSONObject u = (JSONObject) o;
                if (u.getIntValue("inviter_id") != user.getIntValue("id")) {
                    continue;
                }
                LocalDate day = LocalDateTime.parse(u.getString("invited_at"), TIME).toLocalDate();
                count++;
                today += day.equals(LocalDate.now()) ? 1 : 0;
                yesterday += day.equals(LocalDate.now().minusDays(1)) ? 1 : 0;
                if (blank(mobile) || u.getString("mobile").contains(mobile.trim())) {
                    JSONObject m = new JSONObject();
                    m.put("id", u.getIntValue("id"));
                    m.put("name", u.getString("nickname"));
                    m.put("mobile", u.getString("mobile"));
                    m.put("avatar", u.getJSONObject("avatar"));
                    m.put("current_level_name", u.getString("current_level_name"));
                    m.put("created_at", u.getString("invited_at"));
                    members.add(m);
                }
            }
            if (!blank(mobile) && members.isEmpty()) {
                throw new ApiServer.Status(404);
            }
            members.sort((a, b) -> b.getString("created_at").compareTo(a.getString("created_at")));
            JSONObject inviter = user.containsKey("inviter_id") ? s.find("users", user.getIntValue("inviter_id")) : null;
            JSONObject answer = ApiServer.data(ApiServer.page(members, r.intParam("page", 1), r.intParam("size", 10)));
            answer.put("counts", count);
            answer.put("today_increment_downlines", today);
            answer.put("yesterday_increment_downlines", yesterday);
            answer.put("invitation_code", user.getString("invitation_code"));
            answer.put("inviter_mobile", inviter == null ? null : inviter.getString("mobile"));
            return answer;
        });
        // 绑定邀请人：只能绑一次，不能是自己，也不能是自己团队里的人；成功时空响应
        s.route("PUT", "/api/v1/inviter", r -> {
            JSONObject user = r.user();
            String code = r.param("invitation_code");
            if (blank(code)) {
                return ApiServer.error("邀请码不能为空");
            }
            if (user.containsKey("inviter_id")) {
                return ApiServer.error("已绑定邀请人");
            }
            JSONObject inviter = null;
            for (Object o : s.users) {
                if (code.trim().equals(((JSONObject) o).getString("invitation_code"))) {
                    inviter = (JSONObject) o;
                }
            }
            if (inviter == null) {
                return ApiServer.error("邀请码不存在");
            }
            for (JSONObject up = inviter; up != null; up = up.containsKey("inviter_id") ? s.find("users", up.getIntValue("inviter_id")) : null) {
                if (up == user) {
                    return ApiServer.error(inviter == user ? "不能填写自己的邀请码" : "不能绑定自己团队的成员");
                }
            }
            user.put("inviter_id", inviter.getIntValue("id"));
            user.put("invited_at", LocalDateTime.now().withNano(0).format(TIME));
            return null;
        });

        // ---------- 邀请海报：邀请链接（海报上的二维码）和海报背景图 ----------
        s.route("GET", "/api/v1/invitation_url", r -> {
            JSONObject data = new JSONObject();
            data.put("url", "https://app.shop.example/invite?invitation_code=" + r.user().getString("invitation_code"));
            return ApiServer.data(data);
        });
        s.route("GET", "/api/v1/share_pictures", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("share_pictures")) {
                rows.add((JSONObject) o);
            }
            rows.sort(Comparator.comparingInt(o -> o.getIntValue("id")));
            return ApiServer.data(rows);
        });

        // ---------- 提现 ----------
        s.route("GET", "/api/v1/withdrawals/overview", r -> {
            JSONObject user = r.user();
            JSONObject data = new JSONObject();
            data.put("balance", money(balance(user)));
            data.put("withdrawn_amount", money(withdrawn(user)));
            data.put("uncollected_amount", money(outstanding(user)));
            return ApiServer.data(data);
        });
        s.route("POST", "/api/v1/withdrawals", r -> {
            JSONObject user = r.user();
            if ("alipay".equals(r.param("channel"))) {
                if (alipayInfo(user) == null) {
                    return ApiServer.error("请先授权支付宝");
                }
                return withdraw(r, user, "alipay", "", "提现到支付宝");
            }
            // 微信提现要先有微信授权，本服务没有微信授权
            return ApiServer.error("wxpay".equals(r.param("channel")) ? "请先授权微信" : "提现渠道不正确");
        });
        s.route("POST", "/api/v1/bank_card_withdrawals", r -> {
            JSONObject user = r.user();
            JSONObject card = s.own("bank_cards", r.intParam("bank_card_id", 0), user);
            return withdraw(r, user, "unionpay", card.getString("account_number"), "提现到银行卡");
        });

        // ---------- 支付宝授权：未授权时 GET 为 404；edit 给出 authV2 的参数串，PUT 用其 target_id 和 auth_code 绑定 ----------
        s.route("GET", "/api/v1/alipay_user_info", r -> {
            JSONObject info = alipayInfo(r.user());
            if (info == null) {
                throw new ApiServer.Status(404);
            }
            return ApiServer.data(info);
        });
        s.route("GET", "/api/v1/alipay_user_info/edit", r -> {
            String targetId = UUID.randomUUID().toString().replace("-", "");
            alipayTargets.put(r.user().getIntValue("id"), targetId);
            JSONObject data = new JSONObject();
            data.put("auth_request_parameters", "scope=auth_user&target_id=" + targetId);
            return ApiServer.data(data);
        });
        s.route("PUT", "/api/v1/alipay_user_info", r -> {
            JSONObject user = r.user();
            String targetId = alipayTargets.get(user.getIntValue("id"));
            if (targetId == null || !targetId.equals(r.param("target_id")) || blank(r.param("auth_code"))) {
                return ApiServer.error("授权已失效，请重新授权");
            }
            alipayTargets.remove(user.getIntValue("id"));
            JSONObject info = alipayInfo(user);
            if (info == null) {
                info = new JSONObject();
                info.put("user_id", user.getIntValue("id"));
                s.insert("alipay_user_infos", info);
            }
            info.put("target_id", targetId);
            info.put("auth_code", r.param("auth_code"));
            return ApiServer.data(info);
        });
        s.route("DELETE", "/api/v1/alipay_user_info", r -> {
            JSONObject info = alipayInfo(r.user());
            if (info == null) {
                throw new ApiServer.Status(404);
            }
            s.table("alipay_user_infos").remove(info);
            return null;
        });
    }

    /**
     * A withdrawal: the SMS code sent to the user's mobile, an amount (at most 2 decimals) within
     * the balance and an arrival period of 0, 1 or 7 days; lowers the balance, adds a pending
     * withdrawal and its negative balance entry.
     */
    private JSONObject withdraw(ApiServer.Req r, JSONObject user, String channel, String accountNumber, String description) {
        String code = r.param("sms_code");
        if (code == null || !code.equals(s.smsCodes.get(user.getString("mobile")))) {
            return ApiServer.error("验证码错误");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("amount").trim());
        } catch (RuntimeException e) {
            return ApiServer.error("请输入正确的提现金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return ApiServer.error("请输入正确的提现金额");
        }
        if (amount.compareTo(balance(user)) > 0) {
            return ApiServer.error("提现金额不能超过可提现余额");
        }
        if (!Arrays.asList("0", "1", "7").contains(r.param("arrival_periods"))) {
            return ApiServer.error("请选择到账时间");
        }
        s.smsCodes.remove(user.getString("mobile"));
        user.put("balance", money(balance(user).subtract(amount)));
        String now = LocalDateTime.now().withNano(0).format(TIME);
        JSONObject row = new JSONObject();
        row.put("user_id", user.getIntValue("id"));
        row.put("amount", money(amount));
        row.put("channel", channel);
        row.put("account_number", accountNumber);
        row.put("arrival_periods", r.param("arrival_periods"));
        row.put("state", "pending");
        row.put("created_at", now);
        s.insert("withdrawals", row);
        JSONObject detail = new JSONObject();
        detail.put("user_id", user.getIntValue("id"));
        detail.put("account_type", "balance");
        detail.put("amount", money(amount.negate()));
        detail.put("description", description);
        detail.put("created_at", now);
        s.insert("account_details", detail);
        r.status(201);
        return ApiServer.data(row);
    }

    private static BigDecimal balance(JSONObject user) {
        return new BigDecimal(user.getString("balance") == null ? "0" : user.getString("balance"));
    }

    private JSONObject alipayInfo(JSONObject user) {
        List<JSONObject> rows = s.mine("alipay_user_infos", user);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's withdrawals that have arrived. */
    private BigDecimal withdrawn(JSONObject user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : s.mine("withdrawals", user)) {
            if ("success".equals(row.getString("state"))) {
                sum = sum.add(new BigDecimal(row.getString("amount")));
            }
        }
        return sum;
    }

    /** This month's commissions: settled into the balance only at the month's end. */
    private BigDecimal outstanding(JSONObject user) {
        BigDecimal sum = BigDecimal.ZERO;
        LocalDate monthStart = LocalDate.now().withDayOfMonth(1);
        for (JSONObject row : s.mine("commissions", user)) {
            if (!LocalDateTime.parse(row.getString("created_at"), TIME).toLocalDate().isBefore(monthStart)) {
                sum = sum.add(new BigDecimal(row.getString("amount")));
            }
        }
        return sum;
    }

    /** Deletes the user's row; if it was the default, the newest remaining row becomes the default. */
    private void remove(String table, JSONObject user, int id) {
        JSONObject row = s.own(table, id, user);
        s.table(table).remove(row);
        List<JSONObject> rest = s.mine(table, user);
        if (row.getBooleanValue("is_default") && !rest.isEmpty()) {
            rest.sort(defaultFirst());
            setDefault(table, user, rest.get(0));
        }
    }

    private void setDefault(String table, JSONObject user, JSONObject row) {
        for (JSONObject o : s.mine(table, user)) {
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
