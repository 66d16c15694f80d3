// Stand-in for okhttputils (com.zhy.http.okhttp.request): runs a built request on the app's OkHttp client and
// answers the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.brinebex.app.utils.NetConnectionNew;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final int ID = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        callback.onBefore(request, ID);
        NetConnectionNew.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(callback, call, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("request failed , reponse's code is : " + response.code()));
                    } else {
                        final String body = response.body().string();
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body, ID);
                            }
                        });
                    }
                } catch (IOException e) {
                    fail(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final StringCallback callback, final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
