/*
 * Holds another paged order list: top-level current_page and total_pages plus a list of DataBean
 * rows. Each row holds channel, sn, paid time, state, amounts, oil code and station name, all as
 * Strings. The getters and setters only read or write fields. Here state is text, while
 * EjiayouOrderBean uses an int order_state, so code that handles both must branch on type.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

public class GasOrderBean {

    /**
     * current_page : 1
     * total_pages : 2
     */

    private int current_page;
    /**
     * With current_page it tells whether more pages remain, e.g. page 1 of 2 in the sample.
     */
    private int total_pages;
    /**
     * Null until set; the getter returns the same list object.
     */
    private List<DataBean> data;


    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One order row from the list.
     */
    public static class DataBean {
        /**
         * channel : ejy
         * sn : 2018051418439676
         * paid_at : 2018-0535 18:43:56
         * state : order_state_delivered
         * paid_amount : 357.00
         * discount_amount : 63.00
         * oil_code : 95#(V)
         */

        private String channel;
        private String sn;
        private String paid_at;
        /**
         * State as a text value, so checks compare strings rather than numbers.
         */
        private String state;
        /**
         * Amounts such as "357.00" and "63.00" are text and must be parsed before use in
         * calculations.
         */
        private String paid_amount;
        private String discount_amount;
        private String oil_code;
        /**
         * The only field not shown in the sample comment above.
         */
        private String station_name;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getPaid_at() {
            return paid_at;
        }

        public void setPaid_at(String paid_at) {
            this.paid_at = paid_at;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getPaid_amount() {
            return paid_amount;
        }

        public void setPaid_amount(String paid_amount) {
            this.paid_amount = paid_amount;
        }

        public String getDiscount_amount() {
            return discount_amount;
        }

        public void setDiscount_amount(String discount_amount) {
            this.discount_amount = discount_amount;
        }

        public String getOil_code() {
            return oil_code;
        }

        public void setOil_code(String oil_code) {
            this.oil_code = oil_code;
        }

        public String getStation_name() {
            return station_name;
        }

        public void setStation_name(String station_name) {
            this.station_name = station_name;
        }
    }
}
