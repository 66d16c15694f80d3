// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): tracking event names.
package com.alibaba.baichuan.trade.biz.core.usertracker;

public class UserTrackerConstants {
    /** 交易页里拉起了登录 */
    public static final String E_SHOWLOGIN = "showLogin";
}
