// Stand-in for Alibaba Baichuan login (com.ali.user.open): holds the current session. No account service is rebuilt
// and trust login never succeeds here, so the session is always the empty (logged-out) one.
package com.ali.user.open.service.impl;

import com.ali.user.open.session.Session;

public enum SessionManager {
    INSTANCE;

    private final Session session = new Session();

    public Session getSession() {
        return session;
    }
}
