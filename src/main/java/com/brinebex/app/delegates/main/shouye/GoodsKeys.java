package com.brinebex.app.delegates.main.shouye;

/**
 * 存放ItemType关联里的项目
 */
public enum GoodsKeys {
    /**
     * Keys for goods-only fields. GoodsDataConverter stores all three as strings.
     */
    MIN_GROUP_PRICE, //最小一团价格
    COUPON_DISCOUNT, //优惠券金额
    ESTIMATED_COMMISSION; //赚得金额（佣金）
}
