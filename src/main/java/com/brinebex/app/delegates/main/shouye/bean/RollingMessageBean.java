/*
 * Gson target for the scrolling message list. A missing data key leaves getData() returning null,
 * so callers check it before use.
 */
package com.brinebex.app.delegates.main.shouye.bean;

import java.util.List;

/**
 * 滚动消息: data[].content.
 */
public class RollingMessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
