/*
 * Gson target for the detail of one refund. data holds the refund's number, state code, amounts
 * and timestamps as received, plus a logistics block for the return shipment and the items of the
 * order. Fields are private and read only through getters; Gson fills them by reflection, leaving
 * missing Strings and objects null and missing ints 0.
 */
package com.brinebex.app.delegates.refound.bean;

import java.util.List;

/**
 * 退款详情 (refunds/{id}): 编号, 状态 (under_review, rejected, waiting_for_shipping, shipped,
 * finished, canceled), 金额, 原因, 时间, 退货物流和订单商品.
 */
public class TuiKuanDetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id : 7
         * number : R2019...
         * state : waiting_for_shipping
         * order_type : order
         * order_id : 55
         * amount : 99.00
         * reason, remark, contact_number, created_at, updated_at
         */
        private int id;
        private String number;
        /**
         * Kept as the raw code string, e.g. "waiting_for_shipping"; nothing here maps it to a
         * label.
         */
        private String state;
        private String order_type;
        private int order_id;
        private String amount;
        private String reason;
        private String remark;
        private String contact_number;
        /**
         * Timestamps are Strings exactly as the server sends them; nothing in this class parses
         * them.
         */
        private String created_at;
        private String updated_at;
        /**
         * Null when the response has no logistics object.
         */
        private LogisticsBean logistics;
        private OrderBean order;

        public String getNumber() {
            return number;
        }

        public String getState() {
            return state;
        }

        public String getOrder_type() {
            return order_type;
        }

        public int getOrder_id() {
            return order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getReason() {
            return reason;
        }

        public String getRemark() {
            return remark;
        }

        public String getContact_number() {
            return contact_number;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public LogisticsBean getLogistics() {
            return logistics;
        }

        public OrderBean getOrder() {
            return order;
        }

        /**
         * 退货收件人, 电话, 地址; 买家发货后的快递公司和单号.
         */
        public static class LogisticsBean {
            private String receiver_name;
            private String receiver_number;
            private String return_address;
            private String express;
            private String tracking_number;

            public String getReceiver_name() {
                return receiver_name;
            }

            public String getReceiver_number() {
                return receiver_number;
            }

            public String getReturn_address() {
                return return_address;
            }

            public String getExpress() {
                return express;
            }

            public String getTracking_number() {
                return tracking_number;
            }
        }

        /**
         * Only items are mapped from the order object; Gson ignores any other keys it carries.
         */
        public static class OrderBean {
            private List<ItemsBean> items;

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * Same shape as the item class in TuiKuanApplyInfoBean but a separate nested class, so
             * changing one does not change the other.
             */
            public static class ItemsBean {
                private String product_name;
                private int quantity;
                private String image_url;
                private List<SpecificationValuesBean> specification_values;

                public String getProduct_name() {
                    return product_name;
                }

                public int getQuantity() {
                    return quantity;
                }

                public String getImage_url() {
                    return image_url;
                }

                public List<SpecificationValuesBean> getSpecification_values() {
                    return specification_values;
                }

                /**
                 * Each content is one specification value, e.g. "红".
                 */
                public static class SpecificationValuesBean {
                    private String content;

                    public String getContent() {
                        return content;
                    }
                }
            }
        }
    }
}
