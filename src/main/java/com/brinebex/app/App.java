/*
 * Initializes the process-wide libraries once, when the application starts. Latte is configured
 * first, then the file downloader and the push service, then two trade SDKs that start
 * asynchronously. Their success callbacks do nothing, and a failure is only logged, so startup
 * goes on either way.
 */
package com.brinebex.app;

import android.app.Application;

import com.alibaba.baichuan.trade.biz.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.AlibcTradeSDK;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.Util;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.liulishuo.filedownloader.FileDownloader;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Latte.init(this).configure();
        FileDownloader.setup(this);
        JPushInterface.init(this);
        // 阿里百川（淘宝/天猫商品页）
        AlibcTradeSDK.asyncInit(this, Util.getAppKey(this), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                LatteLogger.e("百川初始化失败", msg);
            }
        });
        // 京东开普勒（京东商品页）
        KeplerApiManager.asyncInitSdk(this, "", "", new AsyncInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                LatteLogger.e("开普勒初始化失败", "");
            }
        });
    }
}
