/*
 * Drives NetConnectionNew.post against the test server and checks both of its callbacks. A helper
 * clears a one-slot answer, posts with a JSON Accept header, and waits until one callback has
 * filled the slot with "ok:" or "fail:" followed by the body or the error message. The SMS test
 * asks for a code, reads it back from the server and logs in with it, expecting the stored Token
 * to begin with "Bearer ". The other test expects a 404 failure and an empty Token.
 */
package com.brinebex.app.utils;

import com.brinebex.app.AppTest;
import com.brinebex.app.latte.Latte;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetConnectionNewTest extends AppTest {
    /**
     * A one-element array, because the callback lambdas may not assign a local variable but may
     * write into an array they capture.
     */
    private final String[] answer = new String[1];

    private void post(String url, Map<String, String> params) throws Exception {
        // Cleared first, so the wait below cannot end on the answer of a previous post.
        answer[0] = null;
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", null);
        NetConnectionNew.post("test", Latte.getApplicationContext(), url, headers, params,
                (response, id) -> answer[0] = "ok:" + response, (call, e, id) -> answer[0] = "fail:" + e.getMessage());
        waitFor(() -> answer[0] != null);
    }

    @Test
    public void smsLoginStoresTheTokenOfTheAuthorizationHeader() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000001");
        post("https://app.shop.example/api/v1/sms_codes", params);
        // "ok:" with nothing after it: the code request succeeds with an empty body.
        assertEquals("ok:", answer[0]);

        // The code the server last sent to this number, so the login is made with a valid code.
        params.put("sms_code", server.lastSmsCode("13800000001"));
        post("https://app.shop.example/api/v1/auth_token/sms_code", params);
        assertTrue(answer[0], answer[0].contains("\"invitation_code\":\"A1B2C3\""));
        assertTrue(SharedPreferencesUtil.getString(Latte.getApplicationContext(), "Token").startsWith("Bearer "));
    }

    @Test
    public void aStatusOtherThan2xxFailsWithTheStatusInTheMessage() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13900000000");
        params.put("password", "x");
        post("https://api.shop.example/api/v1/auth_token", params);
        // The error message must include the status, for example 404 for this URL.
        assertTrue(answer[0], answer[0].startsWith("fail:") && answer[0].contains("404"));
        assertEquals("", SharedPreferencesUtil.getString(Latte.getApplicationContext(), "Token"));
    }
}
