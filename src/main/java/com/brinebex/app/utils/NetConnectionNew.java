/*
 * Builds OkHttp requests for each HTTP verb from a url, a header map and a parameter map, and
 * sends them through one shared client whose interceptor can redirect every call to a configured
 * host. Each public method only chooses how parameters are encoded (query string, form or
 * multipart) and hands a Request.Builder to send. send adds headers, enqueues the call, stores any
 * Authorization response header as the saved token, and posts success or failure back to the main
 * thread. Parameter and header entries with null values are dropped.
 */
package com.brinebex.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：GET 参数拼在 url 上，POST/PUT/PATCH/DELETE 参数作为表单提交，上传文件用 multipart。
 * 回调都在主线程；非 2xx 的响应走 onFail，异常信息里带状态码。
 */
public class NetConnectionNew {

    /**
     * Receives the whole response body as text, with the HTTP status code as id.
     */
    public interface SuccessCallback {
        void onSuccess(String response, int id);
    }

    /**
     * id is 0 for a transport or body-read failure and the HTTP status code for a non-2xx
     * response.
     */
    public interface FailCallback {
        void onFail(Call call, Exception e, int id);
    }

    /**
     * 配置了 ConfigType.API_HOST 时，把请求改发到该 scheme/host/port，路径和参数保持不变
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The configured host is looked up on every request rather than once when the
                    // client is built.
                    String apiHost = Latte.getConfiguration(ConfigType.API_HOST);
                    if (apiHost != null) {
                        // HttpUrl.get throws IllegalArgumentException if the configured value is
                        // not an http or https url; port() gives the scheme's default, such as 443
                        // for https, when the value names no port.
                        HttpUrl host = HttpUrl.get(apiHost);
                        HttpUrl url = request.url().newBuilder()
                                .scheme(host.scheme())
                                .host(host.host())
                                .port(host.port())
                                .build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    /**
     * 全局共用的 OkHttpClient（okhttputils 也用它）
     */
    public static OkHttpClient client() {
        return CLIENT;
    }

    public static void get(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                           SuccessCallback successCallback, FailCallback failCallback) {
        // A malformed url makes HttpUrl.get throw here, on the caller's thread, before any
        // callback can run.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Values are turned into text with String.valueOf, so Integer 2 becomes "2";
                    // null values are skipped instead of being sent as "null".
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        send(tag, context, builder, headers, successCallback, failCallback);
    }

    public static void post(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                            SuccessCallback successCallback, FailCallback failCallback) {
        // formBody never returns null, so with no params these verbs still send an empty form;
        // OkHttp requires a body for POST, PUT and PATCH.
        send(tag, context, new Request.Builder().url(url).post(formBody(params)), headers, successCallback, failCallback);
    }

    public static void put(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                           SuccessCallback successCallback, FailCallback failCallback) {
        send(tag, context, new Request.Builder().url(url).put(formBody(params)), headers, successCallback, failCallback);
    }

    public static void patch(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                             SuccessCallback successCallback, FailCallback failCallback) {
        send(tag, context, new Request.Builder().url(url).patch(formBody(params)), headers, successCallback, failCallback);
    }

    public static void delete(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                              SuccessCallback successCallback, FailCallback failCallback) {
        // DELETE here always carries a form body, even an empty one.
        send(tag, context, new Request.Builder().url(url).delete(formBody(params)), headers, successCallback, failCallback);
    }

    public static void postUpLoad(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                                  List<String> filePaths, String fileKey,
                                  SuccessCallback successCallback, FailCallback failCallback) {
        // Text params and files travel together in one multipart/form-data body.
        send(tag, context, new Request.Builder().url(url).post(multipartBody(params, filePaths, fileKey)), headers,
                successCallback, failCallback);
    }

    public static void putUpLoad(String tag, Context context, String url, Map<String, String> headers, Map<String, ?> params,
                                 List<String> filePaths, String fileKey,
                                 SuccessCallback successCallback, FailCallback failCallback) {
        send(tag, context, new Request.Builder().url(url).put(multipartBody(params, filePaths, fileKey)), headers,
                successCallback, failCallback);
    }

    /**
     * FormBody percent-encodes each name and value as application/x-www-form-urlencoded; entries
     * keep the map's iteration order.
     */
    private static RequestBody formBody(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    /**
     * 文本参数 + 每个文件一个名为 fileKey 的 part
     */
    private static RequestBody multipartBody(Map<String, ?> params, List<String> filePaths, String fileKey) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (filePaths != null) {
            for (String path : filePaths) {
                File file = new File(path);
                // The content type is guessed from the file name's extension, so a.jpg gives
                // image/jpeg; unrecognised extensions fall back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                // Every file uses the same part name fileKey, so the server receives repeated
                // fields. The file is read only when the request body is written, so an unreadable
                // path shows up later through onFailure rather than here.
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return builder.build();
    }

    private static void onMain(Runnable runnable) {
        // A Handler on the main looper runs each posted callback on the UI thread, in the order
        // posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Shared by all verbs: the builder already holds url, method and body. This method adds the
     * headers, builds the request once, and enqueues it; the built request is reused for logging
     * in both callbacks.
     */
    private static void send(final String tag, final Context context, Request.Builder builder, Map<String, String> headers,
                             final SuccessCallback successCallback, final FailCallback failCallback) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // 例如未登录时 Token 为 null，不带这个头
                if (entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        final Request request = builder.build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks of this Callback
        // start off the main thread until reposted through onMain.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // e.getMessage() can be null, and LatteLogger then logs the text "null".
                LatteLogger.e(tag, request.method() + " " + request.url() + " failed: " + e.getMessage());
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // There is no status code for a transport failure, so id is 0.
                        failCallback.onFail(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // 登录接口在响应头 Authorization 里返回 token，原样保存，之后请求原样带回
                String token = response.header("Authorization");
                // Any response carrying the header, successful or not, overwrites the stored
                // token, and this write happens on the network thread.
                if (token != null) {
                    SharedPreferencesUtil.putString(context, "Token", token);
                }
                final int code = response.code();
                final String body;
                // try-with-resources closes the body, which frees the connection. string() reads
                // the whole body into memory and can only be called once.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody.string();
                } catch (final IOException e) {
                    // A failure to read the body is handled like a transport failure, by reusing
                    // onFailure, so the caller gets id 0.
                    onFailure(call, e);
                    return;
                }
                LatteLogger.i(tag, request.method() + " " + request.url() + " -> " + code);
                // isSuccessful means a status from 200 to 299. For example, 404 goes to onFail
                // with id 404, and the body text read above is not passed on.
                if (response.isSuccessful()) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            successCallback.onSuccess(body, code);
                        }
                    });
                } else {
                    // Only the message of this exception carries the status code; the id argument
                    // carries it as a number.
                    final Exception e = new IOException("request failed , reponse's code is : " + code);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            failCallback.onFail(call, e, code);
                        }
                    });
                }
            }
        });
    }
}
