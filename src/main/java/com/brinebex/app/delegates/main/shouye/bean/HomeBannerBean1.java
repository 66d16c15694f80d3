/*
 * Gson target for the banner list. The JSON keys must match the field names exactly, because no
 * naming annotations are used and there are no setters.
 */
package com.brinebex.app.delegates.main.shouye.bean;

import java.util.List;

/**
 * 轮播图 (ad_pictures): data[] 的 image_url 和点击跳转的 url.
 */
public class HomeBannerBean1 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String image_url;
        private String url;

        public String getImage_url() {
            return image_url;
        }

        public String getUrl() {
            return url;
        }
    }
}
