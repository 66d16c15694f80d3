/*
 * Gson target for the station list. Each result carries an id, name, address, distance text,
 * coordinates and a list of oil prices. There are only getters, so missing keys leave Strings and
 * Lists null and the coordinates 0.0.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

import java.util.List;

/**
 * 团油油站列表 (query_gas_info_list_oil_no_new): code 为 200 时 result[] 是油站,
 * dist 是公里数文字, oilPriceList[] 是各油号的团油价和国标价.
 */
public class TuanYouListBean {
    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * gasId : ...
         * gasName : ...
         * gasAddress : ...
         * dist : 1.5
         * gasAddressLatitude : 22.7
         * gasAddressLongitude : 113.8
         * oilPriceList : [{"oilName":"92#","priceYfq":"6.50","priceOfficial":"7.20"}]
         */
        private String gasId;
        private String gasName;
        private String gasAddress;
        /**
         * A String such as "1.5"; nothing here parses it into a number.
         */
        private String dist;
        private double gasAddressLatitude;
        /**
         * Latitude and longitude are doubles, e.g. 22.7 and 113.8.
         */
        private double gasAddressLongitude;
        private List<OilPriceListBean> oilPriceList;

        public String getGasId() {
            return gasId;
        }

        public String getGasName() {
            return gasName;
        }

        public String getGasAddress() {
            return gasAddress;
        }

        public String getDist() {
            return dist;
        }

        public double getGasAddressLatitude() {
            return gasAddressLatitude;
        }

        public double getGasAddressLongitude() {
            return gasAddressLongitude;
        }

        public List<OilPriceListBean> getOilPriceList() {
            return oilPriceList;
        }

        /**
         * Smaller than the detail bean's price entry: only the oil name and its two prices, with
         * no type code or gun numbers.
         */
        public static class OilPriceListBean {
            private String oilName;
            private String priceYfq;
            private String priceOfficial;

            public String getOilName() {
                return oilName;
            }

            public String getPriceYfq() {
                return priceYfq;
            }

            public String getPriceOfficial() {
                return priceOfficial;
            }
        }
    }
}
