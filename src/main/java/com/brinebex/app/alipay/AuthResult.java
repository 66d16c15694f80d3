/*
 * Holds the status, result and memo strings from an Alipay auth result map, and pulls four fields
 * out of the '&'-joined result string.
 */
package com.brinebex.app.alipay;

import java.util.Map;

/**
 * 支付宝 AuthTask.authV2 的结果: resultStatus, result, memo; result 是 "k=v&k=v" 串,
 * 从中取出 result_code ("200" 为授权成功), auth_code, alipay_open_id, user_id.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;
    private String userId;

    /**
     * A null map leaves every field null, and a null result leaves the four parsed fields null.
     * Each pair splits at its first '=', so a value may itself contain '='. Pairs without '=' are
     * skipped, unknown keys are ignored, and a repeated key keeps its last value. Example:
     * "result_code={200}&auth_code={abc}" with removeBrackets true gives resultCode "200" and
     * authCode "abc".
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = strip(pair.substring(eq + 1), removeBrackets);
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    // 去掉值两端的 {} 或引号
    private static String strip(String value, boolean removeBrackets) {
        if (!removeBrackets) {
            return value;
        }
        // At most one character is cut from each end, and the two ends need not match, so "{x\""
        // becomes x and an empty value stays empty.
        if (value.startsWith("{") || value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("}") || value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUserId() {
        return userId;
    }
}
