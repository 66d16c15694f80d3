/*
 * Holds a gunNo number and its name gunNoName, reachable both as public fields and through getters
 * and setters.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

public class TuanYouDetailYouQiangBean {
    public int gunNo;
    public String gunNoName;

    public int getGunNo() {
        return gunNo;
    }

    public void setGunNo(int gunNo) {
        this.gunNo = gunNo;
    }

    public String getGunNoName() {
        return gunNoName;
    }

    public void setGunNoName(String gunNoName) {
        this.gunNoName = gunNoName;
    }
}
