// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): how a trade page is shown.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private String clientType = "taobao";

    /** "taobao" 或 "tmall" */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientType() {
        return clientType;
    }
}
