// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): opens trade pages. The Taobao / Tmall clients are not
// rebuilt: a page is shown in the SDK's trade web page (AlibcTradeWebActivity), whose navigations go through
// the URL bus (AlibcUrlBus) and so through the interceptors registered at init.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

public class AlibcTrade {

    public static void openByBizCode(Activity activity, AlibcDetailPage page, AlibcShowParams showParams) {
        activity.startActivity(new Intent(activity, AlibcTradeWebActivity.class)
                .putExtra(AlibcTradeWebActivity.URL, page.getUrl(showParams.getClientType())));
    }
}
