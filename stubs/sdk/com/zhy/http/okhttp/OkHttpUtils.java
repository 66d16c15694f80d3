// Stand-in for okhttputils (com.zhy.http.okhttp): request builders over okhttp3; requests go through the app's
// client (NetConnectionNew.client(), which applies the API_HOST rule) and callbacks run on the main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
