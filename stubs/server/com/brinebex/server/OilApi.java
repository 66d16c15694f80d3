// Part of the backend replacement (see ApiServer): fuel hub: stations, station detail, fuel orders, fuel-card recharge, member levels (oil.json).
package com.brinebex.server;

class OilApi {
    private final ApiServer s;

    OilApi(ApiServer s) {
        this.s = s;
    }

    void register() {
    }
}
