// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the trade context of a web view.
package com.alibaba.baichuan.trade.biz.context;

import java.util.Map;

public class AlibcTradeContext {

    /** 交易页地址上的参数 */
    public Map<String, Object> urlParam;
}
