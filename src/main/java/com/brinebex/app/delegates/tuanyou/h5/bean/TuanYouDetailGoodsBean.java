/*
 * Mutable holder for one oil-type code and its display name; the fields are public and each also
 * has a getter and a setter.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

/**
 * 油站详情里的油品类型格子: 类型代码 (1 汽油, 2 柴油, 3 天然气) 和名称.
 */
public class TuanYouDetailGoodsBean {
    public int gasType;
    public String gasTypeName;

    public int getGasType() {
        return gasType;
    }

    public void setGasType(int gasType) {
        this.gasType = gasType;
    }

    public String getGasTypeName() {
        return gasTypeName;
    }

    public void setGasTypeName(String gasTypeName) {
        this.gasTypeName = gasTypeName;
    }
}
