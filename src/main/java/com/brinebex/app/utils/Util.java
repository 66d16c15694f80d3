/*
 * A static grab bag of helpers. It covers screen and status-bar metrics, app and login state read
 * from SharedPreferencesUtil, view snapshots and a slide animation, server-time parsing and
 * countdowns, and intents for browser and dialer. It also handles the clipboard, turns camera and
 * gallery results into cache files, shares WeChat mini programs, and signs Taobao open-platform
 * requests. Values kept across calls live in preferences under keys such as UUID, Token, lat and
 * lng; the only static state is the push sequence counter.
 */
package com.brinebex.app.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;

import com.brinebex.app.R;
import com.brinebex.app.latte.Latte;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.jpush.android.api.JPushInterface;

/**
 * 常用工具方法
 */
public class Util {

    /**
     * This counter is incremented before each setAlias call, so each alias request gets its own
     * sequence number.
     */
    private static int jpushSequence = 0;

    // ---------------------------------------------- 屏幕 / 状态栏 ----------------------------------------------

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(Latte.getApplicationContext());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; resourceId 0 means it was
        // not found, so the height falls back to 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 透明状态栏，内容延伸到状态栏下；isDark 为 true 时状态栏图标和文字为深色（6.0 以上）
     */
    public static void setStatusBarMode(Activity activity, boolean isDark) {
        // Below Android 6.0 nothing changes, because dark status-bar icons need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system-bar background drawing enabled,
            // otherwise setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the status bar, so layouts must leave
            // their own top space, for example the height from getStatusBarHeight.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // setSystemUiVisibility replaces all flags, so calling with isDark false also clears a
            // light status bar set earlier.
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    // ---------------------------------------------- 应用 / 用户 ----------------------------------------------

    /**
     * [0] = versionCode，[1] = versionName
     */
    public static String[] getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer code as text, such as "12"; versionName can be null if
            // the app does not set one.
            return new String[]{String.valueOf(info.versionCode), info.versionName};
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this case is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本机安装的唯一标识，第一次生成后保存在本地
     */
    public static String getUUID() {
        // An empty stored value means no id has been generated yet, so the first call creates and
        // saves one, and later calls return the saved value.
        String uuid = SharedPreferencesUtil.getString("UUID");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString("UUID", uuid);
        }
        return uuid;
    }

    /**
     * 极光推送：以用户 id 作为别名
     */
    public static void setTagAndAlias(Context context, String alias) {
        // The pre-increment makes the first call use sequence 1.
        JPushInterface.setAlias(context, ++jpushSequence, alias);
    }

    public static boolean isToken(Context context) {
        // Login state depends only on a non-empty stored Token, which NetConnectionNew.send saves
        // from Authorization headers and clearlogin removes.
        return !TextUtils.isEmpty(SharedPreferencesUtil.getString(context, "Token"));
    }

    /**
     * 定位保存的最近纬度 / 经度，没有时为 0
     */
    public static double getLat() {
        return parseDouble(SharedPreferencesUtil.getString("lat"));
    }

    public static double getLng() {
        return parseDouble(SharedPreferencesUtil.getString("lng"));
    }

    /**
     * Text that does not parse, including the "" returned for a missing key, yields 0.
     */
    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------- View ----------------------------------------------

