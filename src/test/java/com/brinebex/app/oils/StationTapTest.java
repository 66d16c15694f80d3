/*
 * Checks what a tap on a station row leads to in the oils hub. The first row opens the native
 * detail page, and the second opens an H5 page through a server-made session. The navigate button
 * hands a route to an installed map app. The same flow then sends a negative fuel card balance to
 * top-up and a logged-out user to login. Each step starts from the screen the previous step left,
 * so their order matters.
 */
package com.brinebex.app.oils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.oillist.childdelegate.OilDetailDelegate;
import com.brinebex.app.delegates.oils.pay.PayRHBDelegate;
import com.brinebex.app.dialog.MapChoiceDialog;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationTapTest extends FuelTest {

    @Test
    public void aStationOpensItsDetailOrItsH5PageAndNavigationHandsTheRouteToAMapApp() throws Exception {
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        OilListDelegate1 list = hub.findChildFragment(OilListDelegate1.class);
        waitFor(() -> texts(list.getView()).contains("65.00"));

        // 团油油站：原生详情页
        rowViews(hub).get(0).performClick();
        // The detail page must load the tapped station's name before its back button is used to
        // return to the list.
        OilDetailDelegate detail = page(hub.getActivity(), OilDetailDelegate.class);
        waitFor(() -> texts(detail.getView()).contains("中国石化沙井加油站"));
        detail.getView().findViewById(R.id.iv_back).performClick();

        // 易加油油站：按油站坐标取 H5 页
        rowViews(hub).get(1).performClick();
        WebH5Delegate web = page(hub.getActivity(), WebH5Delegate.class);
        // last reads the newest row of the session table. The WebView must load the URL built from
        // that row's code, and the row records the station's id and coordinates.
        JSONObject session = last("fuel_h5_sessions");
        assertEquals("http://" + serverHost() + "/h5/fuel/" + session.getString("code"),
                shadowOf((WebView) web.getView().findViewById(R.id.x5webview)).getLastLoadedUrl());
        assertEquals("3", session.getString("station_id"));
        assertEquals("22.7403,113.8431", session.getString("latitude") + "," + session.getString("longitude"));

        // 导航：没有地图 App 时提示，装了百度地图就交给它
        user("13800000001").put("fuel_card_balance", "-5.00");
        // The balance changed on the server shows only once the list refreshes after the web page
        // closes; waiting for "-5.00" makes later taps see the negative balance.
        close(web);
        waitFor(() -> texts(list.getView()).contains("-5.00"));
        rowViews(hub).get(0).findViewById(R.id.tv_daohang).performClick();
        MapChoiceDialog dialog = page(hub.getActivity(), MapChoiceDialog.class);
        dialog.getView().findViewById(R.id.tv_gaode).performClick();
        // With no map app installed, the Gaode button only toasts; after the Baidu package is
        // installed, the test waits for that dialog to go before opening a fresh one.
        assertEquals("您还未安装高德地图！", ShadowToast.getTextOfLatestToast());
        install("com.baidu.BaiduMap");
        waitFor(() -> !dialog.isAdded());
        rowViews(hub).get(0).findViewById(R.id.tv_daohang).performClick();
        page(hub.getActivity(), MapChoiceDialog.class).getView().findViewById(R.id.tv_baidu).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Baidu URI carries the URI-encoded station name and the station's coordinates, which
        // for this first row equal the user's own location.
        assertTrue(map.getDataString(), map.getDataString().startsWith("baidumap://map/direction?origin=我的位置&destination=name:" + Uri.encode("中国石化沙井加油站") + "|latlng:22.7349,113.8302"));

        // 油卡余额为负：提示并转到充值
        rowViews(hub).get(0).performClick();
        // A negative balance blocks the station tap with a toast and opens the recharge page
        // instead.
        assertEquals("您的油卡余额不足，请先去充值", ShadowToast.getTextOfLatestToast());
        page(hub.getActivity(), PayRHBDelegate.class);

        // 未登录：点油站去登录
        SharedPreferencesUtil.clearlogin(hub.getContext());
        // With the stored login cleared, re-tapping the hub's first tab reloads the list as a
        // guest, so the next station tap must lead to login.
        tapHubTab(hub, 0);
        rowViews(hub).get(0).performClick();
        follow(LoginJverificationActivity.class);
    }
}
