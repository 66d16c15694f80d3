package com.brinebex.app.delegates.main.shouye.bean;

import java.util.List;

/**
 * 促销品 (promotions): type 为 FlashSaleProduct (限时抢购, 带 end_at), FeaturedProduct (推荐)
 * 或 HotProduct (热门).
 */
public class PromotionsBean1 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * type : FlashSaleProduct
         * product_id : 1
         * product_name : ...
         * price : 99.00
         * image_url : https://...
         * end_at : 抢购结束时间 (交给 Util.getCountdownDt)
         */
        private String type;
        private int product_id;
        private String product_name;
        private String price;
        private String image_url;
        private String end_at;

        public String getType() {
            return type;
        }

        public int getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getPrice() {
            return price;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getEnd_at() {
            return end_at;
        }
    }
}
