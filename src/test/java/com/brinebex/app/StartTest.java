/*
 * Robolectric tests of start-up and the main screen's bottom tabs, built on AppTest's launch and
 * follow helpers. The first drives the splash into MainActivity and checks that the category tab
 * opens without a login. It then checks that the cart tab starts the login screen until a seed
 * user's login is stored. The second recreates MainActivity after switching tabs and checks that
 * the four tab fragments exist once and only the chosen one stays visible.
 */
package com.brinebex.app;

import android.support.v4.app.Fragment;

import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shequ.SortDelegate1;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;
import com.brinebex.app.delegates.main.shouye.ShouyeDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenWhoseTabsAskForLoginWhereTheyNeedIt() throws Exception {
        MainActivity main = openMain();
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("首页", "分类", "购物车", "我的")));

        tapTab(main, 1);
        page(main, SortDelegate1.class);

        tapTab(main, 2);
        follow(LoginJverificationActivity.class);
        // Index 2 among the root fragment's children is the cart tab; it stays hidden since the
        // tap led to the login screen instead.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(2).isHidden());

        // loginAs only writes the stored login, so the second tap now finds a token and shows the
        // cart page.
        loginAs("13800000001");
        tapTab(main, 2);
        page(main, ShoppingCarBarDedelage.class);
    }

    @Test
    public void aTurnedScreenKeepsOneSetOfTabsAndItsShownTab() throws Exception {
        // Built directly rather than through the splash, so recreate can be called on this
        // controller; it is closed in finally because it is not in AppTest's list of opened
        // activities.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            tapTab(turned.get(), 1);
            page(turned.get(), SortDelegate1.class);
            turned.recreate();
            MainActivity main = turned.get();
            List<Fragment> tabs = main.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().getFragments();
            // Still exactly four tab fragments after recreate, so restored tabs were not joined by
            // a second fresh set.
            assertEquals(4, tabs.size());
            page(main, SortDelegate1.class);

            tapTab(main, 0);
            page(main, ShouyeDelegate.class);
            // tabs was read before this tap and still holds the same fragments; exactly one of
            // them is shown.
            assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
        } finally {
            turned.close();
        }
    }
}
