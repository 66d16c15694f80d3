/*
 * Gson target for the membership levels. number is a primitive int, so a missing key reads as 0;
 * price and image_url stay text and are null when absent.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

/**
 * 会员等级 (member_levels): data[] 的等级号 number, 价格 price 和卡面图 image_url.
 */
public class MyLevelBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * number : 1
         * price : 99.00
         * image_url : https://...
         */
        private int number;
        /**
         * Kept as text, for example "99.00", so it can be shown as sent without a float rounding
         * it.
         */
        private String price;
        private String image_url;

        public int getNumber() {
            return number;
        }

        public String getPrice() {
            return price;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
