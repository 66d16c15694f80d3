// Stand-in for okhttputils (com.zhy.http.okhttp.callback): answers a request with the body text, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    /** 请求发出前, 在调用线程上 */
    public void onBefore(Request request, int id) {
    }

    public abstract void onResponse(String response, int id);

    /** 网络失败或非 2xx (信息里带状态码) */
    public abstract void onError(Call call, Exception e, int id);
}
