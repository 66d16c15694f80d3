// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the SDK-wide context, app key and device id (utdid, kept in
// the app's preferences), set by AlibcTradeSDK.asyncInit.
package com.alibaba.baichuan.trade.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AlibcTradeCommon {

    public static Context context;
    private static String appKey;
    private static String utdid;

    public static void init(Context applicationContext, String key) {
        context = applicationContext;
        appKey = key;
        SharedPreferences sp = applicationContext.getSharedPreferences("alibc_trade_common", Context.MODE_PRIVATE);
        utdid = sp.getString("utdid", null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            sp.edit().putString("utdid", utdid).apply();
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUtdid() {
        return utdid;
    }
}
