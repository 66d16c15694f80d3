// Part of the backend replacement (see ApiServer): mine tab: profile, team, posters, withdrawals, bank cards, addresses, ledgers (my.json).
package com.brinebex.server;

class MyApi {
    private final ApiServer s;

    MyApi(ApiServer s) {
        this.s = s;
    }

    void register() {
    }
}