    /**
     * 把 View 当前的样子画成 Bitmap，View 还没有尺寸时返回 null
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        // A view that has not been laid out has zero width or height, and createBitmap throws for
        // a zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing renders the view and its children as they look now, into a bitmap the caller
        // owns.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 从底部滑入
     */
    public static void slideToUp(View view) {
        // The view moves from one full height below its place to its resting place: y goes from
        // 1.0 to 0.0 of its own height, and x stays unchanged.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        animation.setFillEnabled(true);
        // fillEnabled together with fillAfter keeps the end transform applied after the 400 ms
        // run.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // ---------------------------------------------- 文本 / 时间 ----------------------------------------------

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 保留两位小数，例如 0.7000000000000002 -> "0.70"
     */
    public static String doubleToString(double d) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68
        // rather than the 2.67 its binary value would give. toPlainString avoids exponent form, so
        // 1e7 gives "10000000.00".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 服务器时间（如 "2019-01-01T10:00:00.000+08:00" 或 "2019-01-01 10:00:00"），无法解析时返回 null
     */
    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        // Patterns are tried in order and the first that parses wins; the last pattern has no
        // zone, so it is read in the device's time zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                // A new formatter is created each time because SimpleDateFormat is not
                // thread-safe.
                return new SimpleDateFormat(pattern, Locale.US).parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * 转成 "yyyy-MM-dd HH:mm:ss"（本地时区），无法解析时原样返回
     */
    public static String timeToYYMMDDHHmmss(String time) {
        Date date = parseTime(time);
        // The output uses the device's time zone, so an input with an offset is shifted; for
        // example, +08:00 read on a UTC device moves back eight hours.
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * 距 endAt 还有多少秒，已过期（或无法解析）时为负数
     */
    public static int getCountdownDt(String endAt) {
        Date end = parseTime(endAt);
        if (end == null) {
            return -1;
        }
        // Milliseconds are divided into whole seconds, truncating toward zero: 1999 ms left gives
        // 1, and 500 ms past the end gives 0. An unparseable input gives -1.
        return (int) ((end.getTime() - System.currentTimeMillis()) / 1000);
    }

    /**
     * 秒 -> "HH : mm : ss"
     */
    public static String getssToHHmmss(int seconds) {
        // For example, 3725 gives 01 : 02 : 05; hours are not capped at 24, so 90000 gives 25 : 00
        // : 00.
        return String.format(Locale.US, "%02d : %02d : %02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    // ---------------------------------------------- 系统功能 ----------------------------------------------

    /**
     * 用浏览器打开
     */
    public static void webUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no installed app handles the url.
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and nothing is
        // dialled until the user confirms.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; the copied content is the text
        // argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---------------------------------------------- 图片 ----------------------------------------------

    /**
     * 拍照返回的缩略图（extra "data"）保存到缓存目录，返回文件路径；没有图片时返回 null
     */
    public static String getCameraImage(Bundle bundle) {
        // Reads the thumbnail that the camera returns when no output file was requested, as
        // started by CamareAndphotoUtil.pickImageFromCamera; a null bundle would throw here.
        Bitmap bitmap = bundle.getParcelable("data");
        if (bitmap == null) {
            return null;
        }
        // A timestamped name keeps each capture separate in the cache directory; these files are
        // not deleted here.
        File file = new File(Latte.getApplicationContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 re-encodes the thumbnail as JPEG at maximum quality; its resolution
            // stays as small as the camera returned it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LatteLogger.e("getCameraImage", e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 相册返回的 Uri 转成文件路径：file:// 直接取路径，content:// 复制到缓存目录后返回该路径
     */
    public static String urlToStr(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The extension comes from the provider's MIME type, so image/png gives png; an unknown or
        // missing type falls back to jpg.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, for example when the provider has crashed, and then
            // there is nothing to copy.
            if (in == null) {
                return null;
            }
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LatteLogger.e("urlToStr", e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    // ---------------------------------------------- 分享 ----------------------------------------------

    /**
     * 分享微信小程序给好友。originalId：小程序原始 id；path：小程序页面路径
     */
    public static void shareMinWeChat(String originalId, String path) {
        Context context = Latte.getApplicationContext();
        // When WXShareUtil.checkInstalled returns false, the method returns before building any
        // message.
        IWXAPI api = WXShareUtil.createApi(context);
        if (!WXShareUtil.checkInstalled(context, api)) {
            return;
        }
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = context.getString(R.string.share_wx_mini_webpage); // 低版本微信打开的网页
        // The release type opens the published mini program rather than a development or trial
        // build.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgram.userName = originalId;
        miniProgram.path = path;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = context.getString(R.string.app_name);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo216);
        // decodeResource returns null if the image cannot be decoded, and the share then goes out
        // without a thumbnail.
        if (thumb != null) {
            msg.thumbData = WXShareUtil.bmpToByteArray(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamped transaction string tells this request apart in WeChat's response.
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 小程序只能分享给好友
        api.sendReq(req);
    }

    // ---------------------------------------------- 淘宝开放平台 ----------------------------------------------

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // When the http.agent system property is unset, the method falls back to a Dalvik-style
        // string built from the device's release, model and build id.
        return agent != null ? agent
                : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }

    public static String getAppKey(Context context) {
        return context.getString(R.string.tb_app_key);
    }

    public static String getAppSecret(Context context) {
        return context.getString(R.string.tb_app_secret);
    }

    public static String getAdzoneId(Context context) {
        return context.getString(R.string.tb_adzone_id);
    }

    /**
     * 开放平台签名：参数按名字排序，拼接 key+value（空值不参与），
     * "hmac" 用 secret 做 HMAC-MD5，否则 MD5(secret + 拼接串 + secret)，结果为大写十六进制
     */
    public static String signTopRequest(Map<String, String> params, String secret, String signMethod) throws IOException {
        // Keys are sorted in natural String order, by UTF-16 code units, so uppercase sorts before
        // lowercase; for example, "Z" comes before "a".
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        // Any signMethod other than exactly "hmac", including null, uses plain MD5.
        boolean hmac = "hmac".equals(signMethod);
        if (!hmac) {
            query.append(secret);
        }
        for (String key : keys) {
            String value = params.get(key);
            // Pairs with an empty or null value are left out entirely, key included.
            if (!isEmpty(key) && !isEmpty(value)) {
                // For example, {b=2, a=1} under MD5 hashes secret + "a1b2" + secret, and under
                // hmac it hashes just "a1b2" keyed with secret.
                query.append(key).append(value);
            }
        }
        byte[] bytes;
        try {
            if (hmac) {
                Mac mac = Mac.getInstance("HmacMD5");
                // getBytes("UTF-8") declares UnsupportedEncodingException, which is an
                // IOException; that is one reason the method throws IOException.
                mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacMD5"));
                bytes = mac.doFinal(query.toString().getBytes("UTF-8"));
            } else {
                query.append(secret);
                bytes = MessageDigest.getInstance("MD5").digest(query.toString().getBytes("UTF-8"));
            }
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a bad key is rethrown as IOException, so callers handle a
            // single checked type.
            throw new IOException(e);
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255 before formatting, so -1 becomes FF;
            // both digests are 16 bytes, giving 32 hex characters.
            sign.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sign.toString();
    }
}
