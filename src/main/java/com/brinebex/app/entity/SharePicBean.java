/*
 * Holds the list of share poster pictures; each entry has only an image URL.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 分享海报图片: data[].image_url.
 */
public class SharePicBean {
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
