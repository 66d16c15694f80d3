// Stand-in for the Alipay SDK (com.alipay.sdk.app.AuthTask). Alipay authorisation is not rebuilt: authV2 answers
// at once with a refusal (resultStatus 4000, no auth_code in result).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
        // 授权页不在这里打开, 用不到 activity
    }

    /** 在工作线程上调用; 返回 resultStatus / result / memo */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "授权失败");
        return result;
    }
}
