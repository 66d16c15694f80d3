// Part of the backend replacement (see ApiServer): the client version, the agreement, SMS codes
// and the two logins.
package com.brinebex.server;

import com.alibaba.fastjson.JSONObject;

class AccountApi {
    private final ApiServer s;

    AccountApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/api/v1/client_version", r -> s.db.getJSONObject("client_version"));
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
