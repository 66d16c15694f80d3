// Stand-in for Alibaba Baichuan login (com.ali.user.open): the Taobao account session.
package com.ali.user.open.session;

public class Session {
    /** 登录用户在本应用下的 openId; 未登录为 null */
    public String openId;
}
