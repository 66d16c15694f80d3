// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): config switches, read from the "bc_config" file.
package com.alibaba.baichuan.trade.biz.core.config;

import com.alibaba.baichuan.trade.biz.core.config.model.ConfigDO;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

public class AlibcConfigService {

    private static final AlibcConfigService INSTANCE = new AlibcConfigService();

    public static AlibcConfigService getInstance() {
        return INSTANCE;
    }

    /** 登录降级 (true: 交易页里用 H5 登录); 未配置时为 defaultValue */
    public boolean getLoginDegrade(boolean defaultValue) {
        ConfigDO config = (ConfigDO) AlibcConfig.readObjectFromFile(AlibcTradeCommon.context, "bc_config");
        if (config == null || config.getLoginDegrade() == null) {
            return defaultValue;
        }
        return config.getLoginDegrade();
    }
}
