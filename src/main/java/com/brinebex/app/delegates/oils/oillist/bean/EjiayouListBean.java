/*
 * Gson target for the gas-station list. Every station field is a String, including the
 * coordinates, the distance and the prices, so callers must parse any value they compute with. A
 * missing key leaves its field null.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

/**
 * 易加油油站列表 (ejiayou_api/stations): 坐标和距离都是文字, prices[] 是各油号的优惠价和国标价.
 */
public class EjiayouListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * station_id : 1001
         * station_name : ...
         * city_name : ...
         * location : 地址
         * latitude : 22.7
         * longitude : 113.8
         * dist : 1.5
         * prices : [{"oil_code":"92#","discount_price":"6.50","country_price":"7.20"}]
         */
        private String station_id;
        private String station_name;
        private String city_name;
        private String location;
        /**
         * Latitude and longitude arrive as text, for example "22.7". A caller that needs a number
         * has to parse it and handle a null or a malformed value.
         */
        private String latitude;
        private String longitude;
        /**
         * Distance is text as well, for example "1.5". It is not converted or formatted here.
         */
        private String dist;
        /**
         * Holds one entry per fuel grade. It is null when the key is absent, so callers check it
         * before iterating.
         */
        private List<PricesBean> prices;

        public String getStation_id() {
            return station_id;
        }

        public String getStation_name() {
            return station_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getLocation() {
            return location;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getDist() {
            return dist;
        }

        public List<PricesBean> getPrices() {
            return prices;
        }

        /**
         * Prices for one fuel grade: its code, the discounted price and the reference price. All
         * three stay text, so comparing them needs parsing first.
         */
        public static class PricesBean {
            private String oil_code;
            private String discount_price;
            private String country_price;

            public String getOil_code() {
                return oil_code;
            }

            public String getDiscount_price() {
                return discount_price;
            }

            public String getCountry_price() {
                return country_price;
            }
        }
    }
}
