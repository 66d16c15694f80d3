/*
 * Holds the refund-application response as Gson parses it. data carries the earlier reason, amount
 * and remark, plus an order with its paid amount and items, and each item has a name, quantity,
 * image and specification values. The classes have only getters, and Gson fills the private fields
 * by reflection, so a key missing from the JSON leaves its String, object or List null.
 */
package com.brinebex.app.delegates.refound.bean;

import java.util.List;

/**
 * 退款申请信息 (refunds/new, refunds/{id}/edit): 订单的实付金额和商品;
 * 修改申请时还带原来的 reason, amount, remark.
 */
public class TuiKuanApplyInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String reason;
        private String amount;
        private String remark;
        private OrderBean order;

        public String getReason() {
            return reason;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {
            /**
             * paid_amount : 99.00
             * items : [{"product_name":"..","quantity":1,"image_url":"..","specification_values":[{"content":"红"}]}]
             */
            private String paid_amount;
            private List<ItemsBean> items;

            public String getPaid_amount() {
                return paid_amount;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean {
                private String product_name;
                /**
                 * An int, so a missing quantity key reads as 0 rather than null.
                 */
                private int quantity;
                private String image_url;
                /**
                 * One entry per chosen specification, each read through getContent, e.g. "红".
                 */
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
