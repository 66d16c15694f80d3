/*
 * Builds a share card view with a banner image and a second image that the server returns as raw
 * bytes after it is sent the stored invitation code. The constructor inflates the layout and binds
 * the views, then initData starts both loads. The server call runs on a new background thread, and
 * its bytes are posted back to the UI thread before Glide decodes them into iv_wxcode. getShareImg
 * turns the rl_img container into a bitmap through Util.getCacheBitmapFromView.
 */
package com.brinebex.app.page;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinebex.app.R;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("ALL")
public class ShareBasePage {

    public String image_url;
    public ImageView iv_banner;
    public ImageView iv_wxcode;
    public SupportActivity mActivity;
    public String shareUrl;

    public ShareBasePage(SupportActivity mActivity, String image_url) {
        this.image_url = image_url;
        this.mActivity = mActivity;
        // initView also assigns rl_img, iv_banner and iv_wxcode as a side effect, so those fields
        // are only usable once the constructor has returned.
        rootView = initView();
    }

    public ShareBasePage(SupportActivity mActivity, String image_url, String shareUrl) {
        this.image_url = image_url;
        this.shareUrl = shareUrl;
        this.mActivity = mActivity;
        rootView = initView();
    }

    public View rootView;
    public View initView() {
        View view = View.inflate(mActivity, R.layout.page_share_banner, null);
        rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
        iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        iv_wxcode = (ImageView) view.findViewById(R.id.iv_wxcode);
        return view;
    }

    public void initData() {


        // With a null image_url nothing is requested at all, neither the banner nor the code
        // image, so both views keep their layout defaults.
        if (image_url != null) {
            //二维码
            getMinWCCodeUrl();

            // The banner goes through GlideRoundTransform with 5 as its argument and is set
            // straight onto iv_banner when Glide delivers the bitmap.
            Glide.with(mActivity).load(image_url).asBitmap().transform(new GlideRoundTransform(mActivity,5)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iv_banner.setImageBitmap(resource);

                }
            });

        }
    }

    public RelativeLayout rl_img;


    /**
     * Both image loads finish asynchronously, so either image may not yet be in rl_img when this
     * is called.
     */
    public Bitmap getShareImg(){

       return Util.getCacheBitmapFromView(rl_img);
    }



    /**
     * 小程序二维码
     */
    private void getMinWCCodeUrl() {

        final java.util.Map<String, String> headerMap = new HashMap<>();
        final java.util.Map<String, String> addParams = new HashMap<>();
        headerMap.put("Accept", "application/json");
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        // The scene value is whatever string is stored under invitation_code, and time is the
        // current epoch milliseconds as a decimal string.
        addParams.put("scene", SharedPreferencesUtil.getString(mActivity,"invitation_code"));
        addParams.put("time", System.currentTimeMillis()+"");

        // OkHttp's execute() blocks, and Android forbids network work on the main thread, so the
        // call runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient client = new OkHttpClient();
                    MultipartBody.Builder builder1 = new MultipartBody.Builder();
                    if (addParams != null) {
                        // Each entry becomes one form-data part, so the request body is sent as
                        // multipart/form-data.
                        for (java.util.Map.Entry<String, String> entry : addParams.entrySet()) {
                            builder1.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                    }
                    RequestBody build = builder1.build();
                    Request request = new Request.Builder().post(build).url("https://api.shop.example/api/v1/wxapp_codes").build();
                    // Blocks until the response arrives; an I/O failure jumps to the catch block,
                    // and bytes() reads the whole body into memory.
                    Response response = client.newCall(request).execute();
                    byte[] data = response.body().bytes();



                    LatteLogger.e("tag",data.toString());


                    showResponse(data);






                } catch (Exception e) {

                    // On failure the error is only logged, on the UI thread, and iv_wxcode is left
                    // without an image.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LatteLogger.e("tag","走异常");

                        }
                    });
                }
            }
        }).start();

    }
    private void showResponse( final byte[] dataByte) {

        // Glide.with and setImageBitmap must run on the main thread, so the bytes from the worker
        // thread are handed over here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Glide refuses to load for an activity the user has already left.
                if (mActivity.isDestroyed()) {
                    return;
                }
                // Glide decodes the byte array into a bitmap; unlike the banner, no rounding
                // transform is applied.
                Glide.with(mActivity).load(dataByte).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        iv_wxcode.setImageBitmap(resource);

                    }
                });

            }
        });
    }



}
