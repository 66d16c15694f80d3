package com.brinebex.app.entity;

import java.util.List;

/**
 * 广告图 (ad_pictures): data[] 的每项有图片地址和点击跳转的 url (可能为空或 "null").
 */
public class BannerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * image_url : https://...
         * url : https://... (可为 null)
         */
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
