/*
 * Follows a logged-in user with a 300.00 fuel-card balance from the hub's first station row,
 * through the oil and gun choice, into the station's H5 pay page served by the in-process server.
 * The WebView is driven through its Robolectric shadow: the loaded URL, the WebViewClient and the
 * "czb" JavaScript interface. Bridge calls are made on a separate thread, as a page would make
 * them. Paying 200 through the page writes a paid gas order and debits the balance. The test then
 * checks the bridge's navigation calls and the token check made when leaving the page.
 */
package com.brinebex.app.oils;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.oillist.childdelegate.OilDetailDelegate;
import com.brinebex.app.delegates.tuanyou.h5.CustomNavigationDelegate;
import com.brinebex.app.delegates.tuanyou.h5.CustomNavigationJsObject;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationDetailTest extends FuelTest {

    @Test
    public void pickingOilAndGunOpensTheStationsH5PayPageWhoseBridgeCallsReachTheApp() throws Exception {
        loginAs("13800000001");
        user("13800000001").put("fuel_card_balance", "300.00");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        // The station list shows the balance from the server's user row, so seeing 300.00 confirms
        // the changed balance was read.
        waitFor(() -> texts(hub.findChildFragment(OilListDelegate1.class).getView()).contains("300.00"));
        rowViews(hub).get(0).performClick();
        OilDetailDelegate detail = page(hub.getActivity(), OilDetailDelegate.class);
        View view = detail.getView();
        waitFor(() -> texts(view).contains("中国石化沙井加油站"));
        assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("7.0", "每升直降0.52元", "国标价￥7.52元",
                "汽油", "柴油", "92#", "95#", "98#", "1号", "2号")));

        view.findViewById(R.id.tv_next).performClick();
        // Next without a gun is refused with a toast, and the page stays open.
        assertEquals("请选择枪号", ShadowToast.getTextOfLatestToast());
        // Oil item 1 is 95#, priced at 7.53 against a national price of 8.05, still 0.52 off, with
        // guns 3 and 4.
        tapItem((MyGridView) view.findViewById(R.id.gv_youhao), 1);
        waitFor(() -> texts(view).containsAll(Arrays.asList("7.53", "每升直降0.52元", "国标价￥8.05元", "3号", "4号")));
        tapItem((MyGridView) view.findViewById(R.id.gv_youqiang), 0);
        // Gun item 0 is gun 3, which the H5 page text below repeats.
        view.findViewById(R.id.tv_next).performClick();

        // H5 支付页：地址由 stubs/server 给出，czb 桥已挂上
        CustomNavigationDelegate h5 = page(hub.getActivity(), CustomNavigationDelegate.class);
        WebView web = h5.getView().findViewById(R.id.x5Webview);
        ShadowWebView shadow = shadowOf(web);
        JSONObject session = last("fuel_h5_sessions");
        String base = "http://" + serverHost();
        // The page URL is the server's /h5/fuel path plus the session code the server saved in
        // fuel_h5_sessions.
        assertEquals(base + "/h5/fuel/" + session.getString("code"), shadow.getLastLoadedUrl());
        String page = get(shadow.getLastLoadedUrl(), null);
        // The page asks the bridge to set the X-Fuel-Session header, and the test makes that call
        // itself below.
        assertTrue(page, page.contains("95# 3号枪 油站价 ¥7.53/L") && page.contains("czb.setExtraInfoHead('X-Fuel-Session', '" + session.getString("code") + "')"));
        CustomNavigationJsObject czb = (CustomNavigationJsObject) shadow.getJavascriptInterface("czb");

        // 页面交来的头随之后的跳转带上；按 ¥200 付款
        onBridgeThread(() -> czb.setExtraInfoHead("X-Fuel-Session", session.getString("code")));
        // The client loads the pay URL itself, with the header set through the bridge as an extra
        // HTTP header.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + "/h5/fuel/pay?amount=200");
        assertEquals(base + "/h5/fuel/pay?amount=200", shadow.getLastLoadedUrl());
        assertTrue(get(shadow.getLastLoadedUrl(), shadow.getLastAdditionalHttpHeaders()).contains("支付成功"));
        JSONObject order = last("gas_orders");
        // 187.08 paid plus 12.92 off makes 200.00. The 12.92 fits 200 / 8.05 ≈ 24.84 L at 0.52 off
        // per litre.
        assertEquals(Arrays.asList("中国石化沙井加油站", "95#", "3", "200.00", "187.08", "12.92", "已支付"), Arrays.asList(order.getString("station_name"),
                order.getString("oil_code"), order.getString("gun_no"), order.getString("amount"), order.getString("paid_amount"),
                order.getString("discount_amount"), order.getString("state")));
        // 300.00 − 187.08 = 112.92: only the paid amount leaves the fuel card.
        assertEquals("112.92", user("13800000001").getString("fuel_card_balance"));
        // 别的站点的链接不带这个头
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/news");
        assertEquals("https://other.example/news", shadow.getLastLoadedUrl());
        // A link to another host is loaded with no extra headers at all.
        assertNull(shadow.getLastAdditionalHttpHeaders());

        // 页面的导航：缺起点时提示；没有地图 App 时提示；装了高德就交给它
        onBridgeThread(() -> czb.startNavigate("", "", "22.7349", "113.8302"));
        // Empty start coordinates are rejected with a toast.
        waitFor(() -> "有不正确的数据".equals(ShadowToast.getTextOfLatestToast()));
        onBridgeThread(() -> czb.startNavigate("22.7", "113.8", "22.7349", "113.8302"));
        waitFor(() -> "请先安装高德地图或者百度地图！".equals(ShadowToast.getTextOfLatestToast()));
        install("com.autonavi.minimap");
        onBridgeThread(() -> czb.startNavigate("22.7", "113.8", "22.7349", "113.8302"));
        // Once a map app package is installed, the route goes out as an intent whose URI carries
        // the start and then the destination.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("amapuri://route/plan/?sid=BGVIS1&slat=22.7&slon=113.8&did=BGVIS2&dlat=22.7349&dlon=113.8302&dev=0&t=0", map.getDataString());

        // 离开 H5 时同步油卡余额；登录已失效时去登录，详情页仍在
        SharedPreferencesUtil.putString(h5.getContext(), "Token", "Bearer expired");
        close(h5);
        follow(LoginJverificationActivity.class);
        page(hub.getActivity(), OilDetailDelegate.class);
    }

    /** The page calls the bridge on the web view's JavaScript thread, not on the main thread. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // Joining waits until the bridge call has returned, so its effects exist before the next
        // step; toasts it posts are still awaited with waitFor.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
    }

    /** Fetches a page as the web view would, with its extra headers. */
    private static String get(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With null headers the page is fetched plain, as on the first load.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // Reads the whole body as UTF-8; a status of 400 or above makes getInputStream throw,
        // which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
