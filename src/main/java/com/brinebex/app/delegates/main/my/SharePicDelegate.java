/*
 * Builds an invitation-sharing screen: a card made of a randomly chosen background picture with a
 * QR image on top, plus a one-row grid of share targets. After lazy init, a loading indicator
 * opens and a background thread posts the stored invitation code to fetch a QR image. On the UI
 * thread the background-picture list is then fetched and one picture is drawn into the card. When
 * that picture arrives, shareUrl becomes non-null and the grid unlocks: ids 0 and 1 capture the
 * card view as a bitmap for WXShareUtil, and id 2 passes a page path with the invitation code to
 * Util.shareMinWeChat.
 */
package com.brinebex.app.delegates.main.my;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.ImgTvBean;
import com.brinebex.app.entity.SharePicBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.WXShareUtil;
import com.brinebex.app.utils.ZXingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分享页面
 */
public class SharePicDelegate extends LatterSwipeBackDelegate implements View.OnClickListener{
    private AppCompatImageView iv_back;//返回键
    private AppCompatTextView tv_title;//标题
    private ImageView iv_img;//封面图片
    private RelativeLayout rl_img;
    private ImageView iv_erweima;//二维码图片
    private CommonAdapter<ImgTvBean> shareAdapter;
    /**
     * Backing list for shareAdapter, filled by getSharaIconData; the item click listener reads
     * entries by grid position, so positions map one-to-one onto these entries.
     */
    private List<ImgTvBean> shareDatas = new ArrayList<>();
    private MyGridView gv_share;//分享图标选择的
    private TextView tv_tuijianma;
    private ClipboardManager cm;
    private View status_bar;
    private WXShareUtil wxShare;
    /**
     * Readiness flag for the share grid: null until a background picture finishes loading (then
     * "SUCESS") or parseShareUrlData stores a URL, and while null every grid click only shows the
     * data_error message.
     */
    private String shareUrl = null;

