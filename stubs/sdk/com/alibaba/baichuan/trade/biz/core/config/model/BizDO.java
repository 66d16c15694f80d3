// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): one business URL pattern of the config (bizCode "login",
// "logout", ...; pattern is a regular expression over the whole URL).
package com.alibaba.baichuan.trade.biz.core.config.model;

import java.io.Serializable;

public class BizDO implements Serializable {

    private final String bizCode;
    private final String pattern;

    public BizDO(String bizCode, String pattern) {
        this.bizCode = bizCode;
        this.pattern = pattern;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getPattern() {
        return pattern;
    }
}
