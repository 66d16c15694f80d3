/*
 * Talks to the fake server over plain HTTP with OkHttp, bypassing the app's UI. Each reply is
 * asserted as a status code, optionally followed by the body. call builds the form body and adds
 * the seed user's token, and error reduces a 200 reply carrying an error field to just its
 * message. Within a test, earlier calls set up state that later assertions depend on, such as an
 * SMS code, a completed withdrawal or an authorisation.
 */
package com.brinebex.app.my;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** The server's rules behind the mine tab's jobs: withdrawals, the inviter, Alipay authorisation, ledgers. */
public class MineRulesTest extends AppTest {
    private final OkHttpClient http = new OkHttpClient();

    /** "status body" of a request as this user (null: no token); form is "k=v&k=v". */
    private String call(String method, String path, String mobile, String form) throws Exception {
        RequestBody body = null;
        if (form != null) {
            FormBody.Builder b = new FormBody.Builder();
            // Each pair is split at its first '=', so a value may itself contain '=', and
            // "invitation_code=" sends an empty value. A pair with no '=' makes indexOf return -1
            // and substring throw.
            for (String kv : form.split("&")) {
                b.add(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            body = b.build();
        }
        // A null body is used only with GET and DELETE here. OkHttp rejects POST or PUT without a
        // body.
        Request.Builder r = new Request.Builder().url(Latte.getConfiguration(ConfigType.API_HOST) + path).method(method, body);
        if (mobile != null) {
            r.header("Authorization", server.tokenOf(mobile));
        }
        try (Response res = http.newCall(r.build()).execute()) {
            String text = res.body().string();
            // A reply with an empty body yields just the code, e.g. "401". Otherwise the body
            // follows one space, e.g. "201 {...}".
            return res.code() + (text.isEmpty() ? "" : " " + text);
        }
    }

    private String error(String method, String path, String mobile, String form) throws Exception {
        String answer = call(method, path, mobile, form);
        // Status codes have three digits, so substring(4) skips "200 " to reach the JSON. Any
        // other answer, including a 200 without an error field, is returned whole so a failed
        // assertion shows it.
        return answer.startsWith("200 {\"error\"") ? JSON.parseObject(answer.substring(4)).getString("error") : answer;
    }

    @Test
    public void withdrawalNeedsTheSmsCodeAValidAmountWithinTheBalanceAndAnAuthorisedChannel() throws Exception {
        String me = "13800000001";
        // Without a token the request is refused with 401 before any field is looked at.
        assertEquals("401", call("POST", "/api/v1/withdrawals", null, "amount=1"));
        assertEquals("验证码错误", error("POST", "/api/v1/withdrawals", me, "amount=1&channel=alipay&sms_code=123456&arrival_periods=0"));
        // Requesting a code makes lastSmsCode return it, and ok then carries that code into every
        // later attempt.
        call("POST", "/api/v1/sms_codes", null, "mobile=" + me);
        String ok = "&channel=alipay&arrival_periods=1&sms_code=" + server.lastSmsCode(me);
        // Non-numeric, zero, negative and three-decimal amounts each get the same message.
        for (String bad : new String[]{"abc", "0", "-5", "1.234"}) {
            assertEquals("请输入正确的提现金额", error("POST", "/api/v1/withdrawals", me, "amount=" + bad + ok));
        }
        // 128.51 is one cent over the 128.50 balance, while withdrawing exactly 128.50 succeeds
        // below, so the limit includes the full balance.
        assertEquals("提现金额不能超过可提现余额", error("POST", "/api/v1/withdrawals", me, "amount=128.51" + ok));
        // Only arrival_periods changes, to 3, so this check fails while the amount and code stay
        // valid.
        assertEquals("请选择到账时间", error("POST", "/api/v1/withdrawals", me, "amount=1" + ok.replace("periods=1", "periods=3")));
        assertEquals("请先授权微信", error("POST", "/api/v1/withdrawals", me, "amount=1" + ok.replace("alipay", "wxpay")));
        // Card id 99 answers a bare 404 rather than an error body.
        assertEquals("404", call("POST", "/api/v1/bank_card_withdrawals", me, "amount=1&bank_card_id=99" + ok));

        // Withdrawing the whole 128.50 gives 201 and a 0.00 balance, and appends a negative entry
        // as the last ledger row.
        assertEquals(201, Integer.parseInt(call("POST", "/api/v1/withdrawals", me, "amount=128.50" + ok).substring(0, 3)));
        assertEquals("0.00", server.users.getJSONObject(0).getString("balance"));
        JSONObject entry = server.table("account_details").getJSONObject(server.table("account_details").size() - 1);
        assertEquals("-128.50 提现到支付宝", entry.getString("amount") + " " + entry.getString("description"));
        // The same SMS code is refused after it was used, so one code covers one withdrawal.
        assertEquals("验证码错误", error("POST", "/api/v1/withdrawals", me, "amount=1" + ok));

        // 未授权支付宝的用户
        call("POST", "/api/v1/sms_codes", null, "mobile=13800000002");
        // This user requested its own valid code, so the refusal can only come from the missing
        // authorisation.
        assertEquals("请先授权支付宝", error("POST", "/api/v1/withdrawals", "13800000002",
                "amount=1&channel=alipay&arrival_periods=0&sms_code=" + server.lastSmsCode("13800000002")));
    }

    @Test
    public void inviterIsBoundOnceAndNeverToOneselfOrOnesOwnTeam() throws Exception {
        assertEquals("401", call("GET", "/api/v1/downlines", null, null));
        // An empty invitation code is refused before any lookup.
        assertEquals("邀请码不能为空", error("PUT", "/api/v1/inviter", "13800000001", "invitation_code="));
        assertEquals("不能填写自己的邀请码", error("PUT", "/api/v1/inviter", "13800000001", "invitation_code=A1B2C3"));
        assertEquals("不能绑定自己团队的成员", error("PUT", "/api/v1/inviter", "13800000001", "invitation_code=D4E5F6"));
        assertEquals("已绑定邀请人", error("PUT", "/api/v1/inviter", "13800000002", "invitation_code=A1B2C3"));
        // None of the refusals wrote an inviter onto the first user's record.
        assertEquals(false, server.users.getJSONObject(0).containsKey("inviter_id"));
    }

    @Test
    public void alipayIsBoundOnlyWithTheTargetIdItWasGivenAndCanBeUnbound() throws Exception {
        String user = "13800000002";
        assertEquals("404", call("GET", "/api/v1/alipay_user_info", user, null));
        String params = JSON.parseObject(call("GET", "/api/v1/alipay_user_info/edit", user, null).substring(4))
                .getJSONObject("data").getString("auth_request_parameters");
        // The edit reply's parameters end with target_id=…; adding 10 skips the ten characters of
        // "target_id=", so the rest of the string is taken as the id.
        String target = params.substring(params.indexOf("target_id=") + 10);
        // An auth code presented with a different target id is refused. Only the id handed out by
        // the edit request can bind.
        assertEquals("授权已失效，请重新授权", error("PUT", "/api/v1/alipay_user_info", user, "target_id=other&auth_code=c1"));
        assertEquals(200, Integer.parseInt(call("PUT", "/api/v1/alipay_user_info", user, "target_id=" + target + "&auth_code=c1").substring(0, 3)));
        assertEquals(200, Integer.parseInt(call("GET", "/api/v1/alipay_user_info", user, null).substring(0, 3)));
        // DELETE answers 204 with no body, so call returns just "204". The next GET shows the
        // binding is gone.
        assertEquals("204", call("DELETE", "/api/v1/alipay_user_info", user, null));
        assertEquals("404", call("GET", "/api/v1/alipay_user_info", user, null));
    }

    @Test
    public void ledgerListsOnlyTheAskedAccount() throws Exception {
        // Asking for the fuel card account returns that account's own balance and only its two
        // entries, the first being -35.00. An unsupported account type is refused.
        JSONObject fuel = JSON.parseObject(call("GET", "/api/v1/account_details?account_type=fuel_card_balance", "13800000001", null).substring(4));
        assertEquals("65.00 2 -35.00", fuel.getString("balance") + " " + fuel.getJSONArray("data").size() + " "
                + fuel.getJSONArray("data").getJSONObject(0).getString("amount"));
        assertEquals("账户类型不正确", error("GET", "/api/v1/account_details?account_type=points", "13800000001", null));
    }
}
