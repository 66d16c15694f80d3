// Part of the backend replacement (see ApiServer): the client version, the agreement, SMS codes,
// the two logins, the password reset, notifications and feedback.
package com.brinebex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AccountApi {
    private final ApiServer s;

    AccountApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/api/v1/client_version", r -> {
            JSONObject version = (JSONObject) s.db.getJSONObject("client_version").clone();
            // 安装包在本服务器上：给出完整地址（FileDownloader 直接按它下载）
            if (version.getString("url").startsWith("/")) {
                version.put("url", "http://" + r.header("Host") + version.getString("url"));
            }
            return version;
        });
        // 当前版本的安装包（url 所指的文件）
        s.route("GET", "/download/{name}", r -> {
            JSONObject version = s.db.getJSONObject("client_version");
            if (!r.path.equals(version.getString("url"))) {
                throw new ApiServer.Status(404);
            }
            byte[] tag = ("brinebex " + version.getString("version") + "\n").getBytes(StandardCharsets.UTF_8);
            byte[] apk = new byte[2 * 1024 * 1024];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = tag[i % tag.length];
            }
            // 像文件服务器那样答 Range（FileDownloader 先用 bytes=0-0 探出文件大小）
            String range = r.header("Range");
            if (range == null || !range.startsWith("bytes=")) {
                return apk;
            }
            String[] fromTo = range.substring(6).split("-", -1);
            int from = Integer.parseInt(fromTo[0]);
            int to = fromTo[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(fromTo[1]), apk.length - 1);
            r.status(206);
            r.replyHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            return Arrays.copyOfRange(apk, from, to + 1);
        });
        s.route("GET", "/api/v1/signup_agreement", r -> {
            JSONObject body = new JSONObject();
            body.put("body", s.db.getString("signup_agreement"));
            return ApiServer.data(body);
        });
        s.route("POST", "/api/v1/sms_codes", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return ApiServer.error("手机号格式不正确");
            }
            s.newSmsCode(mobile);
            r.status(201);
            return null;
        });
        s.route("POST", "/api/v1/auth_token", r -> {
            JSONObject user = s.userByMobile(r.param("mobile"));
            if (user == null) {
                throw new ApiServer.Status(404);
            }
            if (!user.getString("password").equals(r.param("password"))) {
                return ApiServer.error("密码错误");
            }
            return login(r, user);
        });
        s.route("POST", "/api/v1/auth_token/sms_code", r -> {
            String mobile = r.param("mobile");
            String code = r.param("sms_code");
            if (code == null || !code.equals(s.smsCodes.get(mobile))) {
                return ApiServer.error("验证码错误");
            }
            s.smsCodes.remove(mobile);
            JSONObject user = s.userByMobile(mobile);
            if (user == null) {
                user = newUser(mobile);
            }
            return login(r, user);
        });
        // 忘记密码：用发给该手机号的验证码设新密码
        s.route("PUT", "/api/v1/password", r -> {
            String mobile = r.param("mobile");
            String code = r.param("sms_code");
            String password = r.param("password");
            if (code == null || !code.equals(s.smsCodes.get(mobile))) {
                return ApiServer.error("验证码错误");
            }
            JSONObject user = s.userByMobile(mobile);
            if (user == null) {
                return ApiServer.error("账户不存在");
            }
            if (password == null || password.isEmpty()) {
                return ApiServer.error("请输入新密码");
            }
            s.smsCodes.remove(mobile);
            user.put("password", password);
            JSONObject data = new JSONObject();
            data.put("id", user.getIntValue("id"));
            data.put("mobile", mobile);
            return ApiServer.data(data);
        });
        // 当前用户的通知，新的在前
        s.route("GET", "/api/v1/notifications", r -> {
            List<JSONObject> mine = notifications(r.user());
            mine.sort((a, b) -> {
                int c = b.getString("created_at").compareTo(a.getString("created_at"));
                return c != 0 ? c : b.getIntValue("id") - a.getIntValue("id");
            });
            return ApiServer.data(ApiServer.page(mine, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("GET", "/api/v1/notifications/unread_count", r -> unreadCount(r.user()));
        s.route("PATCH", "/api/v1/notifications/read_all", r -> {
            JSONObject user = r.user();
            for (JSONObject n : notifications(user)) {
                n.put("read", true);
            }
            return unreadCount(user);
        });
        s.route("POST", "/api/v1/feedbacks", r -> {
            JSONObject user = r.user();
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) {
                return ApiServer.error("请输入反馈内容");
            }
            JSONObject row = new JSONObject();
            row.put("user_id", user.getIntValue("id"));
            row.put("content", content);
            row.put("contact", r.param("contact"));
            row.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date()));
            r.status(201);
            return ApiServer.data(s.insert("feedbacks", row));
        });
    }

    private List<JSONObject> notifications(JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = s.table("notifications");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("user_id") == user.getIntValue("id")) {
                mine.add(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** {"data": {"count": n}}: the user's unread notifications (MyDelegate reads data.count). */
    private JSONObject unreadCount(JSONObject user) {
        int count = 0;
        for (JSONObject n : notifications(user)) {
            if (!n.getBooleanValue("read")) {
                count++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("count", count);
        return ApiServer.data(data);
    }

    private JSONObject newUser(String mobile) {
        JSONObject user = new JSONObject();
        user.put("mobile", mobile);
        user.put("password", "");
        user.put("invitation_code", Integer.toString(mobile.hashCode() & 0xffffff, 36).toUpperCase());
        return s.insert("users", user);
    }

    /** The answer of a login: the token in the Authorization header, the user in data. */
    private JSONObject login(ApiServer.Req r, JSONObject user) {
        r.authorization = s.newToken(user);
        JSONObject data = new JSONObject();
        data.put("id", user.getIntValue("id"));
        data.put("mobile", user.getString("mobile"));
        data.put("invitation_code", user.getString("invitation_code"));
        JSONObject answer = ApiServer.data(data);
        answer.put("invitation_code", user.getString("invitation_code"));
        return answer;
    }
}
