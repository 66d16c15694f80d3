// Stand-in for Alibaba Baichuan login (com.ali.user.open): the answer of a UCC (account) login.
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map<String, Object> result);

    void onFail(String site, int code, String msg);
}
