// Part of the backend replacement (see ApiServer): cart, own orders, third-party orders, payments, refunds (order.json).
package com.brinebex.server;

class OrderApi {
    private final ApiServer s;

    OrderApi(ApiServer s) {
        this.s = s;
    }

    void register() {
    }
}
