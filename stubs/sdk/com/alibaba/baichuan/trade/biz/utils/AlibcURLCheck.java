// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): URL checks against configured patterns.
package com.alibaba.baichuan.trade.biz.utils;

import java.util.regex.Pattern;

public class AlibcURLCheck {

    /** 正则匹配 */
    public static final AlibcURLCheck regular = new AlibcURLCheck();

    /** 整个 url 匹配 pattern (正则) */
    public boolean check(String pattern, String url) {
        return pattern != null && url != null && Pattern.matches(pattern, url);
    }
}
