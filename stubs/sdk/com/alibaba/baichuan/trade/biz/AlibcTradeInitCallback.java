// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the answer of AlibcTradeSDK.asyncInit.
package com.alibaba.baichuan.trade.biz;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
