/*
 * Checks the hub's orders tab against the in-process server's gas_orders table: the totals header,
 * the paged "全部" and "已支付" lists, refresh and load-more, and the empty image. Each test logs in,
 * fixes a position, opens the hub and taps tab 1. It then drives the lists only through pull
 * gestures on SmartRefreshLayout and waits on adapter counts, because the answers arrive
 * asynchronously. holdBack and offline shape the network so that a late answer and a failed page
 * can be observed.
 */
package com.brinebex.app.oils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.order.OrderChildNewDelegate;
import com.brinebex.app.delegates.oils.order.OrderMenuDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FuelOrdersTest extends FuelTest {

    @Test
    public void theOrdersTabShowsTotalsAndPagedOrdersOfAllStatesOrThePaidOnes() throws Exception {
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        tapHubTab(hub, 1);
        OrderMenuDelegate orders = page(hub.getActivity(), OrderMenuDelegate.class);
        // 已支付的 11 单：实付合计与优惠合计
        waitFor(() -> texts(orders.getView()).containsAll(Arrays.asList("2099.88", "210.12", "全部", "已支付")));

        View all = page(hub.getActivity(), OrderChildNewDelegate.class).getView();
        ListView lv = all.findViewById(R.id.lv);
        // The first answer fills one page of 10 rows.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        assertTrue(texts(all).toString(), texts(all).containsAll(Arrays.asList("中国石化福永加油站", "92#", "178.46", "2024-05-23 19:17:00", "优惠：-￥21.54")));
        pull(all.findViewById(R.id.refresh), true);
        // The next load-more appends the remaining 2 rows for 12. A third load finds nothing,
        // shows the "暂无数据" toast and leaves the count at 12.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        pull(all.findViewById(R.id.refresh), true);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the recorded toast so the next assertion can only match one raised by this pull,
        // not the earlier one.
        ShadowToast.reset();
        pull(all.findViewById(R.id.refresh), true);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, lv.getAdapter().getCount());

        ((ViewPager) orders.getView().findViewById(R.id.vp_tab)).setCurrentItem(1);
        // The pager's item 1 is taken as the second fragment in the child manager. The paid list
        // holds 11 orders, so it shows 10 and then 11 after one load-more.
        OrderChildNewDelegate paidTab = (OrderChildNewDelegate) orders.getChildFragmentManager().getFragments().get(1);
        ListView paid = paidTab.getView().findViewById(R.id.lv);
        waitFor(() -> paid.getAdapter().getCount() == 10);
        pull(paidTab.getView().findViewById(R.id.refresh), true);
        waitFor(() -> paid.getAdapter().getCount() == 11);
    }

    /** Logs in, opens the hub's orders tab and answers the list of its first tab ("全部"). */
    private View ordersOf(String mobile) throws Exception {
        loginAs(mobile);
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        tapHubTab(hub, 1);
        return page(hub.getActivity(), OrderChildNewDelegate.class).getView();
    }

    @Test
    public void aRefreshClearsTheShownRowsAndAFailedPageIsAskedForAgain() throws Exception {
        View all = ordersOf("13800000001");
        ListView lv = all.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 10);

        // 刷新的回答还没到：列表不再显示已清掉的行
        CountDownLatch answer = holdBack("gas_orders");
        pull(all.findViewById(R.id.refresh), false);
        frame();
        // No children after a frame means the old 10 rows were cleared when the refresh began, not
        // when its answer came.
        assertEquals(0, lv.getChildCount());
        answer.countDown();
        waitFor(() -> lv.getAdapter().getCount() == 10);

        // 加载更多时断网：再拉一次仍取第 2 页
        offline(() -> pull(all.findViewById(R.id.refresh), true));
        pull(all.findViewById(R.id.refresh), true);
        waitFor(() -> lv.getAdapter().getCount() == 12);
    }

    @Test
    public void theEmptyImageGoesWhenARefreshBringsOrders() throws Exception {
        // This user starts with no orders, so the empty image has to show first.
        View all = ordersOf("13800000002");
        View empty = all.findViewById(R.id.iv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Cloning keeps the seeded row's own user_id when the copy is given user_id 2.
        JSONObject order = (JSONObject) server.table("gas_orders").getJSONObject(0).clone();
        order.put("user_id", 2);
        server.insert("gas_orders", order);
        pull(all.findViewById(R.id.refresh), false);
        waitFor(() -> ((ListView) all.findViewById(R.id.lv)).getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
