/*
 * One product from the JD listing. Every field has a getter and a setter, so it can be filled one
 * field at a time. It is Serializable, so it can be passed whole to another screen.
 */
package com.brinebex.app.entity;

import java.io.Serializable;

/**
 * 京东商品 (jingdong/products 的一项), 由 fastjson 逐个字段填入; 作为参数传给详情页.
 */
public class JDBankuanBean implements Serializable {
    /**
     * Kept as text, so long ids and any leading zeros come through unchanged.
     */
    private String skuId;
    private String imageUrl;
    private String wareName;
    /**
     * Price and estimated_commission are text as sent, so they must be parsed before any
     * arithmetic.
     */
    private String price;
    private String estimated_commission;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEstimated_commission() {
        return estimated_commission;
    }

    public void setEstimated_commission(String estimated_commission) {
        this.estimated_commission = estimated_commission;
    }
}
