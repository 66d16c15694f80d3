/*
 * Holds a parsed list of own-store products; each entry in data has an id, a name, price text and
 * an image URL, read through getters only.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 自营商品列表 (products): data[] 的 id, name, price, image_url.
 */
public class NewShouYeProListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id : 1
         * name : ...
         * price : 99.00
         * image_url : https://...
         */
        private int id;
        private String name;
        /**
         * Text such as "99.00", so it must be parsed before comparing or summing.
         */
        private String price;
        private String image_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
