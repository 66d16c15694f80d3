/*
 * Gson target for the station list. Distance and coordinates are doubles here, while both prices
 * stay text. A missing numeric key leaves its field at 0.0 and a missing text key leaves it null,
 * so 0.0 cannot be told apart from an absent value.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

/**
 * 加油站列表 (gas_stations): data[] 的一项是一座油站; channel 为 "tuanyou" 时进原生详情,
 * 否则进易加油 H5. dist 以公里计, price 和 price_official 是所选油号的价格文字.
 */
public class GasStationBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id : g1
         * channel : tuanyou
         * name : ...
         * address : ...
         * dist : 1.23
         * latitude : 22.7
         * longitude : 113.8
         * price : 6.90
         * price_official : 7.50
         */
        private String id;
        /**
         * Compared with a fixed channel name to choose the detail page. A null channel takes the
         * non-matching branch.
         */
        private String channel;
        private String name;
        private String address;
        /**
         * Primitive double: an absent dist reads as 0.0, the same as a station at zero distance.
         */
        private double dist;
        private double latitude;
        private double longitude;
        /**
         * Both prices stay as text so they can be shown exactly as sent, for example "6.90" with
         * its trailing zero.
         */
        private String price;
        private String price_official;

        public String getId() {
            return id;
        }

        public String getChannel() {
            return channel;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getDist() {
            return dist;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_official() {
            return price_official;
        }
    }
}
