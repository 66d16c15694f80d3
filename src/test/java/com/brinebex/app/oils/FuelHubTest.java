/*
 * Drives the fuel hub from the main screen and checks its bottom bar and how it closes. The first
 * test taps the bar's tabs as a guest, where orders and recharge send the user to login while the
 * station list stays shown. It then taps them again after login, where each tab opens its own
 * page, and ends with the back button removing the hub. The second test skips locateAt, so the
 * location permission is not granted and the hub must ask for it; refusing all of it removes the
 * hub with a prompt.
 */
package com.brinebex.app.oils;

import android.content.pm.PackageManager;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.order.OrderMenuDelegate;
import com.brinebex.app.delegates.oils.pay.PayRHBDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FuelHubTest extends FuelTest {

    @Test
    public void theBottomBarSwitchesBetweenStationsOrdersAndRechargeAndBackClosesTheHub() throws Exception {
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        assertTrue(texts(hub.getView()).containsAll(java.util.Arrays.asList("I购加油", "首页", "订单", "充值")));

        // 游客：订单和充值要先登录，仍停在油站列表
        tapHubTab(hub, 1);
        follow(LoginJverificationActivity.class);
        tapHubTab(hub, 2);
        follow(LoginJverificationActivity.class);
        // Both guest taps leave the hub on tab 0, so the station list fragment must still be
        // visible.
        assertFalse(hub.findChildFragment(OilListDelegate1.class).isHidden());

        loginAs("13800000001");
        tapHubTab(hub, 1);
        page(hub.getActivity(), OrderMenuDelegate.class);
        tapHubTab(hub, 2);
        PayRHBDelegate recharge = page(hub.getActivity(), PayRHBDelegate.class);
        // The recharge page loads the balance asynchronously, so the test waits for the seeded
        // 65.00 before leaving the tab.
        waitFor(() -> texts(recharge.getView()).contains("65.00"));
        tapHubTab(hub, 0);
        page(hub.getActivity(), OilListDelegate1.class);

        hub.getView().findViewById(R.id.iv_back).performClick();
        // Runs the main looper so the removal is processed before isAdded is checked.
        frame();
        assertFalse(hub.isAdded());
    }

    @Test
    public void refusingTheLocationClosesTheHubWithAPrompt() throws Exception {
        MainOilsDelegate hub = enterHub();
        waitFor(() -> shadowOf(hub.getActivity()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest ask = shadowOf(hub.getActivity()).getLastRequestedPermission();
        // One result per requested permission, all denied, so the activity sees a full refusal
        // whatever the hub asked for.
        int[] refused = new int[ask.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        hub.getActivity().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, refused);
        frame();
        assertFalse(hub.isAdded());
        assertEquals("请先开放定位权限", ShadowToast.getTextOfLatestToast());
    }
}
