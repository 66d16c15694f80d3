/*
 * Models the Taobao material search reply down to its items. The response object holds a result
 * list, whose map_data has one entry per product: id, shop type, title, picture, shop name,
 * prices, coupon, postage, commission rate and sales volume. Every level is Serializable, so an
 * item can be handed to another screen. Callers step through the getters from the top and must
 * check each level for null.
 */
package com.brinebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 淘宝客物料搜索 (taobao.tbk.dg.material.optional) 的回答:
 * tbk_dg_material_optional_response.result_list.map_data[]; 商品作为参数传给详情页, 故可序列化.
 */
public class TaoBaoGoodsBean1 implements Serializable {
    /**
     * Null when the reply lacks this key, as an error reply does.
     */
    private TbkDgMaterialOptionalResponseBean tbk_dg_material_optional_response;

    public TbkDgMaterialOptionalResponseBean getTbk_dg_material_optional_response() {
        return tbk_dg_material_optional_response;
    }

    /**
     * Serializable at every level, so the whole reply, not only one item, can be written out; a
     * non-Serializable field type anywhere would throw NotSerializableException.
     */
    public static class TbkDgMaterialOptionalResponseBean implements Serializable {
        private int total_results;
        private ResultListBean result_list;

        public ResultListBean getResult_list() {
            return result_list;
        }

        public static class ResultListBean implements Serializable {
            /**
             * Null when the key is absent, so it needs a check before looping.
             */
            private List<MapDataBean> map_data;

            public List<MapDataBean> getMap_data() {
                return map_data;
            }

            public static class MapDataBean implements Serializable {
                /**
                 * item_id : 123456 (商品 id, 打开淘宝/天猫用)
                 * user_type : 0 淘宝, 1 天猫
                 * title, pict_url, shop_title, zk_final_price, reserve_price, coupon_amount,
                 * real_post_fee, commission_rate (万分比), volume
                 */
                private long item_id;
                private int user_type;
                private String title;
                private String pict_url;
                private String shop_title;
                /**
                 * Both prices are text with decimals, so they must be parsed before comparing.
                 */
                private String zk_final_price;
                private String reserve_price;
                private String coupon_amount;
                private String real_post_fee;
                /**
                 * Per ten thousand: "1500" means 1500 / 10000, which is 15 percent.
                 */
                private String commission_rate;
                /**
                 * A long count; it reads as 0 if the key is missing.
                 */
                private long volume;

                public long getItem_id() {
                    return item_id;
                }

                public int getUser_type() {
                    return user_type;
                }

                public String getTitle() {
                    return title;
                }

                public String getPict_url() {
                    return pict_url;
                }

                public String getShop_title() {
                    return shop_title;
                }

                public String getZk_final_price() {
                    return zk_final_price;
                }

                public String getReserve_price() {
                    return reserve_price;
                }

                public String getCoupon_amount() {
                    return coupon_amount;
                }

                public String getReal_post_fee() {
                    return real_post_fee;
                }

                public String getCommission_rate() {
                    return commission_rate;
                }

                public long getVolume() {
                    return volume;
                }
            }
        }
    }
}
