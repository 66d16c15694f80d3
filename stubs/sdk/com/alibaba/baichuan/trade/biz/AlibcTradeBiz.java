// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): trade tracking id.
package com.alibaba.baichuan.trade.biz;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

public class AlibcTradeBiz {

    /** 渠道标识: appKey@baichuan_android */
    public static String getTTID() {
        return AlibcTradeCommon.getAppKey() + "@baichuan_android";
    }
}
