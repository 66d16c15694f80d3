/*
 * Mutable holder for one oil number and its display name; the fields are public and each also has
 * a getter and a setter.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

/**
 * 油站详情里的油号格子: 油号 (如 92) 和名称 (如 "92#").
 */
public class TuanYouDetailYouHaoBean {
    public int oilNo;
    public String oilName;

    public int getOilNo() {
        return oilNo;
    }

    public void setOilNo(int oilNo) {
        this.oilNo = oilNo;
    }

    public String getOilName() {
        return oilName;
    }

    public void setOilName(String oilName) {
        this.oilName = oilName;
    }
}