    @Override
    public Object setLayout() {
        return R.layout.delegate_share_pic;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, View rootView) {
        // Created at bind time so the capture path in the click listener has a helper; onDestroy
        // releases it through unregister.
        wxShare = new WXShareUtil(getContext());
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Must run after onBindView's initAdapter, because getSharaIconData calls refreshDatas on
        // shareAdapter.
        getSharaIconData();
        // This indicator is closed only by dismissLoadProcess calls in the failure handlers and in
        // processSharePicData's outcomes, so it stays up until the background-picture request
        // settles.
        loadProcess();
        // Starts the request chain: the QR request runs off the main thread, and its UI-thread
        // continuation then requests the background pictures.
        getMinWCCodeUrl();
    }

    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        rl_img = rootView.findViewById(R.id.rl_img);
        iv_img = rootView.findViewById(R.id.iv_img);
        iv_erweima = rootView.findViewById(R.id.iv_erweima);
        gv_share = rootView.findViewById(R.id.gv_share);
        tv_tuijianma = rootView.findViewById(R.id.tv_tuijianma);
    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.yaoqingzhuan));
        // The invitation label is shown only when a non-empty invitation_code is stored; otherwise
        // it is GONE and takes no space.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "invitation_code"))) {
            tv_tuijianma.setText("邀请码：" + SharedPreferencesUtil.getString(getContext(), "invitation_code"));
            tv_tuijianma.setVisibility(View.VISIBLE);
        }else{
            tv_tuijianma.setVisibility(View.GONE);
        }
        cm = (ClipboardManager) _mActivity.getSystemService(_mActivity.CLIPBOARD_SERVICE);
        LinearLayoutCompat.LayoutParams statusBarParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacer view is sized to the system status bar height so the content starts below it.
        statusBarParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(statusBarParams);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Card width is the screen width less 120dp, and its height keeps an 800:495 ratio; e.g.
        // screenWidth 1080 px at 3x density gives 1080 - 360 = 720 wide and 720 * 800 / 495 = 1163
        // high, with the integer division dropping the fraction.
        cardParams.width = screenWidth - DensityUtil.dp2px(getContext(), 120);
        cardParams.height = (screenWidth - DensityUtil.dp2px(getContext(), 120)) * 800 / 495;
        rl_img.setLayoutParams(cardParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The picture gets the same size as its card container and is centered, so it fills rl_img
        // exactly and the captured bitmap is the picture plus the overlay.
        imgParams.width = screenWidth - DensityUtil.dp2px(getContext(), 120);
        imgParams.height = (screenWidth - DensityUtil.dp2px(getContext(), 120)) * 800 / 495;
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_img.setLayoutParams(imgParams);

        RelativeLayout.LayoutParams yqmParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The QR image is a fixed 100dp square centered over the card, whatever the bitmap size
        // placed in it.
        yqmParams.width = DensityUtil.dp2px(getContext(), 100);
        yqmParams.height = DensityUtil.dp2px(getContext(), 100);
        yqmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_erweima.setLayoutParams(yqmParams);
    }

    private void initAdapter() {
        // Rows come from shareDatas, which is still empty here; getSharaIconData fills it later
        // and calls refreshDatas.
        shareAdapter = new CommonAdapter<ImgTvBean>(getContext(), shareDatas, R.layout.item_share_icon) {
            @Override
            public void convert(BaseViewHolder holder, ImgTvBean bean) {
                final ImageView iv_icon = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_iconname, bean.getName());
                // Each icon is a local drawable resource loaded through Glide and set on the row's
                // view when ready; iv_icon is final so the anonymous target can reach it.
                Glide.with(SharePicDelegate.this.getContext()).load(bean.getImageResource())
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                iv_icon.setImageDrawable(resource);
                            }
                        });
            }
        };
        gv_share.setAdapter(shareAdapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A null shareUrl means no background picture has loaded yet, so there is nothing
                // worth sharing.
                if(shareUrl == null){
                    show(getResources().getString(R.string.data_error));
                }else {
                    // Id 2 never captures the card; it needs a stored invitation code, which
                    // becomes the query value of the page path passed to Util.shareMinWeChat.
                    if(shareDatas.get(position).getId() == 2){
                        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "invitation_code"))) {
                            //分享小程序
                            Util.shareMinWeChat("YOUR_WXAPP_ORIGINAL_ID","/pages/zydetail/share/index?invitation_code=" + SharedPreferencesUtil.getString(getContext(), "invitation_code"));
                        }else{
                            show(getResources().getString(R.string.data_error));
                        }
                    }else{
                        loadProcess();
                        // Posting with zero delay on a Handler made on the click thread runs the
                        // capture in a later message, after this click handling returns, not
                        // inside it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap can be null when the drawing cache could not be
                                // built; it is passed on unchanged.
                                Bitmap bitmap = getCacheBitmapFromView(rl_img);
                                dismissLoadProcess();
                                // Ids 0 and 1 choose the first argument to sharePicWithBitmap; any
                                // other id only closes the loading indicator.
                                if (shareDatas.get(position).getId() == 0) {
                                    wxShare.sharePicWithBitmap(0, bitmap);
                                } else if (shareDatas.get(position).getId() == 1) {
                                    wxShare.sharePicWithBitmap(1, bitmap);
                                }
                            }
                        }, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        }
    }

    @Override
    synchronized public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onBindView ran.
        if(wxShare !=null){
            wxShare.unregister();
        }
    }

    /**
     * 活动地址的二维码
     *
     * @param url
     */
    private void twoZxing(String url) {
        // The QR side is half of the screen width less 100dp; e.g. 1080 px at 3x density gives
        // (1080 - 300) / 2 = 390 px square.
        int QR_WIDTH = (screenWidth - DensityUtil.dp2px(getContext(), 100))/2;
        int QR_HEIGHT = QR_WIDTH;
        // Any exception from QR creation is swallowed and skips getSharePicData, so on that path
        // the background picture is never requested.
        try {
            Bitmap qrCode = ZXingUtils.createQRCode(url, QR_WIDTH, QR_HEIGHT);//生成二维码
            iv_erweima.setImageBitmap(qrCode);
            getSharePicData();
        } catch (Exception e) {
        }
    }

    /**
     * 获得View的视图Bitmap
     */
    private Bitmap getCacheBitmapFromView(View view) {
        Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            // The drawing cache is copied before caching is turned off, because disabling the
            // cache releases the cached bitmap; when no cache was built the method returns null
            // and leaves caching enabled.
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * 将bitmap转存成文件
     *
     * @param bitmap
     * @return
     */
    @SuppressLint("SdCardPath")
    public static String saveMyBitmap(Bitmap bitmap) {
        // The path is built from getDownloadCacheDirectory with a fixed name, so every call
        // overwrites the same share.png.
        File f = new File(Environment.getDownloadCacheDirectory() + "/share.png");
        try {
            f.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            // If opening fails, fOut stays null, compress then throws, and the method returns
            // "create_bitmap_error" instead of a path.
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
        } catch (Exception e) {
            return "create_bitmap_error";
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On success the returned string is the same path that was written.
        return Environment.getDownloadCacheDirectory() + "/share.png";
    }

    /**
     * 准备要分享的列表数据
     */
    private void getSharaIconData() {
        // The third argument is the id the click listener dispatches on: 0 and 1 capture the card,
        // 2 shares the page path. Each call appends three more entries, so this method relies on
        // running once.
        shareDatas.add(new ImgTvBean(R.mipmap.sharewxhy, getResources().getString(R.string.wxhy),0));
        shareDatas.add(new ImgTvBean(R.mipmap.pengyouquan, getResources().getString(R.string.wxpyq),1));
        shareDatas.add(new ImgTvBean(R.mipmap.sharelink, getResources().getString(R.string.share_min_wx),2));
        // The column count equals the entry count, so all icons sit in one row.
        gv_share.setNumColumns(shareDatas.size());
        shareAdapter.refreshDatas(shareDatas);
    }

    /**
     * 获取邀请注册页的URL
     */
    private void getYaoQingUrl() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> paramsMap = new HashMap<>();
        headers.put("Accept", "application/json");
        // The stored Token is sent as the Authorization header as it is.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        // The current time in milliseconds makes each request's query differ.
        paramsMap.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("邀请注册接口", getContext(), "https://app.shop.example/api/v1/invitation_url", headers, paramsMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                parseShareUrlData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // A 401 is detected by searching the exception message text; other failures only
                // close the loading indicator.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    private void parseShareUrlData(String result) {
        JSONObject data = JSON.parseObject(result);
        if (data != null) {
            // A response carrying an "error" key shows that text; otherwise data.url becomes
            // shareUrl at once, which unlocks the grid before the QR code is drawn.
            if (data.containsKey("error")) {
                show(data.getString("error"));
            } else {
                shareUrl = data.getJSONObject("data").getString("url");
                if (!TextUtils.isEmpty(shareUrl) && shareUrl.contains("?")) {
                    // The label takes the value after "=" in the part following "?"; e.g.
                    // "reg?code=AB12" splits into "reg" and "code=AB12", giving "邀请码：AB12".
                    String[] invitationCode = shareUrl.split("[?]");
                    for (int i = 0; i < invitationCode.length; i++) {
                        if (invitationCode[i].contains("=")) {
                            String[] split = invitationCode[i].split("[=]");
                            tv_tuijianma.setText("邀请码：" + split[1]);
                        }
                    }
                }
                // Any share.png left in the external storage root is deleted before the QR code is
                // drawn.
                if (WXShareUtil.fileIsExists(Environment.getExternalStorageDirectory() + "/share.png")) {
                    WXShareUtil.deleteSingleFile(getContext(), Environment.getExternalStorageDirectory() + "/share.png");
                }
                twoZxing(shareUrl);
            }
        }
    }


    /**
     * 获取分享图片的背景图
     */
    private void getSharePicData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> paramsMap = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        paramsMap.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("二维码分享背景图接口", getContext(), "https://app.shop.example/api/v1/share_pictures", headers, paramsMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int id) {
                // The page may have been left while the request ran.
                if (getContext() == null) {
                    return;
                }
                processSharePicData(result);
                // The QR view is made visible after any successful response, whatever
                // processSharePicData then decides.
                iv_erweima.setVisibility(View.VISIBLE);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    // Unlike the handler in getYaoQingUrl, a 401 here also leaves the page.
                    showMsg401();
                    pop();
                }
            }
        });
    }

    private void processSharePicData(String result) {
        JSONObject data = JSON.parseObject(result);
        if (data != null) {
            if (data.containsKey("error")) {
                // An "error" key closes the indicator and shows the server text; shareUrl is left
                // untouched.
                dismissLoadProcess();
                show(data.getString("error"));
            } else {
                // The same text is parsed a second time, now by Gson into SharePicBean.
                SharePicBean sharePicBean = parseSharePicData(result);
                List<SharePicBean.DataBean> dataBeanList = sharePicBean.getData();
                // Without pictures there is no card to share.
                if (dataBeanList.size() == 0) {
                    dismissLoadProcess();
                    return;
                }
                //随机获取一个背景图片
                int max = dataBeanList.size() - 1;
                int min = 0;
                double random = Math.random();
                // Math.random() is below 1, so the index falls in 0..size-1 and each entry is
                // equally likely.
                int img_pos = (int) (random * (max - min + 1) + min);
                String image_url = dataBeanList.get(img_pos).getImage_url();
                // The chosen picture goes through GlideRoundTransform with 5 and is set on iv_img
                // only through this target.
                Glide.with(getContext()).load(image_url)
                        .transform(new GlideRoundTransform(getContext(), 5))
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                iv_img.setImageDrawable(resource);
                                // Only a picture that loads sets shareUrl; a failed load only
                                // closes the indicator, so the grid stays locked if shareUrl was
                                // null.
                                shareUrl = "SUCESS";
                                dismissLoadProcess();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dismissLoadProcess();
                            }
                        });
            }
        }
    }

    private SharePicBean parseSharePicData(String result) {
        Gson gson = new Gson();
        SharePicBean sharePicBean = gson.fromJson(result, SharePicBean.class);
        return sharePicBean;
    }

    /**
     * 生成小程序的二维码
     */
    private void getMinWCCodeUrl(){
        Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> addParams = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The stored invitation code is sent as the scene form field.
        addParams.put("scene",SharedPreferencesUtil.getString(getContext(),"invitation_code"));
        addParams.put("time", System.currentTimeMillis() + "");
        // execute() blocks, so the call runs on a plain thread, and every view change goes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Each parameter becomes its own multipart form part.
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    if (addParams != null) {
                        for (Map.Entry<String, String> entry : addParams.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                    }
                    MultipartBody multipartBody = builder.build();
                    Request request = new Request.Builder().post(multipartBody).url("https://app.shop.example/api/v1/wxapp_codes").build();
                    Response response = client.newCall(request).execute();
                    // The whole response body is read as bytes and handed on as image data,
                    // whatever the HTTP status.
                    final byte[] bytes = response.body().bytes();
                    LatteLogger.e("tag", bytes.toString());
                    showResponse(bytes);
                } catch (final Exception e) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadProcess();
                            // The page may have been left while the request ran.
                            if (getContext() == null) {
                                return;
                            }
                            show(getResources().getString(R.string.data_error));
                            LatteLogger.e("tag", "走异常");
                        }
                    });
                }
            }
        }).start();
    }

    private void showResponse(final byte[] bytes) {
        // Continues on the UI thread, since Glide requests and view updates are made from there.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page may have been left while the request ran.
                if (getContext() == null) {
                    return;
                }
                // Requesting the background here ties it to the QR request having returned a body,
                // whatever that body holds.
                getSharePicData();
                // The raw bytes are decoded by Glide as a bitmap; if they are not an image, the
                // target is not called and the QR view stays as it was.
                Glide.with(getContext()).load(bytes)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(){
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv_erweima.setImageBitmap(resource);
                            }
                        });
            }
        });
    }
}
