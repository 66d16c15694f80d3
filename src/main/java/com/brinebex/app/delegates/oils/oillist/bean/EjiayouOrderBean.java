/*
 * Holds a paged order-history response: the outer object wraps one DataBean, which carries page
 * counters, totals, a PersonalInfoBean for the user's profile and a list of OrderListBean rows.
 * Field names follow the snake_case keys shown in the sample comments, so a mapper that matches by
 * field name can fill them. Each getter and setter only reads or writes its field, with no
 * conversion or checks. Money amounts and consume_times stay Strings as received, while page
 * numbers, order_quantity, has_station_phone and order_state are ints.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

/**
 * Outer wrapper; getData returns null until data has been set.
 */
public class EjiayouOrderBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Body of the response: paging, summary totals, profile and order rows.
     */
    public static class DataBean {
        /**
         * all_page_num : 3
         * all_pay_sum : 330.72
         * current_page_num : 1
         * save_money : 6.10
         * consume_times : 9
         * order_quantity : 27
         */

        private PersonalInfoBean personal_info;
        /**
         * Total page count; together with current_page_num a caller can tell whether more pages
         * remain, as in page 1 of 3 in the sample.
         */
        private int all_page_num;
        /**
         * Kept as text such as "330.72", so it must be parsed before any arithmetic.
         */
        private String all_pay_sum;
        private int current_page_num;
        private String save_money;
        /**
         * A String, unlike the int order_quantity next to it, even though the sample shows whole
         * numbers for both (9 and 27).
         */
        private String consume_times;
        private int order_quantity;
        /**
         * The getter returns this same list object, so changes made through it affect the bean; it
         * is null when unset.
         */
        private List<OrderListBean> order_list;

        public PersonalInfoBean getPersonal_info() {
            return personal_info;
        }

        public void setPersonal_info(PersonalInfoBean personal_info) {
            this.personal_info = personal_info;
        }

        public int getAll_page_num() {
            return all_page_num;
        }

        public void setAll_page_num(int all_page_num) {
            this.all_page_num = all_page_num;
        }

        public String getAll_pay_sum() {
            return all_pay_sum;
        }

        public void setAll_pay_sum(String all_pay_sum) {
            this.all_pay_sum = all_pay_sum;
        }

        public int getCurrent_page_num() {
            return current_page_num;
        }

        public void setCurrent_page_num(int current_page_num) {
            this.current_page_num = current_page_num;
        }

        public String getSave_money() {
            return save_money;
        }

        public void setSave_money(String save_money) {
            this.save_money = save_money;
        }

        public String getConsume_times() {
            return consume_times;
        }

        public void setConsume_times(String consume_times) {
            this.consume_times = consume_times;
        }

        public int getOrder_quantity() {
            return order_quantity;
        }

        public void setOrder_quantity(int order_quantity) {
            this.order_quantity = order_quantity;
        }

        public List<OrderListBean> getOrder_list() {
            return order_list;
        }

        public void setOrder_list(List<OrderListBean> order_list) {
            this.order_list = order_list;
        }

        /**
         * Profile fields; the URL fields are plain Strings, and nothing in this class loads them.
         */
        public static class PersonalInfoBean {

            private String nick_name;
            /**
             * Kept as a String and passed through as received.
             */
            private String join_ejiayou_day;
            private String head_url;
            private String global_pic_url;
            private String center_pic_url;

            public String getGlobal_pic_url() {
                return global_pic_url;
            }

            public void setGlobal_pic_url(String global_pic_url) {
                this.global_pic_url = global_pic_url;
            }

            public String getNick_name() {
                return nick_name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public String getHead_url() {
                return head_url;
            }

            public void setHead_url(String head_url) {
                this.head_url = head_url;
            }

            public String getJoin_ejiayou_day() {
                return join_ejiayou_day;
            }

            public void setJoin_ejiayou_day(String join_ejiayou_day) {
                this.join_ejiayou_day = join_ejiayou_day;
            }

            public String getCenter_pic_url() {
                return center_pic_url;
            }

            public void setCenter_pic_url(String center_pic_url) {
                this.center_pic_url = center_pic_url;
            }
        }

        /**
         * One order row. All amounts and quantities are Strings, such as order_sum "113.80" and
         * oil_mass "14.48", except the two int flags below.
         */
        public static class OrderListBean {
            /**
             * order_sum : 113.80
             * pay_time : 05-04 16:50
             * oil_mass : 14.48
             * reduce_sum : 107.70
             * oil_code : 9#(V)
             * has_station_phone : 0
             * original_cost : 7.86
             * order_state : 3
             * order_id : 5aebaf75c248c
             */

            private String station_pic;
            private String station_name;
            private String order_sum;
            private String pay_time;
            private String oil_mass;
            private String reduce_sum;
            /**
             * Stored apart from the has_station_phone int flag, sample 0; nothing in this class
             * ties the two together.
             */
            private String station_phone;
            private String oil_code;
            private int has_station_phone;
            private String original_cost;
            /**
             * Int state code, sample 3; no meaning for the values is defined in this class.
             */
            private int order_state;
            /**
             * Order key kept as text, sample "5aebaf75c248c".
             */
            private String order_id;

            public int getHas_station_phone() {
                return has_station_phone;
            }

            public void setHas_station_phone(int has_station_phone) {
                this.has_station_phone = has_station_phone;
            }

            public String getOil_mass() {
                return oil_mass;
            }

            public void setOil_mass(String oil_mass) {
                this.oil_mass = oil_mass;
            }

            public String getOrder_id() {
                return order_id;
            }

            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public String getPay_time() {
                return pay_time;
            }

            public void setPay_time(String pay_time) {
                this.pay_time = pay_time;
            }

            public String getStation_pic() {
                return station_pic;
            }

            public void setStation_pic(String station_pic) {
                this.station_pic = station_pic;
            }

            public String getOriginal_cost() {
                return original_cost;
            }

            public void setOriginal_cost(String original_cost) {
                this.original_cost = original_cost;
            }

            public String getStation_name() {
                return station_name;
            }

            public void setStation_name(String station_name) {
                this.station_name = station_name;
            }

            public String getStation_phone() {
                return station_phone;
            }

            public void setStation_phone(String station_phone) {
                this.station_phone = station_phone;
            }

            public String getOrder_sum() {
                return order_sum;
            }

            public void setOrder_sum(String order_sum) {
                this.order_sum = order_sum;
            }

            public String getReduce_sum() {
                return reduce_sum;
            }

            public void setReduce_sum(String reduce_sum) {
                this.reduce_sum = reduce_sum;
            }

            public String getOil_code() {
                return oil_code;
            }

            public void setOil_code(String oil_code) {
                this.oil_code = oil_code;
            }

            public int getOrder_state() {
                return order_state;
            }

            public void setOrder_state(int order_state) {
                this.order_state = order_state;
            }
        }
    }
}
