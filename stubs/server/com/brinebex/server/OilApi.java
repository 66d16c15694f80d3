// Part of the backend replacement (see ApiServer): fuel hub: stations, station detail, fuel orders, fuel-card recharge, member levels (oil.json).
package com.brinebex.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

class OilApi {
    private final ApiServer s;

    OilApi(ApiServer s) {
        this.s = s;
    }

    void register() {
        // 地点搜索（代替高德 POI 搜索）：名称或地址含 keyword 的地点；带 latitude/longitude 时加上
        // distance（米）并按近到远排
        s.route("GET", "/api/v1/places", r -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
            String lat = r.param("latitude"), lng = r.param("longitude");
            boolean hasPosition = lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty();
            List<JSONObject> out = new ArrayList<>();
            for (Object o : s.table("places")) {
                JSONObject place = (JSONObject) o;
                if (place.getString("name").contains(keyword) || place.getString("address").contains(keyword)) {
                    JSONObject row = new JSONObject(new LinkedHashMap<>(place));
                    if (hasPosition) {
                        row.put("distance", Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng),
                                place.getDoubleValue("lat"), place.getDoubleValue("lng"))));
                    }
                    out.add(row);
                }
            }
            if (hasPosition) {
                out.sort(Comparator.comparingLong(p -> p.getLongValue("distance")));
            }
            return ApiServer.data(out);
        });
    }

    /** 两点间的球面距离（haversine），米 */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
