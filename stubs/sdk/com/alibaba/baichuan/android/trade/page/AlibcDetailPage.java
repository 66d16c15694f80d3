// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the detail page of one Taobao / Tmall item.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    /** 商品页地址; clientType 为 "tmall" 时是天猫的, 否则淘宝的 */
    public String getUrl(String clientType) {
        if ("tmall".equals(clientType)) {
            return "https://detail.tmall.com/item.htm?id=" + itemId;
        }
        return "https://item.taobao.com/item.htm?id=" + itemId;
    }
}
