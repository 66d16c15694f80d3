// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the SDK config kept in the file "bc_config".
package com.alibaba.baichuan.trade.biz.core.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigDO implements Serializable {

    private final List<BizDO> bizPattern;
    /** null: 未配置 */
    private final Boolean loginDegrade;

    public ConfigDO(List<BizDO> bizPattern, Boolean loginDegrade) {
        this.bizPattern = new ArrayList<>(bizPattern);
        this.loginDegrade = loginDegrade;
    }

    /** 按顺序匹配 */
    public List<BizDO> getBizPattern() {
        return bizPattern;
    }

    public Boolean getLoginDegrade() {
        return loginDegrade;
    }
}
