/*
 * Holds one page of Pinduoduo search results, reached as data then goods_list. Each item carries
 * an id, name, thumbnail, group and normal prices, a coupon amount and an estimated commission.
 * Prices and coupon are whole fen in ints, while the commission is text, so the two kinds need
 * different handling before display.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 拼多多商品搜索 (pinduoduo/goods_search): data.goods_list[]; 价格和券额以分为单位.
 */
public class PinduoduoGoodsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GoodsListBean> goods_list;

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        public static class GoodsListBean {
            /**
             * goods_id : 123456789
             * goods_name : ...
             * goods_thumbnail_url : https://...
             * min_group_price : 1990 (分)
             * min_normal_price : 2990 (分)
             * coupon_discount : 500 (分)
             * estimated_commission : 1.2
             */
            private long goods_id;
            private String goods_name;
            private String goods_thumbnail_url;
            /**
             * Whole fen: divide by 100 for yuan. So 1990 shows as 19.90, a coupon of 500 as 5.00,
             * and subtracting the coupon first gives 1490, that is 14.90.
             */
            private int min_group_price;
            private int min_normal_price;
            /**
             * Reads as 0 when the key is missing, since ints default to 0.
             */
            private int coupon_discount;
            /**
             * Unlike the fen prices, this is already text with its own decimals, such as "1.2", so
             * it is not divided by 100.
             */
            private String estimated_commission;

            public long getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_thumbnail_url() {
                return goods_thumbnail_url;
            }

            public int getMin_group_price() {
                return min_group_price;
            }

            public int getMin_normal_price() {
                return min_normal_price;
            }

            public int getCoupon_discount() {
                return coupon_discount;
            }

            public String getEstimated_commission() {
                return estimated_commission;
            }
        }
    }
}
