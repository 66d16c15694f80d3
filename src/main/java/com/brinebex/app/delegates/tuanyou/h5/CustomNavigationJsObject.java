/*
 * Gives page script two callable methods. startNavigate checks four coordinate strings and opens
 * driving directions in AMap if it is installed, else in Baidu Map, else shows a toast.
 * setExtraInfoHead stores one header name and value, which CustomNavigationDelegate reads through
 * getKey and getValue before it decides whether to add them to a navigation. Only the latest pair
 * is kept, since each call overwrites both fields.
 */
package com.brinebex.app.delegates.tuanyou.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.map.AppInstalledUtils;

public class CustomNavigationJsObject {
    private Activity activity;
    public CustomNavigationJsObject(Activity activity) {
        this.activity = activity;
    }
    /**
     * The coordinates stay strings and go into the URI exactly as given. Any empty or null one
     * stops here with a toast, before any app is checked. AMap is tried first, so when both apps
     * are installed Baidu Map is never used.
     */
    @JavascriptInterface
    public void startNavigate(String originLat, String originLng, String destLat, String destLng) {
        if (TextUtils.isEmpty(originLat)||TextUtils.isEmpty(originLng)||TextUtils.isEmpty(destLat)
                ||TextUtils.isEmpty(destLng)){
            toast("有不正确的数据", Toast.LENGTH_LONG);
            return;
        }
        String gaoDePackage="com.autonavi.minimap";
        String baiduPackage="com.baidu.BaiduMap";
        if (AppInstalledUtils.isAppInstalled(activity,gaoDePackage)){
            openGaoDeMap(originLat, originLng, destLat, destLng);
        }else if (AppInstalledUtils.isAppInstalled(activity,baiduPackage)){
            openBaiduMap(originLat, originLng, destLat, destLng);
        }else {
            toast("请先安装高德地图或者百度地图！", Toast.LENGTH_SHORT);
        }
    }

    // 页面在 JS 桥的线程上调用本类，Toast 要在主线程上显示
    private void toast(final String text, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }
    private void openGaoDeMap(String originLat, String originLng, String destLat, String destLng){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The start point goes in slat/slon and the end in dlat/dlon, both taken straight from the
        // page's arguments.
        intent.setData(Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat="+originLat+"&slon="+originLng+
                "&did=BGVIS2&dlat="+destLat+"&dlon="+destLng+"&dev=0&t=0"));
        activity.startActivity(intent);
    }

    private void openBaiduMap(String originLat, String originLng, String destLat, String destLng){
        // Each point is passed to Baidu Map as "lat,lng", and coord_type declares them bd09ll.
        String url = "baidumap://map/direction?region=beijing" +
                "&origin="+originLat+","+originLng+
                "&destination="+destLat+","+destLng+
                "&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Both stay null until page script calls setExtraInfoHead; while key is null the delegate adds
     * no header.
     */
    private String key;
    private String value;

    @JavascriptInterface
    public void setExtraInfoHead(String k,String v) {
        setKey(k);
        setValue(v);
        LatteLogger.e("添加头信息",k+","+v);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
