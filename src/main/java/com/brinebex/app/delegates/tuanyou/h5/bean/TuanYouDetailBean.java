/*
 * Gson target for one gas station's prices, nested as station, then oil types, then oil numbers
 * with their two prices, then gun numbers. Fields are private with getters only, so missing keys
 * leave Lists and Strings null and ints 0.
 */
package com.brinebex.app.delegates.tuanyou.h5.bean;

import java.util.List;

/**
 * 团油油站价格 (query_price_by_phone): code 为 200 时 result[0] 是油站,
 * oilPriceList 按油品类型分组, 每类下有油号 (价格) 和油枪.
 */
public class TuanYouDetailBean {
    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String gasName;
        private List<OilPriceListBean> oilPriceList;

        public String getGasName() {
            return gasName;
        }

        public List<OilPriceListBean> getOilPriceList() {
            return oilPriceList;
        }

        public static class OilPriceListBean {
            /**
             * oilType : 1 汽油, 2 柴油, 3 天然气
             * oilNos : [{"oilNo":92,"oilName":"92#","priceYfq":"6.80","priceOfficial":"7.50","gunNos":[{"gunNo":1}]}]
             */
            private int oilType;
            /**
             * One entry per oil number of this oil type.
             */
            private List<OilNosBean> oilNos;

            public int getOilType() {
                return oilType;
            }

            public List<OilNosBean> getOilNos() {
                return oilNos;
            }

            public static class OilNosBean {
                private int oilNo;
                private String oilName;
                /**
                 * Both prices are Strings, so they display as sent, e.g. "6.80" and "7.50", with
                 * no floating-point rounding.
                 */
                private String priceYfq;
                private String priceOfficial;
                private List<GunNosBean> gunNos;

                public int getOilNo() {
                    return oilNo;
                }

                public String getOilName() {
                    return oilName;
                }

                public String getPriceYfq() {
                    return priceYfq;
                }

                public String getPriceOfficial() {
                    return priceOfficial;
                }

                public List<GunNosBean> getGunNos() {
                    return gunNos;
                }

                public static class GunNosBean {
                    /**
                     * Gun number as an int, e.g. 1.
                     */
                    private int gunNo;

                    public int getGunNo() {
                        return gunNo;
                    }
                }
            }
        }
    }
}
