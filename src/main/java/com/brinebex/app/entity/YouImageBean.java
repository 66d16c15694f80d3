/*
 * Holds the home promotion pictures; each entry in data has only an image URL.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 首页活动图 (promotion_banner_pictures): data[].image_url.
 */
public class YouImageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String image_url;

        public String getImage_url() {
            return image_url;
        }
    }
}
