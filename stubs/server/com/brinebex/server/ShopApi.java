// Part of the backend replacement (see ApiServer): home tab, categories, search, goods details (shop.json).
package com.brinebex.server;

class ShopApi {
    private final ApiServer s;

    ShopApi(ApiServer s) {
        this.s = s;
    }

    void register() {
    }
}
