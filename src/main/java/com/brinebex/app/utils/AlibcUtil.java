/*
 * Opens an item's detail page through the Baichuan trade SDK: the numeric item id becomes the
 * string the detail page takes, and clientType picks which client shows it.
 */
package com.brinebex.app.utils;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

/**
 * 阿里百川: 打开淘宝 / 天猫商品详情页
 */
public class AlibcUtil {

    /**
     * @param clientType "taobao" 或 "tmall"
     */
    public static void openByItemId(Activity activity, String clientType, long itemId) {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setClientType(clientType);
        AlibcTrade.openByBizCode(activity, new AlibcDetailPage(String.valueOf(itemId)), showParams);
    }
}
