/*
 * Checks the mine tab for a logged-in seed user: its profile and commission figures, copying the
 * invitation code, the news entry, and that each order, tool and shortcut entry opens its page or
 * activity. Fragment pages are closed again before the next tap; activities are read from the
 * application's started-intent queue. A second case saves an expired token after login to see the
 * tab fall back to its login prompt and send a tap to the login activity.
 */
package com.brinebex.app.my;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.base.NewsActivity;
import com.brinebex.app.activities.base.YiJianActivity;
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.detail.AccountDetailDelegate;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.my.MyShouYiDelegate;
import com.brinebex.app.delegates.main.my.MyTeamDelegate;
import com.brinebex.app.delegates.main.my.MyXinShouDelegate;
import com.brinebex.app.delegates.main.my.SharePicNewDelegate;
import com.brinebex.app.delegates.main.my.TiXianRhbDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;
import com.brinebex.app.delegates.order.OrderOwnDelegate;
import com.brinebex.app.delegates.order.OrderThirdDelegate;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import me.yokeyword.fragmentation.SupportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinePageTest extends MineTest {

    @Test
    public void mineTabShowsProfileEarningsAndOpensItsPages() throws Exception {
        MyDelegate my = openMine("13800000001");
        // 余额、今日（5.30 + 3.20）与昨日的佣金
        waitFor(() -> texts(my.getView()).containsAll(Arrays.asList("A1B2C3", "128.50", "¥8.50", "¥12.00")));

        // tv_copy puts the invitation code on the system clipboard, which is read back through the
        // clipboard service.
        view(my, R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1B2C3", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // 两条未读通知
        view(my, R.id.iv_news).performClick();
        Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The intent carries an int extra named news. It is 1 for this user, and the default of -1
        // would show the extra was missing.
        assertEquals(1, news.getIntExtra("news", -1));

        GridView orders = view(my, R.id.gv_order);
        // Position 2 of the order grid opens OrderOwnDelegate, which is closed at once.
        orders.performItemClick(orders.getChildAt(2), 2, 2);
        close(page(main, OrderOwnDelegate.class));

        RecyclerView tools = view(my, R.id.rv_tool);
        // The expected page for each tool row, by position. null marks rows that only show the
        // coming-soon toast and open nothing.
        Class<?>[] pages = {OrderThirdDelegate.class, MyTeamDelegate.class, SharePicNewDelegate.class,
                MyXinShouDelegate.class, null, MyAddressDelegate.class, null};
        for (int i = 0; i < pages.length; i++) {
            tapRow(tools, i);
            if (pages[i] == null) {
                waitToast("敬请期待");
            } else {
                SupportFragment opened = (SupportFragment) page(main, (Class<? extends Fragment>) pages[i]);
                if (opened instanceof SharePicNewDelegate) {
                    // The share page is closed only after ll_point has children, so its loading
                    // has run before the page is torn down.
                    waitFor(() -> ((ViewGroup) view(opened, R.id.ll_point)).getChildCount() > 0);
                }
                close(opened);
                page(main, MyDelegate.class);
            }
        }
        // Row 7, one past the array, starts an activity instead of a fragment, so it is checked
        // through the started-intent queue.
        tapRow(tools, 7);
        assertEquals(YiJianActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        view(my, R.id.ll_myshouyi).performClick();
        waitText(page(main, MyShouYiDelegate.class), "128.50");
        close(page(main, MyShouYiDelegate.class));
        view(my, R.id.rl_balance_detail).performClick();
        close(page(main, AccountDetailDelegate.class));
        view(my, R.id.tv_tixian).performClick();
        close(page(main, TiXianRhbDelegate.class));
        view(my, R.id.iv_oil).performClick();
        // The member page is left open; the test checks only that it was added.
        assertTrue(page(main, MyVipDelegate.class).isAdded());
    }

    @Test
    public void anExpiredLoginShowsTheLoginPromptAndTheTapsOpenTheLogin() throws Exception {
        main = openMain();
        loginAs("13800000001");
        // Overwrites the saved token after login, so the mine tab treats the session as expired
        // and shows its login prompt instead of the profile.
        SharedPreferencesUtil.putString(main, "Token", "Bearer expired");
        tapTab(main, 3);
        MyDelegate my = page(main, MyDelegate.class);
        waitText(my, "立即登录");
        // Without a valid login, the withdraw entry leads to the login activity rather than the
        // withdrawal page.
        view(my, R.id.tv_tixian).performClick();
        follow(LoginJverificationActivity.class);
    }
}
