/*
 * Gson target for the place search answer, read by PoiKeywordSearchDelegate to fill its list and
 * to hand back the chosen place's lat, lng and address.
 */
package com.brinebex.app.delegates.oils.oillist.bean;

import java.util.List;

/**
 * 地点搜索 (places): data[] 的一项是一个地点; 请求带了经纬度时 distance 为到当前位置的米数, 否则为 null.
 */
public class PlaceBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * name : 深圳宝安国际机场
         * address : 深圳市宝安区航站四路
         * lat : 22.639258
         * lng : 113.810664
         * distance : 11743
         */
        private String name;
        private String address;
        /**
         * lat and lng are primitives, so a place without coordinates reads as 0.0, 0.0 and would
         * be handed back as that point.
         */
        private double lat;
        private double lng;
        /**
         * Boxed Double so an absent value stays null, separate from a real distance of 0. The
         * search page shows nothing for null and formats real values in metres or kilometres.
         */
        private Double distance;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public Double getDistance() {
            return distance;
        }
    }
}
