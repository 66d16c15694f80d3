// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). The Alipay cashier is not rebuilt: payV2 answers at
// once that the user left the payment (resultStatus 6001), so the order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
        // 收银台不在这里打开, 用不到 activity
    }

    /** 在工作线程上调用; 返回 resultStatus / result / memo */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
