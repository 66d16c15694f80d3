// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): value conversions.
package com.alibaba.baichuan.trade.common.utils;

public class StringUtils {

    /** Boolean 取其值, 其它取 toString() 是否为 "true"; null 为 false */
    public static boolean obj2Boolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return obj != null && Boolean.parseBoolean(obj.toString());
    }
}
