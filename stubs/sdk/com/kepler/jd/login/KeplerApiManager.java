// Stand-in for the JD Kepler SDK (com.kepler.jd.login.KeplerApiManager). JD's in-app pages are not rebuilt:
// an item page is shown by viewing its item.jd.com URL with an ACTION_VIEW intent (the attach parameters
// go along as extras).
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.Map;

public class KeplerApiManager {

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();
    private static Context appContext;
    private static String appKey;

    private KeplerApiManager() {
    }

    /** 应用启动时调用一次; 回调在主线程 */
    public static void asyncInitSdk(Application application, String appKey, String keySecret, final AsyncInitListener listener) {
        appContext = application;
        KeplerApiManager.appKey = appKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    /** skuId: 京东商品编号 */
    public void openItemDetailsWebViewPage(String skuId, KeplerAttachParameter parameter) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://item.jd.com/" + skuId + ".html"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appKey", appKey);
        intent.putExtra("customerinfo", parameter.getCustomerInfo());
        for (Map.Entry<String, String> entry : parameter.getParameters().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        appContext.startActivity(intent);
    }
}
