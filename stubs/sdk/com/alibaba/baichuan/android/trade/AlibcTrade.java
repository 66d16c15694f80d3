// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): opens trade pages. The Taobao / Tmall clients and the SDK's
// own trade web page are not rebuilt: the page URL is shown with an ACTION_VIEW intent.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

public class AlibcTrade {

    public static void openByBizCode(Activity activity, AlibcDetailPage page, AlibcShowParams showParams) {
        String url = page.getUrl(showParams.getClientType());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AlibcLogger.e("AlibcTrade", "no app can show " + url);
        }
    }
}
