/*
 * Shares images and web links to WeChat chats or Moments through the WeChat open SDK. The
 * constructor creates and registers one IWXAPI per instance, using the configured app id. Each
 * share method first checks that WeChat is installed, showing a toast if it is not. It then builds
 * a WXMediaMessage with a 150x150 JPEG thumbnail and passes it to send, which maps the scene
 * number and stamps a transaction id. unregister undoes the registration made at construction, and
 * the two static file helpers are not used by the share path.
 */
package com.brinebex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.brinebex.app.R;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享（好友 / 朋友圈）
 */
public class WXShareUtil {

    /**
     * Edge length in pixels of the square thumbnail; both share paths scale to it whatever the
     * source's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private final Context context;
    /**
     * Created and registered once in the constructor; every share request goes out through it, and
     * unregister undoes its registration.
     */
    private final IWXAPI api;

    /**
     * context 为 null 时（例如在 Fragment 的字段初始化里创建）用全局上下文
     */
    public WXShareUtil(Context context) {
        // The application context is kept rather than the one passed in, so an Activity given here
        // is not held by this object.
        this.context = context != null ? context.getApplicationContext() : Latte.getApplicationContext();
        this.api = createApi(this.context);
    }

    /**
     * 微信 AppId：优先取 ConfigType.WE_CHAT_APP_ID，没有配置时取资源里的占位值
     */
    static IWXAPI createApi(Context context) {
        // The configured id wins; only a null result falls back to the string resource.
        String appId = Latte.getConfiguration(ConfigType.WE_CHAT_APP_ID);
        if (appId == null) {
            appId = context.getString(R.string.share_wx_app_id);
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // Registered with the same id it was created with; send relies on this having happened in
        // the constructor.
        api.registerApp(appId);
        return api;
    }

    /**
     * 未安装微信时提示并返回 false
     */
    static boolean checkInstalled(Context context, IWXAPI api) {
        // On a missing app this shows a short toast itself, so callers just return when it answers
        // false.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 分享图片，scene: 0 好友，1 朋友圈
     */
    public void sharePicWithBitmap(int scene, Bitmap bitmap) {
        // A null bitmap returns before the install check, so no toast appears for it.
        if (bitmap == null || !checkInstalled(context, api)) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is a separate 150x150 JPEG copy, while the full bitmap goes in the image
        // object.
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(scene, "img", msg);
    }

    /**
     * 分享链接，scene: 0 好友，1 朋友圈
     */
    public void shareUrl(Context context, int scene, int thumbRes, String url, String title, String description) {
        // The toast uses the stored application context; the context parameter only matters for
        // loading the thumbnail resource below.
        if (!checkInstalled(this.context, api)) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The stored context is used when none is passed; if the resource doesn't decode,
        // thumbData stays unset and the link is sent without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource((context != null ? context : this.context).getResources(), thumbRes);
        if (bmp != null) {
            msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
        }
        send(scene, "webpage", msg);
    }

    public void unregister() {
        api.unregisterApp();
    }

    /**
     * The transaction is the type prefix plus the current milliseconds, such as "img" followed by
     * the clock value; only scene 1 selects Moments, and 0 or any other value goes to a chat.
     */
    private void send(int scene, String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Compresses as JPEG at quality 85 into memory; the returned bytes become a message's
     * thumbData.
     */
    static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        return output.toByteArray();
    }

    /**
     * True for any existing path, directories included.
     */
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 删除单个文件，成功返回 true
     */
    public static boolean deleteSingleFile(Context context, String path) {
        File file = new File(path);
        // A directory or missing path returns false without any delete attempt.
        return file.isFile() && file.delete();
    }
}
