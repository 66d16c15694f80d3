/*
 * Gson target for the oil order list. Each data entry is a flat record of Strings with getters
 * only, so a missing key reads as null.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

import java.util.List;

/**
 * 团油订单列表 (tuan_you_orders): data[] 的油站, 油号/枪号, 实付, 优惠, 下单时间和状态名
 * ("未支付", "已支付", 其它为已取消).
 */
public class TuanyouOrderBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * gas_name : ...
         * oil_no : 92#
         * gun_no : 3
         * amount_pay : 200.00
         * amount_discounts : 10.00
         * order_time : 2019-01-01 10:00:00
         * order_status_name : 已支付
         */
        private String gas_name;
        private String oil_no;
        /**
         * gun_no and the amounts are Strings, so values like "3" or "200.00" display exactly as
         * received.
         */
        private String gun_no;
        private String amount_pay;
        private String amount_discounts;
        private String order_time;
        /**
         * The status is the server's display text, e.g. "已支付", not a code.
         */
        private String order_status_name;

        public String getGas_name() {
            return gas_name;
        }

        public String getOil_no() {
            return oil_no;
        }

        public String getGun_no() {
            return gun_no;
        }

        public String getAmount_pay() {
            return amount_pay;
        }

        public String getAmount_discounts() {
            return amount_discounts;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getOrder_status_name() {
            return order_status_name;
        }
    }
}
