// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): SDK init. Sets the common context / app key, writes the
// default "bc_config" (login and logout URL patterns) when there is none, and registers the UCC login
// interceptor (login.ucc.a) on the URL bus. The callback runs on the main thread.
package com.alibaba.baichuan.trade.biz;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.trade.biz.core.config.AlibcConfig;
import com.alibaba.baichuan.trade.biz.core.config.model.BizDO;
import com.alibaba.baichuan.trade.biz.core.config.model.ConfigDO;
import com.alibaba.baichuan.trade.biz.login.ucc.a;
import com.alibaba.baichuan.trade.biz.webview.AlibcUrlBus;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.util.Arrays;

public class AlibcTradeSDK {

    private static final int CODE_CONFIG_FAILED = 1001;

    public static void asyncInit(Application application, String appKey, final AlibcTradeInitCallback callback) {
        AlibcTradeCommon.init(application, appKey);
        final boolean configReady = AlibcConfig.readObjectFromFile(application, "bc_config") != null
                || AlibcConfig.writeObjectToFile(application, "bc_config", new ConfigDO(Arrays.asList(
                new BizDO("logout", "^https?://login\\.m\\.taobao\\.com/logout\\.htm.*"),
                new BizDO("login", "^https?://login\\.m\\.taobao\\.com/login\\.htm.*")), null));
        AlibcUrlBus.registInterceptor(a.a());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (configReady) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(CODE_CONFIG_FAILED, "bc_config could not be written");
                }
            }
        });
    }
}
